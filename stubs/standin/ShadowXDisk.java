// Stand-in for the module behind com.draronex.XDisk (native library "cp"), reached through a
// disk-like channel: each open channel is a loopback, like ShadowSerialApi's lines, so what is
// written to it is read back.
package standin;

import com.draronex.XDisk;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(XDisk.class)
public class ShadowXDisk {
    private static final Map<Integer, ShadowSerialApi.Line> channels = new HashMap<>();
    private static int nextHandle = 1;

    @Resetter
    public static void reset() {
        channels.clear();
        nextHandle = 1;
    }

    @Implementation
    protected static int XDiskOpen(String name) {
        if (name == null || name.isEmpty()) {
            return -1;
        }
        channels.put(nextHandle, new ShadowSerialApi.Line(ShadowSerialApi.LOOPBACK));
        return nextHandle++;
    }

    @Implementation
    protected static int XDiskClose(int handle) {
        return channels.remove(handle) == null ? -1 : 0;
    }

    /** False on a closed handle, or while fewer than len bytes are waiting. */
    @Implementation
    protected static boolean XDiskRead(int handle, byte[] data, int offset, int len, int timeout) {
        ShadowSerialApi.Line channel = channels.get(handle);
        if (channel == null || channel.waiting.size() < len) {
            return false;
        }
        channel.take(data, offset, len);
        return true;
    }

    @Implementation
    protected static boolean XDiskWrite(int handle, byte[] data, int offset, int len, int timeout) {
        ShadowSerialApi.Line channel = channels.get(handle);
        if (channel == null) {
            return false;
        }
        channel.waiting.write(data, offset, len);
        return true;
    }
}
