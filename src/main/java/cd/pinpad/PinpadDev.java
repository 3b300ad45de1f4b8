/*
 * Gives pinpad operations a cp_pinpad_ facade over one Pinpad held in a field. cp_pinpad_open must
 * come first, because it is the only place that assigns the field. It creates a K860, opens the
 * device and checks that its version can be read. The other methods pass their arguments through
 * unchanged, and the K860 casts rely on open always creating that type.
 */
package cd.pinpad;

import java.io.File;

public class PinpadDev {
	private Pinpad pinpad;
	public int cp_pinpad_open(String device, int baud_rate) {
		int ret_fd;
		String K860_ver = "K860";
		pinpad = new K860();
		ret_fd = pinpad.open_device(device, baud_rate);
		if (ret_fd < 0) {// 打开失败
			return ret_fd;
		}
		// Version flag 0 asks for the vendor version, which is read into a 64-byte buffer.
		byte[] version = new byte[64];
		int ret = pinpad.getVersion(ret_fd, (char) 0, version);
		// A failed version read closes the device and returns the error.
		if (ret < 0) {
			pinpad.close_device(ret_fd);
			return ret;
		}
		String s = new String(version);
		if (s.contains(K860_ver)) {
		}
		// On success the caller gets the descriptor from open_device, not the version result.
		return ret_fd;
	}

	public void cp_pinpad_close(int fd) {
		pinpad.close_device(fd);
	}

	public int cp_pinpad_pbocFJPowerOnOff(int fd, byte power_flag, byte[] atr, int atr_len) {
		return pinpad.pbocFJPowerOnOff(fd, power_flag, atr, atr_len);
	}

	public int cp_pinpad_pbocFJAPDU(int fd, byte[] data_in, int datain_len, byte[] data_out,
			int dataout_len, int timeout) {
		return pinpad.pbocFJAPDU(fd, data_in, datain_len, data_out, dataout_len,
				timeout);
	}

	public int cp_pinpad_getVersion(int fd, char ver_flag, byte[] ver_buf) {
		return pinpad.getVersion(fd, ver_flag, ver_buf);
	}

	public int cp_pinpad_getBLVersion(int fd, byte[] version)
	{
		// The cast to K860 is needed because these calls are not part of the Pinpad interface.
		return ((K860)pinpad).getBLVersion(fd, version);
	}

	public void cp_pinpad_stopGetBLVersion(int fd)
	{
		((K860)pinpad).stopGetBLVersion(fd);
	}

	public int cp_pinpad_downPinpadId(int fd, byte[] id, int id_len)
	{
		return ((K860)pinpad).downPinpadId(fd, id, id_len);
	}

	public int cp_pinpad_downKey(int fd, byte flag, byte idx_key, byte mk_len,
			byte[] mk_buf, byte ktype, byte encrypt_index, byte[] kcv_buf) {
		return pinpad
				.downKey(fd, flag, idx_key, mk_len, mk_buf, ktype, encrypt_index,
						kcv_buf);
	}

	public int cp_pinpad_getKcv(int fd, byte wk_index, byte[] kcv) {
		return pinpad.getKcv(fd, wk_index, kcv);
	}

	public int cp_pinpad_clearKeys(int fd) {
		return pinpad.clearKeys(fd);
	}

	public int cp_pinpad_getPin(int fd, byte keyPadFlag,
			byte wk_index, byte pinMinLength, byte pinMaxLength, byte pinFormat,
			int timeoutRead, String card_num, byte[] currency, byte noInputFlag,
			byte[] pinblock) {
		return pinpad.getPin(fd, keyPadFlag, wk_index,
				pinMinLength, pinMaxLength, pinFormat, timeoutRead, card_num, 
				currency, noInputFlag, pinblock);
	}

	public int cp_pinpad_getMac(int fd, byte wk_index, byte mac_flag,
			byte[] mac_in, int in_len, byte[] mac_out) {
		return pinpad.getMac(fd, wk_index, mac_flag, mac_in, in_len, mac_out);
	}

	public int cp_pinpad_cancelGetPin(int fd) {
		return pinpad.cancelGetPin(fd);
	}

	public int cp_pinpad_encrypt(int fd, byte keyIndex,
			byte encrypt_flag, byte[] dataSrc, int dataSrcLen,
			byte[] dataDst) {
		return pinpad.encrypt(fd, keyIndex, encrypt_flag, dataSrc,
				dataSrcLen, dataDst);
	}

	public int cp_pinpad_getRand(int fd, int len, byte[] randBuf) {
		return pinpad.getRand(fd, len, randBuf);
	}

	public int cp_pinpad_getPinpadId(int fd, byte[] id) {
		return pinpad.getPinpadId(fd, id);
	}

	/**
	 * K860.update tries the handshake up to three times, reporting process(0,0) on each try and
	 * onError(-2) if all fail. It then sends the file minus its last 4 bytes in 1024-byte frames,
	 * so a 2500-byte file gives 2496 bytes in frames at offsets 0, 1024 and 2048, the last holding
	 * 448.
	 */
	public void update(int fd, File file,
			Pinpad.IResultListener resultListener) {
		pinpad.update(fd, file, resultListener);
	}
}
