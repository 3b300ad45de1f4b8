// Stand-in for the terminal's LED board behind android.device.LedNative (native library "cp").
package standin;

import android.device.LedNative;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Keeps the 0 or 1 value of six named lights in a static map, and light() gives 0 for a light
 * never set. Each setter changes a light only between openLed and closeLed and returns false
 * otherwise. setIndicatorFullLed stops at the first refusal. reset() closes the board and clears
 * every light.
 */
@Implements(LedNative.class)
public class ShadowLedNative {
    private static final String[] LIGHTS = {"CamLed", "Led2Blue", "Led2Red", "Led1Blue", "Led1Red", "SysLed"};
    private static boolean open;
    private static final Map<String, Integer> lights = new HashMap<>();

    /** The state of one light, named as in setIndicatorNAME: 0 off, 1 on. */
    public static int light(String name) {
        return lights.getOrDefault(name, 0);
    }

    public static boolean isOpen() {
        return open;
    }

    @Resetter
    public static void reset() {
        open = false;
        lights.clear();
    }

    private static boolean set(String name, int value) {
        if (!open) {
            return false;
        }
        lights.put(name, value);
        return true;
    }

    @Implementation
    protected static int openLed() {
        open = true;
        return 0;
    }

    @Implementation
    protected static void closeLed() {
        open = false;
    }

    /** Switches every light. */
    @Implementation
    protected static boolean setIndicatorFullLed(int value) {
        for (String name : LIGHTS) {
            if (!set(name, value)) {
                return false;
            }
        }
        return true;
    }

    @Implementation
    protected static boolean setIndicatorCamLed(int value) {
        return set("CamLed", value);
    }

    @Implementation
    protected static boolean setIndicatorLed2Blue(int value) {
        return set("Led2Blue", value);
    }

    @Implementation
    protected static boolean setIndicatorLed2Red(int value) {
        return set("Led2Red", value);
    }

    @Implementation
    protected static boolean setIndicatorLed1Blue(int value) {
        return set("Led1Blue", value);
    }

    @Implementation
    protected static boolean setIndicatorLed1Red(int value) {
        return set("Led1Red", value);
    }

    @Implementation
    protected static boolean setIndicatorSysLed(int value) {
        return set("SysLed", value);
    }
}
