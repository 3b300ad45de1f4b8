/*
 * Holds mutable static settings and counters shared by the Bluetooth vein-reader code: display
 * labels, verify-mode codes, connection state, enrolment capacities and device parameters. Every
 * field except the two action strings is non-final, so any class can change them at runtime.
 */
package com.pelbevio.bluetooth;

public class VeinConstant {
	/**
	 * Three labels, one for each SecurityLevel value from 0 to 2.
	 */
	public static String[] SecurityLevelStr = new String[]{"普通","较高","极高"};
	/**
	 * These two-entry tables, and the next two, line up with the 0/1 flag fields below.
	 */
	public static String[] OverEnrollCheckStr = new String[]{"否","是"};	
	public static String[] SameFingerCheckStr = new String[]{"否","是"};
	public static String[] TakePhotoStr = new String[]{"否","是"};
	
	/**
	 * Codes for VerifyMode, which starts as VERFY_VEIN (0).
	 */
	public static int VERFY_VEIN 	 	= 0; 	
	public static int VERFY_VEIN_CARD 	= 1; 	
	public static int VERFY_VEIN_PART 	= 2; 	
	
	public static boolean isBluetoothOn = false; //是否打开蓝牙服务
	public static boolean bDevConnect	= false; //是否连接到设备
	public static String sDevMac = "AB:90:78:56:C5:74";
	public static String sDevName = "SPP-CA";
	public static int iCurUser = 1; 	
	
	public static final String ACTION_NOT_FOUND_DEVICE = "ACTION_NOT_FOUND_DEVICE";
	public static final String ACTION_SELECTED_DEVICE = "ACTION_SELECTED_DEVICE";

	public static int MaxEnrollNum = 0;			//最大注册数量 
	/**
	 * With the defaults, MaxUserNum 90 plus MaxAdminNum 10 equals MaxUserAdminNum 100.
	 */
	public static int MaxUserAdminNum = 100;	//最大注册用户个数
	public static int EnrollUserAdminNum = 0;	//已经注册用户数量
	public static int MaxUserNum = 90;			//允许普通用户注册数量
	public static int EnrollUserNum = 0;		//已经注册普通用户数量
	public static int MaxAdminNum = 10;			//允许管理员注册最大数量
	public static int EnrollAdminNum = 0;		//已经注册管理员数量
	
	public static String DevName = "XG-V6"; 
	public static String DevPwd  = "00000000";
	public static int  BaseCardId  = 1388544;		//注册用户cardid 起始位置
	public static int  SecurityLevel = 1;			//安全等级 0：普通 1：较高 2：极高
	public static int  VerifyMode = VeinConstant.VERFY_VEIN; 	//验证方式
	public static int  FingerTimeOut = 5;			//手指放入超时时间
	public static int  OverEnrollCheck = 0;			//重复注册检查
	public static int  SameFingerCheck = 1;			//重复手指
	public static int  Addr = 0;					//地址
	public static int  Baud = 115200;
	public static int  TakePhoto = 0;				//是否拍摄照片
	
	public static int EXIST = 0;					//存在标识 0：不存在
}
