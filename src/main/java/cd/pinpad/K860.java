package cd.pinpad;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

//产品型号：STM32_G104&_S200_GX103 &LC201(S800)
//设备种类：彩屏
public class K860 implements Pinpad {
	/**
	 * K860 is the only Pinpad that PinpadDev creates.
	 */
	public native int open_device(String path, int baudrate);

	public native void close_device(int fd);

	protected native void finalize();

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
	 * 下载加密器唯一ID
	 * 
	 * @param fd
	 *            串口句柄
	 * @param system
	 *            系统参数
	 * @param system_len
	 *            系统参数长度
	 * @return 错误码
	 */
	public native int downPinpadId(int fd, byte[] system, int system_len);

	/**
	 * Reads the pinpad ID into id; size the buffer for the reply.
	 */
	public native int getPinpadId(int fd, byte[] id);

	private native int downKey_PtkEnc(int fd, byte flag, byte idx_key,
			byte mk_len, byte[] mk_buf, byte ktype, byte ewk_index, byte mode,
			byte[] kcv_buf);

	private native int update_handshake(int fd, byte[] handshake_buf);

	private native int update(int fd, byte mode, byte[] packet_addr,
			byte[] packet_data, int packet_data_len);

	/**
	 * Handshake file layout: KEK bytes, then a 4-byte key index at the end. The 8-byte frame is
	 * the index followed by the KEK length in big-endian order.
	 */
	private int update_handshake(int fd, File file) {
		int kekLen = 0;// kekBuf的len
		FileInputStream in = null;
		try {
			// 得到文件的大小并读进缓冲区
			in = new FileInputStream(file);
			// available() is taken as the file size; a file shorter than 4 bytes gives a negative
			// length and the allocation throws.
			kekLen = in.available() - 4; // 去掉4字节key_index
			byte[] kekBuf = new byte[kekLen];
			in.read(kekBuf);
			byte[] keyIndexBuf = new byte[4];
			in.read(keyIndexBuf);
			byte[] handShakeBuf = new byte[8];
			handShakeBuf[0] = keyIndexBuf[0];
			handShakeBuf[1] = keyIndexBuf[1];
			handShakeBuf[2] = keyIndexBuf[2];
			handShakeBuf[3] = keyIndexBuf[3];
			// Example: kekLen 300 = 0x12C gives bytes 00 00 01 2C.
			handShakeBuf[4] = (byte) ((0xff) & (kekLen >> 24));
			handShakeBuf[5] = (byte) ((0xff) & (kekLen >> 16));
			handShakeBuf[6] = (byte) ((0xff) & (kekLen >> 8));
			handShakeBuf[7] = (byte) ((0xff) & (kekLen >> 0));
			// 下载kek
			int ret = update_handshake(fd, handShakeBuf);
			// Native failure code is passed straight back; on IOException the method returns -1.
			if (ret < 0) {
				in.close();
				return ret;
			}
			in.close();
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
		return -1;
	}

	// 握手成功后按包传输升级文件，文件末尾4字节不作为数据发送
	public void update(int fd, File file, IResultListener resultListener) {
		boolean flag = false;
		// Up to 3 handshake tries; process(0, 0) tells the listener before each try.
		for (int i = 3; i > 0; i--) {
			resultListener.process(0, 0);
			if (update_handshake(fd, file) >= 0) {
				flag = true;
				break;
			}
		}
		if (!flag) {
			// -2 is used only for handshake failure; -1 is used for transfer and IO errors.
			resultListener.onError(-2);// 密码键盘中没注入根密钥
			return;
		}

		FileInputStream in = null;
		int fileLen = 0;// 文件len
		int frameLenMax = 1024;// 一包最大为1024字节
		int totalFrame = 0;// 总包数
		try {
			// 得到文件的大小并读进缓冲区
			in = new FileInputStream(file);
			fileLen = in.available();
			// The last 4 file bytes, the key index, are not sent as data.
			fileLen = fileLen - 4;
			byte[] sendBuf = new byte[frameLenMax];

			// 计算出总包数
			if (fileLen % frameLenMax == 0)
				totalFrame = fileLen / frameLenMax;
			else
				totalFrame = fileLen / frameLenMax + 1;
			// 传输文件
			int readLen = 0;// 从文件中读到的字节数
			byte[] addr = new byte[4];
			for (int frameCount = 1; frameCount <= totalFrame; frameCount++) {
				readLen = in.read(sendBuf);// 取数据

				// Address is the byte offset of the frame, big-endian: frame 3 gives 2 * 1024 =
				// 2048.
				addr[0] = (byte) ((0xff) & ((frameCount - 1) * frameLenMax >> 24));
				addr[1] = (byte) ((0xff) & ((frameCount - 1) * frameLenMax >> 16));
				addr[2] = (byte) ((0xff) & ((frameCount - 1) * frameLenMax >> 8));
				addr[3] = (byte) ((0xff) & ((frameCount - 1) * frameLenMax >> 0));
				int ret;
				// Mode 0x00 marks a middle frame, 0x01 the last frame.
				if (frameCount != totalFrame) {// 不是最后一包
					ret = update(fd, (byte) 0x00, addr, sendBuf, readLen);
				} else { // 最后一包
					if (fileLen % frameLenMax == 0)// 最后一包正好是1024
						ret = update(fd, (byte) 0x01, addr, sendBuf, readLen);
					else
						// 最后一包小于1024
						ret = update(fd, (byte) 0x01, addr, sendBuf,
								fileLen % frameLenMax);
				}
				if (ret < 0) {// 传输数据失败
					resultListener.onError(-1);
					return;
				}
				// Progress is reported after each frame is accepted: (total, current).
				resultListener.process(totalFrame, frameCount);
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

	/**
	 * 获取pinpad版本号
	 * 
	 * @param fd
	 *            串口句柄
	 * @param version
	 * @return 错误码
	 */
	public native int getBLVersion(int fd, byte[] version);

	/**
	 * 获取Pinpad版本号停止
	 * 
	 * @param fd
	 *            句柄
	 */
	public native void stopGetBLVersion(int fd);

	/**
	 * Native state handle, accessed by name from JNI.
	 */
	private long mCPointer; // 保存C指针

	private native int initCPoniter(); // 初始化C指针

	public K860() {
		this.initCPoniter();
	}

	static {
		System.loadLibrary("cp");
	}
}
