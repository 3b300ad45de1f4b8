// Stand-in for the FPC1020 fingerprint module behind com.draronex.FPC1020 (native library "cp"):
// present only once a run attaches it; it keeps enrolled templates and the finger on its sensor.
package standin;

import android.graphics.Bitmap;

import cd.bitmap.BitmapUtil;

import com.draronex.FPC1020;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(FPC1020.class)
public class ShadowFPC1020 {
    public static final String VERSION = "FPC1020 STAND-IN V1.0";
    public static final String SERIAL = "FPC0000001";
    private static boolean attached;
    private static byte[] finger;
    private static final Map<Short, byte[]> users = new TreeMap<>();
    private static int matchLevel = 5;
    private static boolean beepable;
    public static int beeps;
    private boolean open;

    public static void attach(boolean present) {
        attached = present;
    }

    /** Puts a finger, as its template bytes, on the sensor, or takes it off (null). */
    public static void putFinger(byte[] template) {
        finger = template == null ? null : template.clone();
    }

    @Resetter
    public static void reset() {
        attached = false;
        finger = null;
        users.clear();
        matchLevel = 5;
        beepable = false;
        beeps = 0;
    }

    private boolean fingerReady() {
        return open && finger != null;
    }

    @Implementation
    protected boolean openDevice() {
        open = attached;
        return open;
    }

    @Implementation
    protected boolean openDevice(String serial) {
        return openDevice();
    }

    @Implementation
    protected boolean isOpen() {
        return open;
    }

    @Implementation
    protected void closeDevice() {
        open = false;
    }

    /** The finger's template bytes, repeated, as 192 x 192 grey pixels. */
    @Implementation
    protected Bitmap getImage(boolean inv) {
        if (!fingerReady()) {
            return null;
        }
        byte[] image = new byte[192 * 192];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (inv ? ~finger[i % finger.length] : finger[i % finger.length]);
        }
        return BitmapUtil.binImageToBitmap(image, 0, 192, 192);
    }

    @Implementation
    protected void setBeepable(boolean enable) {
        beepable = enable;
    }

    @Implementation
    protected void Beep() {
        if (beepable) {
            beeps++;
        }
    }

    @Implementation
    protected String getVersion() {
        return open ? VERSION : null;
    }

    @Implementation
    protected String readSerial() {
        return open ? SERIAL : null;
    }

    @Implementation
    protected int addUser(short uid, byte gid, byte auth) {
        if (!fingerReady()) {
            return -1;
        }
        users.put(uid, finger.clone());
        return 0;
    }

    @Implementation
    protected int addUserWithinTime(short uid, byte gid, byte auth, long ms) {
        return addUser(uid, gid, auth);
    }

    @Implementation
    protected int delUser(short id) {
        return open && users.remove(id) != null ? 0 : -1;
    }

    @Implementation
    protected int delAllUser() {
        users.clear();
        return open ? 0 : -1;
    }

    @Implementation
    protected int setMatchLevel(byte level) {
        matchLevel = level;
        return 0;
    }

    @Implementation
    protected int getMatchLevel() {
        return matchLevel;
    }

    @Implementation
    protected int readFeature(byte[] feature, int size) {
        if (!fingerReady() || size < finger.length) {
            return -1;
        }
        System.arraycopy(finger, 0, feature, 0, finger.length);
        return finger.length;
    }

    @Implementation
    protected int matchFeature(byte[] feature, int flag) {
        return fingerReady() && Arrays.equals(Arrays.copyOf(feature, finger.length), finger) ? 0 : -1;
    }

    @Implementation
    protected int matchUser(short uid) {
        return fingerReady() && Arrays.equals(users.get(uid), finger) ? 0 : -1;
    }

    @Implementation
    protected int matchUserId() {
        for (Map.Entry<Short, byte[]> user : users.entrySet()) {
            if (fingerReady() && Arrays.equals(user.getValue(), finger)) {
                return user.getKey();
            }
        }
        return -1;
    }

    @Implementation
    protected int mathUserIdWithinTime(long ms) {
        return matchUserId();
    }

    @Implementation
    protected int mathUserWithinTime(short uid, long ms) {
        return matchUser(uid);
    }

    @Implementation
    protected int readFeatureWithinTime(byte[] feature, int size, int f) {
        return readFeature(feature, size);
    }

    @Implementation
    protected int matchFeatureWithinTime(byte[] feature, int size, int ms) {
        return matchFeature(Arrays.copyOf(feature, size), 0);
    }
}
