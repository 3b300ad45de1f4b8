/*
 * Declares a fingerprint module's whole interface as native methods with no Java fields, so all
 * device state is kept on the native side. The methods fall into a few groups: opening and closing
 * the device, image capture and beeper, user enrolment and deletion, match level, and feature read
 * and match. The timed variants take an extra limit argument. The native library "cp" is loaded
 * when the class is initialised.
 */
package com.draronex;

import android.graphics.Bitmap;

/**
 * Fingerprint module on the terminal's own port; FpDevFactory tries it before SN_WS01. Every
 * method is implemented in the native library loaded below.
 */
public class FPC1020 implements FpInterface {
    public native boolean openDevice();
    public native boolean openDevice(String serial);
    public native boolean isOpen();
    public native void closeDevice();
    public native Bitmap getImage(boolean inv);
    public native void setBeepable(boolean enable);
    public native void Beep();
    public native String getVersion();
    public native String readSerial();
    public native int addUser(short uid, byte gid, byte auth);
    public native int addUserWithinTime(short uid, byte gid, byte auth,long ms);
    public native int delUser(short id);
    public native int delAllUser();
    public native int setMatchLevel(byte level);
    public native int getMatchLevel();
    public native int readFeature(byte[] feature, int size);
    public native int matchFeature(byte[] feature, int flag);
    public native int matchUser(short uid);
    public native int matchUserId();
    public native int mathUserIdWithinTime(long ms);
    public native int mathUserWithinTime(short uid,long ms);
    public native int readFeatureWithinTime(byte[] feature, int size,int f);
    public native int matchFeatureWithinTime(byte[] feature, int size,int ms);

    static {
        // A missing library fails here, when the class is initialised, before any native method
        // can be called.
        System.loadLibrary("cp");
    }
}
