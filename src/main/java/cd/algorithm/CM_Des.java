/*
 * Exposes a native DES routine from library cp, loaded when the class initializes.
 */
package cd.algorithm;

public class CM_Des {
	public static native byte Ddes_Soft(byte indata[], byte key[], byte outdata[], 
			byte idlen, byte keylen);

	static {
		System.loadLibrary("cp");
	}
}
