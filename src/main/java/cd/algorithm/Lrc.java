/*
 * Exposes native getLrc from library cp, loaded when the class initializes.
 */
package cd.algorithm;

public class Lrc {
	public static native byte getLrc(byte[] data, int start, int len);

	static {
		System.loadLibrary("cp");
	}
}
