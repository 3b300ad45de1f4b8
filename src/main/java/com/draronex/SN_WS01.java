/*
 * Drives a USB fingerprint reader through UsbHelperClient by exchanging fixed command frames. Each
 * operation writes one frame to the OUT endpoint and reads a reply of up to 64 bytes from the IN
 * endpoint, each with a one-second timeout. openDevice(listener) must succeed first, because it
 * finds the device by VID and PID and stores the two endpoints the other methods use. Enrolment
 * and identification first capture an image, and capture only starts after a finger-detect
 * exchange succeeds. Several interface methods return a fixed null or 0, or do nothing.
 */
package com.draronex;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.os.SystemClock;
import android.util.Log;

import cd.bitmap.BitmapUtil;
import cd.hex.Hex;
import cd.usbhelper.IUsbhelperListener;
import cd.usbhelper.UsbHelperClient;

import java.util.HashMap;
import java.util.List;

public class SN_WS01 implements FpInterface {
    private UsbHelperClient mUsbClient;
    private static final int VID = 0x483;
    private static final int PID = 0x5750;
    private static final  int  TIMEOUT_3000  = 3000;
    private static final   int  TIMEOUT_1000  = 1000;
    /**
     * Highest user id accepted by addUser, addUserWithinTime and delUser; delAllUser passes it as
     * the end of its range.
     */
    public static final byte MAX_ID=100;
    /**
     * Both endpoints are set only when openDevice connects, and every command needs them.
     */
    private UsbEndpoint usbEpIn;
    private UsbEndpoint usbEpOut;
    private boolean isOpen=false;
    public SN_WS01(Context context){
        mUsbClient=new UsbHelperClient(context);
    }

    /**
     * Sends the same query as getUserTotal and only logs the reply as hex; any negative transfer
     * result ends it silently.
     */
    public void test(){
        byte[] CA_GET_GEN_USER_NUM={0x3A,0x01,0x00,(byte)0xA0,0x00,0x00,0x00,(byte)0x96,0x00,0x00,0x00,0x00,(byte)0x89};
        int frame_length=64;
        byte[] readData = new byte[frame_length];
        int d;
        d = mUsbClient.sendMessage(usbEpOut,CA_GET_GEN_USER_NUM,TIMEOUT_1000);
        if(d<0){
            return;
        }
        Log.d("FpDev","sendMessage ret : "+d);
        d = mUsbClient.readMessage(usbEpIn, readData, TIMEOUT_1000);
        if(d<0){
            return;
        }
        Log.d("FpDev","readMessage ret : "+d);
        Log.d("FpDev","readMessage : "+ Hex.byteArray2Hex(readData,0,d));
    }

    @Override
    public boolean isOpen() {
        return mUsbClient.isConnected();
    }

    /**
     * The count is reply byte 8 read as a signed byte, so it ranges from -128 to 127. A -1 also
     * signals a failed send or a reply shorter than 9 bytes.
     */
    public int getAddedUserNum(){
        int frame_length=64;
        byte[] readData = new byte[frame_length];
        byte[] CA_GET_ADDED_USER_NUM={0x3A,0x01,0x00,0x20,0x00,0x04,0x1F,0x00,0x00,0x00,0x32,0x4F};
        int d;
        d = mUsbClient.sendMessage(usbEpOut,CA_GET_ADDED_USER_NUM,TIMEOUT_1000);
        if(d<0){
            return -1;
        }
        d = mUsbClient.readMessage(usbEpIn, readData, TIMEOUT_1000);
        if(d<9){
            return -1;
        }
        return readData[8];
    }

    /**
     * Same exchange and reply handling as getAddedUserNum, but with a different command frame.
     */
    public int getUserTotal(){
        int frame_length=64;
        byte[] readData = new byte[frame_length];
        byte[] CA_GET_GEN_USER_NUM={0x3A,0x01,0x00,(byte)0xA0,0x00,0x00,0x00,(byte)0x96,0x00,0x00,0x00,0x00,(byte)0x89};
        int d;
        d = mUsbClient.sendMessage(usbEpOut,CA_GET_GEN_USER_NUM,TIMEOUT_1000);
        if(d<0){
            return -1;
        }
        d = mUsbClient.readMessage(usbEpIn, readData, TIMEOUT_1000);
        if(d<9){
            return -1;
        }
        return readData[8];
    }

    public int getUserMiniNum(){
        int frame_length=64;
        byte[] readData = new byte[frame_length];
        byte[] CA_GET_MIN_USER_NUM={0x3A,0x01,0x00,0x04,0x00,0x04,0x3B,0x00,0x00,0x00,0x32,0x4F};
        int d;
        d = mUsbClient.sendMessage(usbEpOut,CA_GET_MIN_USER_NUM,TIMEOUT_1000);
        if(d<0){
            return -1;
        }
        d = mUsbClient.readMessage(usbEpIn, readData, TIMEOUT_1000);
        if(d<9){
            return -1;
        }
        return readData[8];
    }
    /**
     * Picks the first attached device that matches VID and PID. If none matches, the listener gets
     * onError(-1) synchronously and no connection is attempted.
     */
    void openDevice(final IFpDevListener listener) {
        HashMap<String, UsbDevice> deviceList = mUsbClient.getDeviceList();
        Log.d("FpDev","deviceList.size :　" + deviceList.size());
        UsbDevice myUsbDevice=null;
        if (!deviceList.isEmpty()) { // deviceList不为空
            for (UsbDevice device : deviceList.values()) {
                Log.d("FpDev","VID: "+device.getVendorId()+" , "+"PID: "+device.getProductId());
                if(device.getVendorId() == VID && device.getProductId() ==PID){
                    myUsbDevice=device;
                    break;
                }
            }
        }
        if( myUsbDevice == null ) {
            listener.onError(-1);
            return;
        }
        // The connection result arrives in this callback. Endpoint 0 is taken as IN and endpoint 1
        // as OUT, so fewer than two endpoints is reported as error -1.
        mUsbClient.connectDevice(myUsbDevice, new IUsbhelperListener() {
            @Override
            public void onSuccess(UsbDeviceConnection usbDeviceConnection,List<UsbEndpoint> usbEps) {
                if( usbEps.size() < 2 ) {
                    listener.onError(-1);
                    return;
                }
                usbEpIn = usbEps.get(0);
                usbEpOut = usbEps.get(1);
                // Success is reported only after both endpoints are stored, so the listener can
                // send commands right away.
                listener.onSuccess(SN_WS01.this);
            }
            @Override
            public void onError(int msg) {
                listener.onError(msg);
            }
        });
    }
    @Override
    public void closeDevice() {
        mUsbClient.disConnectDevice();
    }

    @Override
    public void setBeepable(boolean beepable) {

    }

    @Override
    public void Beep() {

    }

    @Override
    public String getVersion() {
        return null;
    }


    /**
     * Sends the detect command zero-padded to a full 64-byte frame. A finger counts as present
     * only when reply bytes 2 and 3 are both zero; a failed transfer also returns false.
     */
    private boolean detectFinger(){
        byte[] CA_GEN_DETECT_FING = {0x3A,0x02,(byte)0xA2,0x00,0x00,0x00,(byte)0x9A,(byte)0x87};
        byte[] cmd=new byte[64];
        System.arraycopy(CA_GEN_DETECT_FING,0,cmd,0,CA_GEN_DETECT_FING.length);
        int frame_length=64;
        byte[] readData = new byte[frame_length];
        int d;
        d = mUsbClient.sendMessage(usbEpOut,cmd,TIMEOUT_1000);
        if(d<0){
            return false;
        }
        d = mUsbClient.readMessage(usbEpIn, readData, TIMEOUT_1000);
        if(d<0){
            return false;
        }
        if(readData[2]==0x00&&readData[3]==0x00){
            return  true;
        }
        return false;
    }


    @Override
    public Bitmap getImage(boolean inv) {
        byte[] bitmap = getImage();
        if (bitmap == null) {
            return null;
        }
        byte[] binImage = new byte[bitmap.length];
        for (int i = 0; i < bitmap.length;i++) {
            if (inv) {
                binImage[i] = (byte) (-1 - bitmap[bitmap.length-1-i]);
            } else {
                System.arraycopy(bitmap,0,binImage,0,bitmap.length-i);
            }
        }
        return  BitmapUtil.binImageToBitmap(binImage, 0, 192, 192);
    }
    /**
     * Reads 576 frames of 64 bytes, 36864 in all, which is exactly one byte per pixel of 192 by
     * 192. Nothing is read unless detectFinger succeeds. Any failed transfer returns null and
     * discards the frames already read.
     */
    public byte[] getImage() {
        int total_frame = 576;
        int curr_frame = 0;
        int frame_length=64;
        // The frame number goes high byte first, so frame 300 (0x12C) is sent as 0x01 then 0x2C.
        byte[] CA_GEN_GET_IMAGE = {0x3A,0x06,(byte)0x80,0x00,0x00,0x04,(byte)0xB8,(byte)((curr_frame>>8) & 0xFF),(byte)((curr_frame>>0) & 0xFF),0x00,0x00,(byte)0x83};
        byte[] readData = new byte[frame_length];
        byte[] bitmap = new byte[frame_length*total_frame];
        int d;
        if(!detectFinger()){
            return null;
        }
        // 按帧读取图像，每帧 64 字节，帧号写入命令第 7、8 字节
        while (curr_frame < total_frame) {
            d = mUsbClient.sendMessage(usbEpOut, CA_GEN_GET_IMAGE,TIMEOUT_1000);
            if (d < 0) {
                return null;
            }
            d = mUsbClient.readMessage(usbEpIn, readData, TIMEOUT_1000);
            if (d < 0) {
                return null;
            }
            // Each frame lands at offset 64 times its number, so frame 10 starts at byte 640.
            System.arraycopy(readData, 0, bitmap, frame_length * curr_frame, frame_length);
            curr_frame++;
            CA_GEN_GET_IMAGE[7]=(byte)((curr_frame>>8) & 0xFF);
            CA_GEN_GET_IMAGE[8]=(byte)((curr_frame>>0) & 0xFF);
        }
        return bitmap;
    }
    @Override
    public String readSerial() {
        return null;
    }

    @Override
    public int addUser(short uid, byte gid, byte auth) {
        int frame_length=64;
        byte[] readData = new byte[frame_length];
        int d;
        // Checked before capture, so an out-of-range id causes no device traffic. Ids up to 100
        // fit the single id byte in the frame.
        if(uid>MAX_ID){
            return -1;
        }
        // A capture must succeed first, but the captured bytes are not sent with the command.
        byte[] bitmap=getImage();
        if(bitmap==null){
            return -1;
        }
        // 三种录入命令，按 gid（1～3）选择
        byte[][] CA_GEN_ADD_USER_ID={
                {0x3A,0x03,0x06,(byte)0xA0,0x00,0x00,(byte)0x9F,0x00,(byte)uid,0x00,(byte)uid,0x00},
                {0x3A,0x03,0x06,0x60,0x00,0x00,0x5F,0x00,(byte)uid,0x00,(byte)uid,0x00},
                {0x3A,0x03,0x06,0x1C,0x00,0x00,0x23,0x00,(byte)uid,0x00,(byte)uid,0x00},
        };
        // gid picks the row directly, so a gid outside 1 to 3 throws
        // ArrayIndexOutOfBoundsException instead of returning -1. The rows are rebuilt on every
        // call, so the checksum loop starts from fresh bytes each time.
        byte[] sendData = CA_GEN_ADD_USER_ID[gid -1];
        // 末字节累加为校验和
        for (int i = 0; i < sendData.length; i++) {
            // The byte cast wraps, so the running sum is kept modulo 256.
            sendData[sendData.length-1] = (byte)(sendData[sendData.length-1] + sendData[i]);
        }
        d = mUsbClient.sendMessage(usbEpOut, sendData, TIMEOUT_1000);
        if (d < 0) {
            return -1;
        }
        d = mUsbClient.readMessage(usbEpIn, readData, TIMEOUT_1000);
        if (d < 0) {
            return -1;
        }
        // Success is judged only by reply bytes 6 and 7; every other reply maps to -1.
        if (readData[6] == 0x39 && readData[7] == (byte) 0x89) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public int addUserWithinTime(short uid, byte gid, byte auth, long ms) {
        if(uid>MAX_ID){
            return -1;
        }
        int ret;
        long now = SystemClock.elapsedRealtime();
        do {
            ret=addUser(uid,gid,auth);
            if(ret==0){
                return ret;
            }
            long elapsed = SystemClock.elapsedRealtime();
            if (Math.abs(elapsed - now) > ms){
                break;
            }
            SystemClock.sleep(20);
        } while(true);
        return ret;
    }

    /**
     * Sends one command covering startID to endID. Neither end may exceed MAX_ID. The reply
     * content is ignored, so 0 only means both transfers completed. A failed transfer returns its
     * own negative result rather than -1.
     */
    public int delUser(short startID,short endID){
        int frame_length=64;
        byte[] readData = new byte[frame_length];
        int d;
        if(startID>MAX_ID||endID>MAX_ID){
            return -1;
        }
        byte[] CA_GEN_DEL_USER_ID={0x3A,0x05,(byte)0xE0,0x00,0x00,0x04,(byte)0xDB,0x00,(byte)startID,0x00,(byte)endID,(byte)0xCF};
        d = mUsbClient.sendMessage(usbEpOut, CA_GEN_DEL_USER_ID, TIMEOUT_1000);
        Log.d("FpDev","sendMessage ret = " + d);
        if (d < 0) {
            return d;
        }
        d = mUsbClient.readMessage(usbEpIn, readData, TIMEOUT_1000);
        if (d < 0) {
            return d;
        }
        return 0;
    }
    @Override
    public int delUser(short id) {
        return delUser(id,id);
    }

    @Override
    public int delAllUser() {
        // MAX_ID widens from byte to short here, giving the range 0 to 100.
        return delUser((short) 0,MAX_ID);
    }

    @Override
    public int setMatchLevel(byte level) {
        return 0;
    }

    @Override
    public int getMatchLevel() {
        return 0;
    }

    @Override
    public int readFeature(byte[] feature, int size) {
        return 0;
    }

    @Override
    public int matchFeature(byte[] feature, int flag) {
        return 0;
    }

    @Override
    public int matchUser(short uid) {
        return 0;
    }

    /**
     * Captures through getImage(false) only to require a detected finger and a complete image,
     * then asks the device for a match. A nonzero reply byte 2 gives -1; otherwise byte 8 is
     * returned as a signed id.
     */
    @Override
    public int matchUserId() {
        int frame_length=64;
        byte[] readData = new byte[frame_length];
        int d;
        Bitmap bitmap=getImage(false);
        if(bitmap==null){
            return -1;
        }
        byte[] CA_GEN_FIND_MATCH_USER_ID={0x3A,0x04,0x06,(byte)0xE0,0x00,0x00,(byte)0xD8,0x00,0x00,0x00,0x01,0x02};
        d = mUsbClient.sendMessage(usbEpOut, CA_GEN_FIND_MATCH_USER_ID, TIMEOUT_1000);
        if (d < 0) {
            return-1;
        }
        d = mUsbClient.readMessage(usbEpIn, readData, TIMEOUT_1000);
        if (d < 0) {
            return -1;
        }
        if(readData[2]!=0x00){
            return -1;
        }
        return readData[8];
    }

    @Override
    public int mathUserIdWithinTime(long ms) {
        return 0;
    }

    @Override
    public int mathUserWithinTime(short uid, long ms) {
        return 0;
    }

    @Override
    public int readFeatureWithinTime(byte[] feature, int size, int f) {
        return 0;
    }

    @Override
    public int matchFeatureWithinTime(byte[] feature, int size, int ms) {
        return 0;
    }
}
