/*
 * Decodes a raw ID-card record into an IDCard and turns the card's wlt photo bytes into a Bitmap.
 * decordByte slices fields out of the buffer at fixed offsets, reads text through getString as
 * UTF-16LE, and copies the photo block. decodeIdCardBitmap writes such a block to app storage,
 * runs the native SerialApi decoder and loads the BMP it produces. The two methods share no state;
 * only the wlt bytes the caller passes link them.
 */
package com.ralvovia.usbreader.usbidcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dev.SerialApi.SerialApi;
import com.dev.idcard.IDCard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

public class UsbReadIDCard {

	/**
	 * 按类型解析证件字段（UTF-16LE 编码），照片 wlt 数据位于偏移 256，长度 1024。
	 * type 小于 0 时返回 null。
	 */
	public static IDCard decordByte(long type, byte[] antennaBytes) throws UnsupportedEncodingException {        
		// Any other type that is not 0, 1 or 2 still yields an IDCard, carrying only the photo
		// block.
		if(type < 0 ){       
			return null;  
		}

		IDCard idcard = new IDCard();
		// Types 0 and 2 share one layout of nine fields packed back to back. For example, name
		// spans bytes 0 to 29, which is 15 UTF-16 characters, and userlifeend ends at byte 219.
		if (type == 0 || type == 2){
			byte [] name  = new byte[30];
			System.arraycopy(antennaBytes, 0, name,0, 30);
			byte[] sex = new byte[2];
			System.arraycopy(antennaBytes, 30, sex,0, 2);
			byte[] nation = new byte[4];
			System.arraycopy(antennaBytes, 32, nation,0, 4);
			byte[] birthday = new byte[16];
			System.arraycopy(antennaBytes, 36, birthday,0, 16);
			byte[] address = new byte[70];
			System.arraycopy(antennaBytes, 52, address,0, 70);
			byte[] idcardno = new byte[36];
			System.arraycopy(antennaBytes, 122, idcardno,0, 36);
			byte[] grantdept = new byte[30];
			System.arraycopy(antennaBytes, 158, grantdept,0, 30);
			byte[] userlifebegin = new byte[16];
			System.arraycopy(antennaBytes, 188, userlifebegin,0, 16);
			byte[] userlifeend = new byte[16];
			System.arraycopy(antennaBytes, 204, userlifeend,0, 16);
			// Type 2 adds two fields directly after that block, in bytes 220 to 241.
			if(type == 2)
			{
				byte[] passno = new byte[18];
				System.arraycopy(antennaBytes, 220, passno,0, 18);
				byte[] signissuecount = new byte[4];
				System.arraycopy(antennaBytes, 238, signissuecount,0, 4);

				idcard.setPassno(getString(passno));
				idcard.setSignissuecount(getString(signissuecount));
			}
			idcard.setName(getString(name));
			// Only the code "1" maps to male; anything else, including blank bytes, becomes
			// female.
			if("1".equalsIgnoreCase(getString(sex))){
				idcard.setSex("男");
			}else{
				idcard.setSex("女");
			}

			idcard.setNation(getString(nation));
			idcard.setBirthday(getString(birthday));
			idcard.setAddress(getString(address));
			idcard.setIDCardNo(getString(idcardno));
			idcard.setGrantDept(getString(grantdept));
			idcard.setUserLifeBegin(getString(userlifebegin));
			idcard.setUserLifeEnd(getString(userlifeend));
		}else if (type == 1){         				
			byte [] name  = new byte[120];
			System.arraycopy(antennaBytes, 0, name,0, 120);
			byte sexCode[] = new byte[2];
			System.arraycopy(antennaBytes, 120, sexCode,0, 2);
			byte [] idcardno  = new byte[30];
			System.arraycopy(antennaBytes, 122, idcardno,0, 30);
			byte nationCode[] = new byte[6];
			System.arraycopy(antennaBytes, 152, nationCode,0, 6);
			byte [] chineseName  = new byte[30];
			System.arraycopy(antennaBytes, 158, chineseName,0, 30);
			byte [] userlifebegin  = new byte[16];
			System.arraycopy(antennaBytes, 188, userlifebegin,0, 16);
			byte [] userlifeend  = new byte[16];
			System.arraycopy(antennaBytes, 204, userlifeend,0, 16);
			byte [] birthday  = new byte[16];
			System.arraycopy(antennaBytes, 220, birthday,0, 16);
			byte [] idcardVersion  = new byte[4];
			System.arraycopy(antennaBytes, 236, idcardVersion,0, 4);
			byte [] applicationAgencyNo  = new byte[8];
			System.arraycopy(antennaBytes, 240, applicationAgencyNo,0, 8);

			// For this type the name takes the first 120 bytes.
			idcard.setName(getString(name));
			if("1".equalsIgnoreCase(getString(sexCode))){
				idcard.setSex("男");
			}else{
				idcard.setSex("女");
			}
			idcard.setNation(getString(nationCode));
			idcard.setBirthday(getString(birthday));
			idcard.setIDCardNo(getString(idcardno));
			idcard.setChineseName(getString(chineseName));
			idcard.setUserLifeBegin(getString(userlifebegin));
			idcard.setUserLifeEnd(getString(userlifeend));
			idcard.setIdcardVersion(getString(idcardVersion));
			idcard.setApplicationAgencyNo(getString(applicationAgencyNo));
		}
		// For every type, antennaBytes must hold at least 1280 bytes (256 + 1024), or arraycopy
		// throws.
		byte [] wlt  = new byte[1024];
		System.arraycopy(antennaBytes, 256, wlt,0, 1024);            
		idcard.setWlt(wlt);
		return idcard;    
	}

	/**
	 * Null or empty input gives an empty string instead of throwing. Otherwise the bytes are
	 * decoded as they are, with no trimming.
	 */
	private static String getString(byte[] bts) throws UnsupportedEncodingException{

		if(bts != null && bts.length > 0){              
			return new String(bts, "UTF-16LE");
		}
		return "";    	
	}

	/**
	 * Returns null for a null wlt and for any failure: an exception while writing or decoding, a
	 * native result other than 1, or no BMP file afterwards.
	 */
	public static Bitmap decodeIdCardBitmap(Context ctx,byte[] wlt){
		Bitmap mBitmap = null;
		String bmpPath = ctx.getFileStreamPath("photo.bmp").getAbsolutePath();
		String wltPath = ctx.getFileStreamPath("photo.bmp").getAbsolutePath();
		FileOutputStream fileOutputStream = null;
		try
		{
			if(wlt == null){
				return null;
			}
			File wltFile = new File(wltPath);
			fileOutputStream = new FileOutputStream(wltFile);
			fileOutputStream.write(wlt);
			// Closed before the native call so the decoder reads the complete file.
			fileOutputStream.close();	
			fileOutputStream = null;

			// 应用自带的解码库不存在时改用 /system 下的库
			File filesDir = ctx.getApplicationContext().getFilesDir();
			// The files directory's parent is the app's data directory, and its lib subfolder is
			// checked for the bundled decoder.
			String libPath = filesDir.getParentFile().getAbsolutePath();
			File appDecoderLib = new File(libPath+"/lib/libDecodeWlt.so");
			if(!appDecoderLib.exists()) libPath = "/system";

			// Only a return value of 1 counts as success.
			int errCode = SerialApi.DecodeIdBitmap(libPath, wltPath, bmpPath);
			if(errCode == 1){		
				File f = new File(bmpPath);
				if(f.exists()){
					mBitmap = BitmapFactory.decodeFile(bmpPath);            	
				}                	 
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mBitmap = null;
		}
		return mBitmap;
	}
}
