/*
 * Exposes native conversions between byte arrays and hex strings, loaded from library cp.
 */
package cd.hex;

public class Hex {
	public static native String byteArray2Hex(byte[] src, int src_index, int len);

	public static native int hex2byteArray_trim(String src, int len, byte[] dst);

	static {
		System.loadLibrary("cp");
	}
}
