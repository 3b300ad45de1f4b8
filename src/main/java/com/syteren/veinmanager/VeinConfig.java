/*
 * Process-wide feature switches held in static flags; VeinDev reads XGZX_FUN to decide whether
 * enrollment packets are sent and received.
 */
package com.syteren.veinmanager;

import android.content.SharedPreferences;

public class VeinConfig {
    public static boolean XGZX_FUN = true;
    public static boolean VEIN_LIB = false;
    public static  boolean USBMODE = true;
    public static  boolean LED_CONTROL = false;


    public final static boolean UART_FUN = false;

    public final static boolean BD_FUN = false;

    public VeinConfig(String aLibVer, SharedPreferences aDevInfo) {
    }



}
