// Stand-in for the K860 pinpad behind cd.pinpad.K860 (native library "cp"): its serial port, version,
// random numbers and the firmware update it receives.
package standin;

import cd.pinpad.K860;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(K860.class)
public class ShadowK860 {
    public static final String MODEL = "K860 STAND-IN V1.0";

    /** One update frame as the pinpad received it. */
    public static class Frame {
        public final byte mode;
        public final byte[] address;
        public final byte[] data;

        Frame(byte mode, byte[] address, byte[] data) {
            this.mode = mode;
            this.address = address;
            this.data = data;
        }
    }

    private static boolean rootKey = true;
    private static final Set<Integer> openHandles = new HashSet<>();
    private static int nextHandle = 10;
    public static final List<byte[]> handshakes = new ArrayList<>();
    public static final List<Frame> frames = new ArrayList<>();
    private static final SecureRandom random = new SecureRandom();

    /** A pinpad with no root key refuses the update handshake. */
    public static void setRootKey(boolean present) {
        rootKey = present;
    }

    @Resetter
    public static void reset() {
        rootKey = true;
        openHandles.clear();
        nextHandle = 10;
        handshakes.clear();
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
    protected int getVersion(int fd, char ver_flag, byte[] ver_buf) {
        if (!openHandles.contains(fd)) {
            return -1;
        }
        byte[] model = MODEL.getBytes();
        System.arraycopy(model, 0, ver_buf, 0, Math.min(model.length, ver_buf.length));
        return 0;
    }

    @Implementation
    protected int getRand(int fd, int length, byte[] rand) {
        if (!openHandles.contains(fd)) {
            return -1;
        }
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        System.arraycopy(bytes, 0, rand, 0, length);
        return 0;
    }

    @Implementation
    protected int update_handshake(int fd, byte[] handshake_buf) {
        if (!openHandles.contains(fd)) {
            return -1;
        }
        handshakes.add(handshake_buf.clone());
        return rootKey ? 0 : -1;
    }

    @Implementation
    protected int update(int fd, byte mode, byte[] packet_addr, byte[] packet_data, int packet_data_len) {
        if (!openHandles.contains(fd)) {
            return -1;
        }
        frames.add(new Frame(mode, packet_addr.clone(), Arrays.copyOf(packet_data, packet_data_len)));
        return 0;
    }
}
