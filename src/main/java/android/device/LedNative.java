package android.device;

/**
 * Thin JNI bridge to the indicator LEDs; every method is implemented in the native library loaded
 * below.
 */
public class LedNative {

    public static native int openLed();

    public static native void closeLed();

    /**
     * @param value 0 :off ; 1:on
     */
    public static native boolean setIndicatorFullLed(int value);

    /**
     * @param value 0 :off ; 1:on
     */
    public static native boolean setIndicatorCamLed(int value);

    /**
     * @param value 0 :off ; 1:on
     */
    public static native boolean setIndicatorLed2Blue(int value);

    /**
     * @param value 0 :off ; 1:on
     */
    public static native boolean setIndicatorLed2Red(int value);

    /**
     * @param value 0 :off ; 1:on
     */
    public static native boolean setIndicatorLed1Blue(int value);

    /**
     * @param value 0 :off ; 1:on
     */
    public static native boolean setIndicatorLed1Red(int value);

    /**
     * @param value 0 :off ; 1:on
     */
    public static native boolean setIndicatorSysLed(int value);

    static {
        // Must run before any native method is called, otherwise each call throws
        // UnsatisfiedLinkError.
        System.loadLibrary("cp");
    }
}
