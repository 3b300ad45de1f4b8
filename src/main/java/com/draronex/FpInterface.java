/*
 * Common contract for fingerprint readers: open state and closing, image capture, beeper, version
 * and serial strings, user enrolment and deletion, match level, feature templates and matching.
 * Results are mostly int codes, and most WithinTime variants take a limit named ms.
 */
package com.draronex;

import android.graphics.Bitmap;

public interface FpInterface {
    boolean isOpen();
    void closeDevice();
    Bitmap getImage(boolean inv);
    void setBeepable(boolean enable);
    void Beep();
    String getVersion();
    String readSerial();
    int addUser(short uid, byte gid, byte auth);
    int addUserWithinTime(short uid, byte gid, byte auth,long ms);
    int delUser(short id);
    int delAllUser();
    int setMatchLevel(byte level);
    int getMatchLevel();
    int readFeature(byte[] feature, int size);
    int matchFeature(byte[] feature, int flag);
    int matchUser(short uid);
    int matchUserId();
    int mathUserIdWithinTime(long ms);
    int mathUserWithinTime(short uid,long ms);
    int readFeatureWithinTime(byte[] feature, int size,int f);
    int matchFeatureWithinTime(byte[] feature, int size,int ms);
}
