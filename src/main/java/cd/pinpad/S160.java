package cd.pinpad;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

//产品型号：STM32_S902(S160)
//设备种类：扫码枪
public class S160 implements Pinpad {
	/**
	 * Native entry with no described behaviour; calls through the shared library.
	 */
	public native void test(int fd);

	
	public native int open_device(String path, int baudrate);

	public native void close_device(int fd);

	/**
	 * 卡片上电复位
	 * 
	 * @param fd
	 *            串口句柄
	 * @param powerType
	 *            卡片复位类型
	 * @param atr_data
	 *            存放复位数据
	 * @param timeout
	 *            超时时间
	 * @return 错误码
	 */
	public native int pbocFJPowerOnOff(int fd, byte powerType, byte[] atr_data,
			int timeout);

	/***
	 * APDU指令
	 * 
	 * @param fd
	 *            串口句柄
	 * @param apdu_data
	 *            APDU指令数据
	 * @param apdu_data_len
	 *            apdu_d指令长度
	 * @param retApduData
	 *            应答数据
	 * @param apduRetLen
	 *            应答数据长度
	 * @param timeout
	 *            超时时间
	 * @return 错误码
	 */
	public native int pbocFJAPDU(int fd, byte[] apdu_data, int apdu_data_len,
			byte[] retApduData, int apduRetLen, int timeout);

	/**
	 * 获取vender 版本和key版本
	 * 
	 * @param fd
	 *            串口句柄
	 * @param ver_flag
	 *            0:vender版本，1:key版本
	 * @param ver_buf
	 *            存放版本数据
	 * @return 错误码
	 */
	public native int getVersion(int fd, char ver_flag, byte[] ver_buf);

	private native int downKey_PtkEnc(int fd, byte flag, byte idx_key,
			byte mk_len, byte[] mk_buf, byte ktype, byte ewk_index,
			byte[] kcv_buf);

	/**
	 * 下载主密钥或者工作密钥
	 * 
	 * @param fd
	 *            串口句柄
	 * @param flag
	 *            0:下载密钥主密钥, 1:下载工作密钥"
	 * @param idx_key
	 *            密钥索引
	 * @param mk_len
	 *            密钥长度
	 * @param mk_buf
	 *            密钥数据
	 * @param ktype
	 *            0x01：双倍长密钥 0x03：SM4 0x05：AES
	 * @param ewk_index
	 *            加密主密钥
	 * @param kcv_buf
	 *            4B的密钥校验值
	 * @return 错误码
	 */
	public native int downKey(int fd, byte flag, byte idx_key, byte mk_len,
			byte[] mk_buf, byte ktype, byte ewk_index, byte[] kcv_buf);

	/**
	 * 获取kcv(密钥校验值)
	 * 
	 * @param fd
	 *            串口句柄
	 * @param wk_index
	 *            密钥索引
	 * @param kcv
	 *            出参，应答数据
	 * @return 错误码
	 */
	public native int getKcv(int fd, byte wk_index, byte[] kcv);

	/**
	 * 获取mac
	 * 
	 * @param fd
	 *            串口句柄
	 * @param wk_index
	 *            密钥索引
	 * @param mode
	 *            0：ECB		01：RFC2104 		02：9606 M3
	 * @param mac_in
	 *            计算MAC的数据
	 * @param in_len
	 *            计算MAC的数据长度
	 * @param mac_out
	 *            存放应答数据mac
	 * @return 错误码
	 */
	public native int getMac(int fd, byte wk_index, byte mode, byte[] mac_in,
			int in_len, byte[] mac_out);

	/**
	 * 擦除所有密钥
	 * 
	 * @param fd
	 *            串口句柄
	 * @return 错误码
	 */
	public native int clearKeys(int fd);

	/**
	 * 获取密码
	 * 
	 * @param fd
	 *            串口句柄
	 * @param display_flag
	 *            bit1~0:00伪随机显示界面键盘排序，
	 * 					01真随机显示界面键盘排序，
	 * 					10不显示界面键盘排序
	 * 					bit3~2:00标准键盘，
	 * 					01简约键盘
	 * @param wk_index
	 *            工作密钥索引
	 * @param minLength
	 *            密码最小长度
	 * @param maxLength
	 *            密码最大长度
	 * @param mode
	 *            算法 0: ECB 	 1: SM4
	 * @param timeout
	 *            超时时间
	 * @param card_num
	 *            卡号
	 * @param currencys
	 *            消费者输入时显示的金额
	 * @param flag
	 *            1: 任意键取消 其他: 非任意键取消
	 * @param pinblock
	 *            存放应答数据
	 * @return 错误码
	 */
	public native int getPin(int fd, byte display_flag, byte wk_index,
			byte minLength, byte maxLength, byte mode, int timeout, String card_num,
			byte[] currencys, byte flag, byte[] pinblock);

	/**
	 * 取消输入密码
	 * 
	 * @param fd
	 *            串口句柄
	 * @return 错误码
	 */
	public native int cancelGetPin(int fd);

	/**
	 * 加密或者解密(只支持S200)
	 * 
	 * @param fd
	 *            串口句柄
	 * @param wk_index
	 *            密钥索引
	 * @param mode
	 *            0:加密，1:解密
	 * @param dataSrc
	 *            加（解）密数据
	 * @param dataSrcLen
	 *            长度
	 * @param dataDst
	 *            加（解）密后数据
	 * @return 错误码
	 */
	public native int encrypt(int fd, byte wk_index, byte mode, byte[] dataSrc,
			int dataSrcLen, byte[] dataDst);

	/**
	 * 获取随机数
	 * 
	 * @param fd
	 *            串口句柄
	 * @param length
	 *            随机数长度
	 * @param rand
	 *            存放应答数据
	 * @return 错误码
	 */
	public native int getRand(int fd, int length, byte[] rand);

	/**
	 * 获取pinpad ID
	 * 
	 * @param fd
	 *            串口句柄
	 * @param id
	 *            存放应答数据
	 * @return 错误码
	 */
	public native int getPinpadId(int fd, byte[] id);

	/**
	 * Takes no file or KEK data, unlike K860's handshake.
	 */
	private native int update_handshake(int fd);

	/**
	 * Here the third argument carries the frame data, not a key.
	 */
	private native int update(int fd, byte mode, byte[] kek, int keklen);

	@Override
	public void update(int fd, File file, IResultListener resultListener) {
		boolean flag = false;
		// Up to 3 handshake tries, with process(0, 0) before each try.
		for (int i = 3; i > 0; i--) {
			resultListener.process(0, 0);
			if (update_handshake(fd) >= 0) {
				flag = true;
				break;
			}
		}
		if (!flag) {
			resultListener.onError(-2);// 密码键盘中没注入根密钥
			return;
		}

		FileInputStream in = null;
		int fileLen = 0;// 文件len
		int frameLenMax = 4096;// 一包最大为4K字节
		int totalFrame = 0;// 总包数
		try {
			// 得到文件的大小并读进缓冲区
			in = new FileInputStream(file);
			// The whole file is sent as data; there is no 4-byte tail to drop.
			fileLen = in.available();
			byte[] sendBuf = new byte[frameLenMax];

			// 计算出总包数
			if (fileLen % frameLenMax == 0)
				totalFrame = fileLen / frameLenMax;
			else
				totalFrame = fileLen / frameLenMax + 1;
			// 传输文件
			int readLen = 0;// 从文件中读到的字节数
			for (int frameCount = 1; frameCount <= totalFrame; frameCount++) {
				readLen = in.read(sendBuf);// 取数据
				int ret;
				if (frameCount != totalFrame) {// 不是最后一包
					// Mode 0x17 marks a middle frame, 0x03 the last frame.
					ret = update(fd, (byte) 0x17, sendBuf, readLen);
				} else
					ret = update(fd, (byte) 0x03, sendBuf, readLen);
				if (ret < 0) {// 传输数据失败
					resultListener.onError(-1);
					return;
				}
				resultListener.process(totalFrame, frameCount);
				// Pauses 100 ms after each frame; being interrupted ends in onError(-1).
				Thread.sleep(100);
			}
			in.close();
			resultListener.success();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			resultListener.onError(-1);
			return;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
	}

	static {
		System.loadLibrary("cp");
	}
}
