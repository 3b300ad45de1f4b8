// Stand-in for the S160 pinpad behind cd.pinpad.S160 (native library "cp"): its serial port and the
// firmware update it receives.
package standin;

import cd.pinpad.S160;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(S160.class)
public class ShadowS160 {
    private static boolean rootKey = true;
    private static final Set<Integer> openHandles = new HashSet<>();
    private static int nextHandle = 20;
    public static int handshakes;
    /** Each update frame: its mode byte, then its data. */
    public static final List<byte[]> frames = new ArrayList<>();

    /** A pinpad with no root key refuses the update handshake. */
    public static void setRootKey(boolean present) {
        rootKey = present;
    }

    @Resetter
    public static void reset() {
        rootKey = true;
        openHandles.clear();
        nextHandle = 20;
        handshakes = 0;
        frames.clear();
    }

    @Implementation
    protected int open_device(String path, int baudrate) {
        if (path == null || path.isEmpty()) {
            return -1;
        }
        openHandles.add(nextHandle);
        return nextHandle++;
    }

    @Implementation
    protected void close_device(int fd) {
        openHandles.remove(fd);
    }

    @Implementation
    protected int update_handshake(int fd) {
        if (!openHandles.contains(fd)) {
            return -1;
        }
        handshakes++;
        return rootKey ? 0 : -1;
    }

    @Implementation
    protected int update(int fd, byte mode, byte[] kek, int keklen) {
        if (!openHandles.contains(fd)) {
            return -1;
        }
        byte[] frame = new byte[1 + keklen];
        frame[0] = mode;
        System.arraycopy(kek, 0, frame, 1, keklen);
        frames.add(frame);
        return 0;
    }
}
