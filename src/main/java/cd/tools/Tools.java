/*
 * Loads the native library cp and exposes two static native calls from it.
 */
package cd.tools;

public class Tools {
	static {
		System.loadLibrary("cp");
	}

	public static native void test();

	public static native String getVersion();

}
