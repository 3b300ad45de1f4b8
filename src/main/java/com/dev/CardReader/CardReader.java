/*
 * Keeps one native reader handle from SerialApi.op(0, 0) and passes it to SerialApi calls for IC
 * card slots, magnetic tracks and social-security card fields. open must succeed first: the
 * forwarding methods pass mHandle unchanged, -1 included, and only open and close replace or reset
 * it. getReaderVersion instead writes a fixed command itself and gathers the raw reply.
 */
package com.dev.CardReader;

import android.util.Log;

import com.dev.SerialApi.SerialApi;

import java.io.UnsupportedEncodingException;

public class CardReader {
	/**
	 * -1 means no handle is open.
	 */
	private int mHandle = -1;

	public boolean open() {
		Log.d("reader", "------------reader_cd_V1.3------------");
		// Reopening releases the earlier handle first.
		if (mHandle != -1)
			SerialApi.close(mHandle);
		mHandle = SerialApi.op(0,0);
		if (mHandle == -1) {
			return false;
		}
		return true;
	}
	
	public void close() {
		if (mHandle != -1) {
			SerialApi.close(mHandle);
			mHandle = -1;
		}
	}
	
    /**
     * 将元字节数组转换为Hex字符串
     * @param src    byte[] data
     */
    private static String bytesToHexString(byte[] src,int index,int len) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        // Covers src[index] to src[index+len-1]; each byte is masked to 0..255 and written as two
        // hex digits, so {0x0A, 0xFF} gives "0aff".
        int end=index+len;
        for (int i = index; i < end; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Values below 16 yield one digit, e.g. 10 gives "a", so a 0 is prepended.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
	public int IccReaderPowerOn(int cardtype,byte atr[],int atrlen){
		return SerialApi.IccReaderPowerOn(mHandle,cardtype,atr,atrlen);
	}
	
    public boolean IccReaderPowerOff(int cardtype){
	    return SerialApi.IccReaderPowerOff(mHandle,cardtype);

    }
    public boolean IccCheckSlot() {
    	return SerialApi.IccCheckSlot(mHandle);
    }
    public boolean IccSelectSlot(int cardtype){
    	return SerialApi.IccSelectSlot(mHandle, cardtype);
    }
    public int IccReaderApplication(int protocol,byte[] dataIn, int dataInLen,byte[] dataOut,int dataOutLen){
    	return SerialApi.IccReaderApplication(mHandle,protocol, dataIn, dataInLen, dataOut, dataOutLen);
    }
	public boolean MagGetTrackData(byte[] dataTrack1,byte[] dataTrack2,byte[] dataTrack3,int[] dataLenTrack1_2_3,int nTimeOut)
	{
		return SerialApi.MagGetTrackData(mHandle,dataTrack1, dataTrack2, dataTrack3,dataLenTrack1_2_3, nTimeOut);
	}
    public boolean GetMagCardStatus(){
    	return SerialApi.GetMagCardStatus(mHandle);
	}
    public boolean ReaderGiveUpAction(){
    	return SerialApi.ReaderGiveUpAction(mHandle);
	}
    public String getSsseCardNum(){
    	byte[] buf = new byte[512];
    	int r = SerialApi.getSsseCardNum(mHandle, buf);
    	// Accepts only replies of at least 11 bytes that start with 7 and 9; the 9 bytes after
    	// those two are the number.
    	if (r < 11 || buf[0] != 7 || buf[1] != 9)
    		return null;
    	String s = null;
		try {
			// Bytes 2..10 become one character each; on a charset exception null is returned.
			s = new String(buf, 2, 9, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	return s;
	}
	public String getSsseIdNum() {
		byte[] bufId = new byte[512];
		byte[] bufName = new byte[512];
		int[] bufLen = new int[2];
		// Each call does its own device read and only bufId is checked here; getSsseName repeats
		// the same read to get the name.
		int r = SerialApi.getSsseIdNumAndName(mHandle, bufId, bufName, bufLen);
		
		if (r < 2 || bufId[0] != 8 || bufId[1] != 18)
			return null;
		
    	String s = null;
		try {
			s = new String(bufId, 2, 18, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return s;
	}
	
	public String getSsseName() {
		byte[] bufId = new byte[512];
		byte[] bufName = new byte[512];
		int[] bufLen = new int[2];
		int r = SerialApi.getSsseIdNumAndName(mHandle, bufId, bufName, bufLen);
		
		if (r < 2 || bufName[0] != 9 || bufName[1] != 30)
			return null;
		
    	String s = null;
		try {
			// The 30 name bytes after the header are GBK text; trim strips leading and trailing
			// whitespace and control characters.
			s = new String(bufName, 2, 30, "GBK").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return s;
	}
    
	public String getReaderVersion() {
		byte CmdGetSingularVersion[] = new byte[]{0x1b,0x25,0x21,0x4d};
		byte buf[] = new byte[256];
		// The write result is not checked; readUntilNoReply then gathers the reply with timeout
		// 1000 and interval 100.
		SerialApi.write(mHandle, CmdGetSingularVersion, 0, CmdGetSingularVersion.length);
		int r = SerialApi.readUntilNoReply(mHandle, buf, 0, buf.length, 1000, 100);
		if (r <= 0)
			return null;
		try {
			// The r bytes are decoded with the platform default charset.
			return new String(buf, 0, r);
		} catch(Exception e) {
			return null;
		}
	}
    
    public int getReaderSerial(byte[] buf, int off, int len) {
    	return SerialApi.readDevSerial(mHandle, buf, off, len);
    }
    
    public int readUntilNoReply(byte[] buf, int offset, int maxLength, int timeout, int intervalTimeout) {
    	return SerialApi.readUntilNoReply(mHandle, buf, offset, maxLength, timeout, intervalTimeout);
    }
}
