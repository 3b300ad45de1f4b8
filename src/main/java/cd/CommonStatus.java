/*
 * Holds shared integer status codes. Every success constant is 0, and each failure channel has its
 * own negative range, so the hundreds digit of an error shows whether it came from serial,
 * Bluetooth or USB.
 */
package cd;

public class CommonStatus {
	/**
	 * Sits outside the channel ranges, at -101, for a wrong parameter type.
	 */
	public static final int PARAM_TYPE_ERR = -101;

	// 串口错误码[-200, -299]
	public static final int SP_OPERATE_OK = 0;
	public static final int SP_OPEN_ERR = -201; // 打开串口失败
	public static final int SP_NOT_OPEN = -202; // 串口未打开
	public static final int SP_WRITE_ERR = -203; // 串口写数据失败
	public static final int SP_READ_TIMEOUT = -204; // 串口读数据超时
	public static final int SP_READ_ERR = -205; // 串口读数据失败
	public static final int SP_READ_BUFFER_NOT_ENOUGH = -206; // 读数据时buf长度太小

	// 蓝牙错误码[-300, -399]
	public static final int BT_OPERATE_OK = 0;
	/**
	 * Bluetooth failures run from -301 to -309. The positive request code 301 below is not one of
	 * them, even though it shares the digits.
	 */
	public static final int BT_DEVICE_HAS_NOT_BLUETOOTH_MODULE = -301; // 当前设备无蓝牙模块
	public static final int BT_MAC_ERR = -302; // mac地址错误
	public static final int BT_CONNECT_FAILED = -303; // 蓝牙连接失败
	public static final int BT_WRITE_ERR = -304; // 蓝牙写数据失败
	public static final int BT_NOT_OPEN = -305; // 蓝牙未打开
	public static final int BT_NOT_SUPPORT = -306; // 当前系统版本不支持蓝牙
	public static final int BT_NOT_CONNECT = -307; // 蓝牙未连接
	public static final int BT_READ_TIMEOUT = -308; // 蓝牙读数据超时
	public static final int BT_READ_BUFFER_NOT_ENOUGH = -309; // 读数据时buf长度太小

	// USB错误码[-400, -499]
	public static final int USB_OPERATE_OK = 0;
	public static final int USB_CONNECT_FAILED = -401; // USB打开，连接失败
	public static final int USB_CONNECT_NOPERMISSION = -402; // USB未授权
	public static final int USB_NOT_CONNECT = -403; // USB未连接
	public static final int USB_READ_TIMEOUT = -404; // USB读数据超时

	/* 打开蓝牙 **/
	public static final int ACTI_REQUESTCODE_OPEN_BT = 301;
}
