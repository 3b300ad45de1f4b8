package com.dev.SerialApi;

/**
 * JNI bridge to the serial card reader and the serial lines; every method is implemented in the
 * native library loaded below. A handle comes from op (card reader) or open (serial line).
 */
public class SerialApi {
	static {
		// Runs once, when the class is initialized. FPC1020 and VeinApi load the same library, and
		// a repeat load in the same class loader does nothing. If the library is missing,
		// UnsatisfiedLinkError ends initialization, and later uses of the class fail with
		// NoClassDefFoundError.
		System.loadLibrary("cp");
	}

	public static native int op(int port, int baudrate);

	public static native int open(String dev, int bps);

	public static native void close(int handle);

	public static native void flush(int handle);

	/**
	 * Offsets and lengths reach native code without any check on this side.
	 */
	public static native int read(int handle, byte[] buffer, int offset, int maxLength);

	public static native int readBlock(int handle, byte[] buffer, int offset, int maxLength, int timeout);

	public static native void write(int handle, byte[] buffer, int offset, int length);

	public static native int readUntilNoReply(int handle, byte[] buf, int offset, int maxLength,
			int timeout, int intervalTimeout);

	public static native int IccReaderPowerOn(int handle, int cardtype, byte atr[], int atrlen);

	public static native boolean IccReaderPowerOff(int handle, int cardtype);

	public static native boolean IccCheckSlot(int handle);

	public static native boolean IccSelectSlot(int handle, int cardtype);

	public static native int IccReaderApplication(int handle, int protocol, byte[] dataIn, int dataInLen,
			byte[] dataOut, int dataOutLen);

	public static native boolean MagGetTrackData(int handle, byte[] dataTrack1, byte[] dataTrack2,
			byte[] dataTrack3, int[] dataLenTrack1_2_3, int nTimeOut);

	public static native boolean GetMagCardStatus(int handle);

	public static native boolean ReaderGiveUpAction(int handle);

	public static native int getSsseCardNum(int handle, byte[] buf);

	public static native int getSsseIdNumAndName(int handle, byte[] bufId, byte[] bufName, int[] bufLen);

	public static native int readDevSerial(int handle, byte[] buf, int off, int len);

	/**
	 * Decodes the photo in wltPath into a BMP at bmpPath with the decoder library in libPath;
	 * returns 1 on success.
	 */
	public static native int DecodeIdBitmap(String libPath, String wltPath, String bmpPath);
}
