package cd.pinpad;

//产品型号：C90
//设备种类：3.5寸黑白屏/彩屏
public class K110 {
	/**
	 * Same native API shape as G101, but the meaning of type in cmd_get_pin_e9 differs; check the
	 * doc per model.
	 */
	public native int open_device(String path, int baudrate);

	public native void close_device(int fd);

	/**
	 * Native finalize frees the native state in mCPointer; no super call.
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
	 * 加密
	 * 
	 * @param fd
	 *            串口句柄
	 * @param mode
	 *            加密模式
	 * @param len
	 *            输入数据的长度
	 * @param data_in
	 *            输入数据
	 * @param data_out
	 *            输出的数据
	 * @return 错误码
	 */
	public native int cmd_encrypt_fa(int fd, byte mode, byte len,
			byte[] data_in, byte[] data_out);

	/**
	 * 解密
	 * 
	 * @param fd
	 *            串口句柄
	 * @param mode
	 *            加密模式
	 * @param len
	 *            输入数据的长度
	 * @param data_in
	 *            输入数据
	 * @param data_out
	 *            输出的数据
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
	 * 输入金额，并显示给客户确认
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
	 *            0：进入输入密码界面应答后约1100ms后回复应答；其他：进入输入密码界面应答后return
	 * @param len
	 *            密码长度；为0时超时时间为30s
	 * @param card
	 *            卡号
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
	 * @param alg_id
	 *            0：SISO 单向  1：MISO 多向
	 * @param mac
	 *            1：ANSI98 3DES算法 2：X9.19 3DES算法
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
	 * 卡片上电复位
	 * 
	 * @param fd
	 *            串口句柄
	 * @param rst
	 *            存放复位数据
	 * @param len
	 *            卡接触类型、卡上电复位类型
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
	 * 密码笔纯文本手写
	 * 
	 * @param fd 串口句柄
	 * @return 错误码
	 */
	public native int cmd_sign_hands(int fd);
	
	/**
	 * 密码笔纯文本手写
	 * 
	 * @param fd 串口句柄
	 * @param type
	 *            0:公钥加密，1:AES加密
	 * @param encrypt_key 写入加密后的key
	 * 
	 * @param des_type
	 * 				1:DES 2:3DES
     * 
	 * @param sign_picture 签名图片数据
	 * @return 错误码
	 */
	public native int cmd_sign_start(int fd, byte type, byte[] encrypt_key, 
			byte des_type, byte[] sign_picture);
	
	/**
	 * 密码笔模式终止
	 * 
	 * @param fd 串口句柄
	 * @return 错误码
	 */
	public native int cmd_sign_end(int fd);

	/**
	 * Native state handle set only by native code; JNI finds it by this name.
	 */
	private long mCPointer; // 保存C指针

	private native int initCPoniter(); // 初始化C指针

	/**
	 * Native state is set up before any command can be sent.
	 */
	public K110() {
		this.initCPoniter();
	}

	static {
		System.loadLibrary("cp");
	}
}
