package com.syteren.veinmanager;

/**
 * JNI bridge to the finger-vein module. ConnectDev sets VeinDevHandle and returns how many vein
 * devices it connected (0 for none); CloseVein sets it back to -1.
 */
public class VeinApi {
    /**
     * Written by the native ConnectDev and CloseVein; -1 means no device is connected.
     */
    public int VeinDevHandle = -1;

    public native int ConnectDev();

    public native void CloseVein();

    public native int setRamMode(int nUserId, int nTemp);

    public native int SetOverEnrollCheck(int nCheck);

    public native int GetUserIdTempNum(int nUserId);

    public native int CleanVein(int nUserId);

    public native int Verify(int nUserId, int nModel);

    public native int ReadEnroll(int nUserId, byte[] bTemp);

    /**
     * The static methods take the handle as an argument and never read VeinDevHandle.
     */
    public static native int GetCmdPacket(byte[] echobuf, int nAddr, int nCode, byte[] cmdPar, int nParLen);

    public static native int XGZXSendPacket(int handle, int nAddr, int nCode, byte[] cmdPar, int nParLen);

    public static native int XGZXRecvPacket(int handle, int nAddr, byte[] par);

    public static native int XGZXWriteDevEnrollData(int handle, int nAddr, int nUserId, byte[] feature, int len);

    static {
        System.loadLibrary("cp");
    }
}
