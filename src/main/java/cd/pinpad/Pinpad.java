package cd.pinpad;

import java.io.File;

/**
 * Common API for pinpads that PinpadDev uses; fd comes from open_device.
 */
public interface Pinpad {
	/**
	 * Update progress callback: onError with a negative code, process(total, current) per frame,
	 * success once at the end.
	 */
	interface IResultListener {
		public void onError(int recode);

		public void success();

		public void process(int total, int current);
	}

	/**
	 * open_device:打开pinpad <br/>
	 * 
	 * @param path
	 * @param baudrate
	 * @return 错误码
	 */
	public int open_device(String path, int baudrate);

	/**
	 * close_device:关闭pinpad <br/>
	 * 
	 * @param fd
	 */
	public void close_device(int fd);

	/**
	 * pbocFJPowerOnOff:卡片上下电
	 *
	 * @param fd
	 * @param powerType
	 *            卡片复位类型 [0-4]
	 * @param atr_data
	 * @param timeout
	 * @return 错误码
	 */
	public int pbocFJPowerOnOff(int fd, byte powerType, byte[] atr_data,
			int timeout);

	/**
	 * pbocFJAPDU:APDU指令 <br/>
	 *
	 * @param fd
	 * @param apdu_data
	 * @param apdu_data_len
	 * @param retApduData
	 * @param apduRetLen
	 * @param timeout
	 * @return 错误码
	 */
	public int pbocFJAPDU(int fd, byte[] apdu_data, int apdu_data_len,
			byte[] retApduData, int apduRetLen, int timeout);

	/**
	 * getVersion:获取pinpad版本号 <br/>
	 * 
	 * @param fd
	 * @param ver_flag
	 * @param ver_buf
	 * @return 错误码
	 */
	public int getVersion(int fd, char ver_flag, byte[] ver_buf);

	/**
	 * downKey:下载主密钥(默认加密器类型11没有加密) <br/>
	 * 
	 * @param fd
	 * @param flag
	 * @param idx_key
	 * @param mk_len
	 * @param mk_buf
	 * @param kcv_buf
	 * @return 错误码
	 */
	public int downKey(int fd, byte flag, byte idx_key, byte mk_len,
			byte[] mk_buf, byte ktype, byte ewk_index, byte[] kcv_buf);

	/**
	 * getKcv:获取Kcv <br/>
	 * 
	 * @param fd
	 * @param wk_index
	 * @param kcv
	 * @return 错误码
	 */
	public int getKcv(int fd, byte wk_index, byte[] kcv);

	/**
	 * getMac:获取mac <br/>
	 * 
	 * @param fd
	 * @param wk_index
	 * @param macFlag
	 * @param mac_in
	 * @param in_len
	 * @param mac_out
	 * @return 错误码
	 */
	public int getMac(int fd, byte wk_index, byte macFlag, byte[] mac_in,
			int in_len, byte[] mac_out);

	/**
	 * clearKeys:擦除所有密钥 <br/>
	 * 
	 * @param fd
	 * @return 错误码
	 */
	public int clearKeys(int fd);

	/**
	 * getPin:获取密码 <br/>
	 *
	 * @param fd
	 * @param keyPadFlag
	 * @param wk_index
	 * @param pinMinLength
	 * @param pinMaxLength
	 * @param pinFormat
	 * @param timeoutRead
	 * @param card_num
	 *            卡号
	 * @param currency
	 *            消费者输入时显示的金额
	 * @param noInputFlag
	 * @param pinblock
	 *            存放应答数据
	 * @return 错误码
	 */
	public int getPin(int fd, byte keyPadFlag, byte wk_index,
			byte pinMinLength, byte pinMaxLength, byte pinFormat,
			int timeoutRead, String card_num, byte[] currency,
			byte noInputFlag, byte[] pinblock);

	/**
	 * cancelGetPin:退出获取密码 <br/>
	 * 
	 * @param fd
	 * @return 错误码
	 */
	public int cancelGetPin(int fd);

	/**
	 * encrypt:加密 <br/>
	 *
	 * @param fd
	 * @param wk_index
	 *            密钥索引
	 * @param encrypt_flag
	 *            0:加密，1:解密
	 * @param dataSrc
	 *            加（解）密数据
	 * @param dataSrcLen
	 *            长度(enc密文的长度小于32)
	 * @param dataDst
	 *            解密后的数据
	 * @return 错误码
	 */
	public int encrypt(int fd, byte wk_index, byte encrypt_flag, byte[] dataSrc,
			int dataSrcLen, byte[] dataDst);

	/**
	 * getRand:获取随机数 <br/>
	 *
	 * @param fd
	 * @param rand_Len
	 *            此处为4或8
	 * @param rand_buf
	 * @return 错误码
	 */
	public int getRand(int fd, int rand_Len, byte[] rand_buf);

	/**
	 * getPinpadId:获取pinpad id <br/>
	 * 
	 * @param fd
	 * @param id
	 * @return 错误码
	 */
	public int getPinpadId(int fd, byte[] id);

	/**
	 * Sends firmware in frames and reports through resultListener, not through a return value.
	 */
	public void update(int fd, File file, IResultListener resultListener);
}
