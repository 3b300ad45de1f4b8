package com.android.server;

import android.content.Context;
import android.device.LedNative;
import android.util.Log;

/**
 * Led character device manager
 **/
public class LedManager
{
 private final static String TAG = "LedManager";
 private Context mContext;
 
 public LedManager(Context context)
 {
	 mContext=context;	
  }
 
 /**
  * open Led character device
  */ 
 public int openLed()
 {
	 // Any negative native result becomes -1; success is always 0.
	 int ret = LedNative.openLed();
	if(ret < 0)
	{
		Log.i(TAG,"Led manager open fail");
		return -1;
	}
	return 0;
 }
 
 /**
  * close Led characterdevice
  */
 public void closeLed()
 {
	 LedNative.closeLed();
 }
 
 /**
  * Scan indicator and camera indicator
  */
 public boolean setIndicatorCamLed(int onoff)
 {
	 return LedNative.setIndicatorCamLed(onoff);
 }
 
 /**
  * 底座opcu指示灯开
  */
 public boolean setIndicatorSysLed(int onoff)
 {
	 return LedNative.setIndicatorSysLed(onoff);
 }
 
 /**
  * 底座LED2 指示灯蓝色开
  */
 public boolean setIndicatorLed2Blue(int onoff)
 {
	 return LedNative.setIndicatorLed2Blue(onoff);
 }
 
 /**
  * 底座LED2 指示灯红色灯开
  */
 public boolean setIndicatorLed2Red(int onoff)
 {
	 return LedNative.setIndicatorLed2Red(onoff);
 }
 
 /**
  * 底座LED1 指示灯蓝色灯开
  */
 public boolean setIndicatorLed1Blue(int onoff)
 {
	 return LedNative.setIndicatorLed1Blue(onoff);
 }
 
 /**
  * 底座LED1 指示灯红色灯开
  */
 public boolean setIndicatorLed1Red(int onoff)
 {
	 return LedNative.setIndicatorLed1Red(onoff);
 }
 
 /**
  *light all indicator 
  */
 public boolean setIndicatorFullLed(int onoff)
 {
	 return LedNative.setIndicatorFullLed(onoff);
 }
 
 
}
