package cd.pinpad;

//产品型号：STM32_FH_BlueTooth&C100（G101）
//设备种类：彩屏

public class G101 {
	/**
	 * Returns the serial handle passed as fd to every cmd_ method; a negative value means failure.
	 */
	public native int open_device(String path, int baudrate);

	public native void close_device(int fd);

	/**
	 * Native finalize frees the native state kept in mCPointer, so super.finalize is not called.
	 */
	protected native void finalize();

	/**
	 * 下载主密钥
	 * 
	 * @param fd
	 *            串口句柄
	 * @param type
	 *            计算方式
	 * @param indexMK
	 *            密钥索引
	 * @param keyLen
	 *            密钥长度
	 * @param key
	 *            密钥数据
	 * @return 错误码
	 */
	public native int cmd_down_mkey_fb(int fd, byte type, byte indexMK,
			byte keyLen, byte[] key);

	/**
	 * 更新传输密钥
	 * 
	 * @param fd
	 *            串口句柄
	 * @param type
	 *            1为3des 3为sm4
	 * @param key_kek
	 *            存放KEK密钥值
	 * @return 错误码
	 */
	public native int cmd_update_tkey_bd(int fd, byte type, byte[] key_kek);

	/**
	 * 设备厂商信息，硬件版本号及软件版本号获取
	 * 
	 * @param fd
	 *            串口句柄
	 * @param device_info
	 *            存放应答数据
	 * @return 错误码
	 */
	public native int cmd_soft_version_be(int fd, byte[] device_info);

	/**
	 * 下载工作密钥
	 * 
	 * @param fd
	 *            串口句柄
	 * @param type
	 *            1为3des 3为sm4
	 * @param index_mk
	 *            密钥索引
	 * @param len
	 *            密钥长度
	 * @param check_value
	 *            校验值
	 * @return 错误码
	 */
	public native int cmd_down_wkey_cb(int fd, byte type, byte index_mk,
			byte len, byte[] check_value);

	/**
	 * 加解密
	 * 
	 * @param fd
	 *            串口句柄
	 * @param mode
	 *            加解密模式
	 * @param len
	 *            输入数据的长度
	 * @param data_in
	 *            加密时候输入数据，解密时输出数据
	 * @param data_out
	 *            输出数据
	 * @return 错误码
	 */
	public native int cmd_encrypt_fa(int fd, byte mode, byte len,
			byte[] data_in, byte[] data_out);

	/**
	 * 加解密
	 * 
	 * @param fd
	 *            串口句柄
	 * @param mode
	 *            加密模式
	 * @param len
	 *            输入数据的长度
	 * @param data_in
	 *            解密时候输入数据
	 * @param data_out
	 *            输出数据
	 * @return 错误码
	 */
	public native int cmd_decrypt_ed(int fd, byte mode, byte len,
			byte[] data_in, byte[] data_out);

	/**
	 * 删除密钥
	 * 
	 * @param fd
	 *            串口句柄
	 * @param mode
	 *            0：删除所有密钥；1：删除主密钥，工作密钥将无法使用
	 * @return 错误码
	 */
	public native int cmd_clear_key_cd(int fd, byte mode);

	/**
	 * 发送金额
	 * 
	 * @param fd
	 *            串口句柄
	 * @param sum
	 *            金额
	 * @return 错误码
	 */
	public native int cmd_consume_amount_8a(int fd, byte[] sum);

	/**
	 * 请求随机数
	 * 
	 * @param fd
	 *            串口句柄
	 * @param rand
	 *            存放应答数据
	 * @return 错误码
	 */
	public native int cmd_down_rand_8b(int fd, byte[] rand);

	/**
	 * 取消输入密码
	 * 
	 * @param fd
	 *            串口句柄
	 * @return 错误码
	 */
	public native int cmd_cancel_opera_8c(int fd);

	/**
	 * 发送金额并获取输入后押金
	 * 
	 * @param fd
	 *            串口句柄
	 * @param sum
	 *            待发送的金额
	 * @param timeout
	 *            超时时间
	 * @return 错误码
	 */
	public native int cmd_input_amount_8d(int fd, byte[] sum, int timeout);

	/**
	 * 获取密码
	 * 
	 * @param fd
	 *            串口句柄
	 * @param type
	 *            0：输入密码；其他：检查密码
	 * @param len
	 *            密码长度；为0时超时时间为30s
	 * @param card
	 *            卡号
	 * @param mode
	 *            1：对pin加密；其他：对pin不加密
	 * @param sum
	 *            消费者输入时显示的金额
	 * @param timeout
	 *            超时时间
	 * @return 错误码
	 */
	public native int cmd_get_pin_e9(int fd, byte type, byte len,
			byte[] card, byte min_len, byte max_len, byte mode, byte[] sum,
			int timeout);

	/**
	 * 获取MAC
	 * 
	 * @param fd
	 *            串口句柄
	 * @param type
	 *            使用的密钥类型，1为DES 3为SM4
	 * @param index_MK
	 *            密钥索引
	 * @param in
	 *            计算MAC的数据
	 * @param len
	 *            计算MAC的数据长度
	 * @param iv
	 *            16字节长的向量，一般为全0
	 * @param alg_id
	 *            计算方式
	 * @param pading_mode
	 *            0：补0x80；1：补00；2：补空格
	 * @param mac_len
	 *            mac长度
	 * @param mac
	 *            存放应答数据mac
	 * @param altnu
	 *            备用
	 * @param masterkey
	 *            1：主密钥；2：工作密钥
	 * @param alldata
	 *            1：首次；2：中间；3：最后一次
	 * @return 错误码
	 */
	public native int cmd_getmac_f9(int fd, byte type, byte index_MK,
			byte[] in, byte len, byte[] iv, byte alg_id, byte pading_mode,
			byte mac_len, byte[] mac, byte altnu, byte[] masterkey, byte alldata, byte[] dataout);

	/**
	 * 更新主密钥或工作密钥
	 * 
	 * @param fd
	 *            串口句柄
	 * @param type
	 *            1为3DES 3为SM4
	 * @param key_len
	 *            密钥长度
	 * @param encrypt_mode
	 *            0：密钥明文；1：密钥密文
	 * @param key_data
	 *            密钥数据
	 * @return 错误码
	 */
	public native int cmd_update_wkey_f8(int fd, byte type, byte kek_len,
			byte key_len, byte encrypt_mode, byte[] key_data);

	/**
	 * 卡片复位
	 * 
	 * @param fd
	 *            串口句柄
	 * @param powerType
	 *            卡上电方式
	 * @param rst
	 *            用来存放复位数据
	 * @param len
	 *            卡接触类型和复位时间
	 * @return 错误码
	 */
	public native int cmd_fj_power_on(int fd, byte powerType, byte[] rst,
			int len);

	/**
	 * 卡片下电
	 * 
	 * @param fd
	 *            串口句柄
	 * @param powerType
	 *            卡下电方式
	 * @return 错误码
	 */
	public native int cmd_fj_power_off(int fd, int powerType);

	/**
	 * 卡片复位
	 * 
	 * @param fd
	 *            串口句柄
	 * @param rst
	 *            存放应答信息
	 * @return 错误码
	 */
	public native int cmd_fj_reset(int fd, byte[] rst);

	/***
	 * APDU指令
	 * 
	 * @param fd
	 *            串口句柄
	 * @param type
	 *            操作卡的类型
	 * @param Command
	 *            APDU指令
	 * @param lenCommand
	 *            长度
	 * @param responce
	 *            应答数据
	 * @return 错误码
	 */
	public native int cmd_fj_apdu(int fd, byte type, byte[] Command,
			byte lenCommand, byte[] responce);

	/**
	 * Native state handle, read and written only by native code; do not rename, JNI looks it up by
	 * name.
	 */
	private long mCPointer; // 保存C指针

	private native int initCPoniter(); // 初始化C指针

	public G101() {
		// The native state must exist before any cmd_ call, so it is set up in the constructor.
		this.initCPoniter();
	}

	static {
		// Static load happens before the constructor's native call.
		System.loadLibrary("cp");
	}
}
