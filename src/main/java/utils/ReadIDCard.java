/*
 * Wraps a serial ID card reader as a lazily built singleton. getInstance opens the port and takes
 * a first read, checkIDCard reads again and replaces the cached card, and the getters return
 * fields of whichever card was read last. The port and the card are static, so every caller shares
 * them. With no card, the name, sex, nation, birthday, address, ID, issuing office and
 * validity-date getters return an empty string, while the photo, fingerprint and remaining getters
 * return null.
 */
package utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.dev.idcard.IDCard;
import com.pritator.tsb.costom.serial.ReaderSerialPort;
import com.ralvovia.usbreader.usbidcard.UsbReadIDCard;

import java.io.UnsupportedEncodingException;

public class ReadIDCard {
    /**
     * Set once in getInstance and used by close and checkIDCard.
     */
    private static ReaderSerialPort readerSerialPort;
    /**
     * Holds the last card read, or null when the last read found none; every getter reads from it.
     */
    private static  IDCard idCard;
    private  static volatile ReadIDCard mReadIDCard;

    /**
     *
     * <p>获取身份证读卡操作对象</p>
     * @return
     */
    public static ReadIDCard getInstance(){
        // Checked again under the lock, and the instance is published only once its port is
        // set, so racing first callers build one port.
        if(mReadIDCard ==null){
            synchronized (ReadIDCard.class){
                if(mReadIDCard ==null){
                // The version banner is logged only when the instance is first built.
                Log.d(ConfUtil.TAG, ConfUtil.VERSION);
                 readerSerialPort = new ReaderSerialPort();
                // The first read happens here, so the getters can return data before checkIDCard
                // is ever called.
                idCard  = readerSerialPort.getIDCard();
                mReadIDCard = new ReadIDCard();
                }
            }
        }
        return mReadIDCard;
    }
    /*<p>关闭连接</p>*/
    public void close(){
        // Only the port is closed; mReadIDCard stays set, so getInstance keeps returning this
        // object with the same port.
        readerSerialPort.close();
    }
    /*<p>获取身份证信息</p>*/
    public boolean checkIDCard(){
        boolean flag = false;
        // Each call overwrites the cached card, so a failed read also clears what every getter
        // returns.
        idCard  = readerSerialPort.getIDCard();
        if(idCard!=null){
            flag = true;
        }
        return flag;

    }

    /**
    *<p>姓名<p/>
    */
    public String getName(){
        if(idCard ==null){ return "";}
        else return idCard.getName();
    }
    /**
     * <p>性别</p>
     */
    public String getSex(){
        if(idCard ==null){ return "";}
        else return idCard.getSex();
    }

    /**
     * <p>民族</p>
     */
    public String getNation(){
        if(idCard ==null){ return "";}
        else return idCard.getNation();
    }
    public String getNationName(String code) throws UnsupportedEncodingException {
        // The code is handed to the card object for lookup, and its UnsupportedEncodingException
        // reaches the caller.
        if(idCard ==null){ return "";}
        else return idCard.getNationName(code);
    }
    /**
     * <p>出生日期</p>
     */
    public String getBirthday(){
        if(idCard == null){
            return "";
        }else{
            return idCard.getBirthday();
        }
    }

    /**
     * <p>地址</p>
     */
    public String getAddress(){
        if(idCard == null){ return "";}
        else return idCard.getAddress();
    }

    /**
     * <p>身份证号</p>
     */
    public String getID(){
        if(idCard == null){ return "";}
        else return idCard.getIDCardNo();
    }

    /**
     * <p>签发机关</p>
     */
    public String getGrantDept(){
        if(idCard == null){ return "";}
        else return idCard.getGrantDept();
    }

    /**
     * <p>有效期开始日期</p>
     * @return
     */
    public String getUserLifeBegin(){
        if(idCard == null){ return "";}
        else return idCard.getUserLifeBegin();
    }

    /**
     * <p>有效期结束日期</p>
     * @return
     */
    public String getUserLifeEnd(){
        if(idCard == null){ return "";}
        else return idCard.getUserLifeEnd();
    }

    /**
     * <p>获取照片信息</p>
     */
    public byte[] getWlt(){
        if(idCard == null){ return null;}
        else return idCard.getWlt();
    }
    public Bitmap getPhotograph(Context context){
        if(idCard == null){ return null;}
        else return UsbReadIDCard.decodeIdCardBitmap(context, idCard.getWlt());
    }
    public byte[] getFinger(){
        if(idCard == null){ return null;}
        else return idCard.getFinger();
    }
    public  String getPassno(){
        // From here to the end of the class, a missing card gives null rather than an empty
        // string, so callers must check for null.
        if(idCard == null){ return null;}
        else return idCard.getPassno();
    }
    public  String getSignissuecount(){
        if(idCard == null){ return null;}
        else return idCard.getSignissuecount();
    }
    public  String getIdcardtype(){
        if(idCard == null){ return null;}
        else return idCard.getIdcardtype();
    }
    public  String getChineseName(){
        if(idCard == null){ return null;}
        else return idCard.getChineseName();
    }
    public  String getIdcardVersion(){
        if(idCard == null){ return null;}
        else return idCard.getIdcardVersion();
    }
    public  String getApplicationAgencyNo(){
        if(idCard == null){ return null;}
        else return idCard.getApplicationAgencyNo();
    }
}
