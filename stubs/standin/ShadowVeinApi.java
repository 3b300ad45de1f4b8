// Stand-in for the finger-vein module behind com.syteren.veinmanager.VeinApi (native library "cp"):
// present only once a run attaches it; it keeps each user's templates and the vein on its sensor.
package standin;

import com.syteren.veinmanager.VeinApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(VeinApi.class)
public class ShadowVeinApi {
    private static final int ENROLL = 22;
    private static boolean attached;
    private static int handle = -1;
    private static byte[] vein;
    private static Integer enrolled;
    private static final Map<Integer, List<byte[]>> templates = new HashMap<>();
    @RealObject private VeinApi realVeinApi;

    public static void attach(boolean present) {
        attached = present;
    }

    /** Puts a vein, as its template bytes, on the sensor, or takes it off (null). */
    public static void putVein(byte[] template) {
        vein = template == null ? null : template.clone();
    }

    @Resetter
    public static void reset() {
        attached = false;
        handle = -1;
        vein = null;
        enrolled = null;
        templates.clear();
    }

    @Implementation
    protected int ConnectDev() {
        if (!attached) {
            return 0;
        }
        handle = 7;
        realVeinApi.VeinDevHandle = handle;
        return 1;
    }

    @Implementation
    protected void CloseVein() {
        handle = -1;
        realVeinApi.VeinDevHandle = -1;
    }

    @Implementation
    protected int setRamMode(int nUserId, int nTemp) {
        return 0;
    }

    @Implementation
    protected int SetOverEnrollCheck(int nCheck) {
        return 0;
    }

    @Implementation
    protected int GetUserIdTempNum(int nUserId) {
        return templates.getOrDefault(nUserId, new ArrayList<>()).size();
    }

    @Implementation
    protected int CleanVein(int nUserId) {
        templates.remove(nUserId);
        return 0;
    }

    /** 1 when the vein on the sensor matches one of the user's templates, else 0. */
    @Implementation
    protected int Verify(int nUserId, int nModel) {
        if (realVeinApi.VeinDevHandle == -1) {
            return 0;
        }
        for (byte[] template : templates.getOrDefault(nUserId, new ArrayList<>())) {
            if (Arrays.equals(template, vein)) {
                return 1;
            }
        }
        return 0;
    }

    @Implementation
    protected int ReadEnroll(int nUserId, byte[] bTemp) {
        List<byte[]> list = templates.get(nUserId);
        if (list == null || list.isEmpty()) {
            return 0;
        }
        byte[] template = list.get(list.size() - 1);
        System.arraycopy(template, 0, bTemp, 0, template.length);
        return template.length;
    }

    /** Code 22 enrols the vein on the sensor as user cmdPar[0..3] (little-endian). */
    @Implementation
    protected static int XGZXSendPacket(int devHandle, int nAddr, int nCode, byte[] cmdPar, int nParLen) {
        if (devHandle != handle || handle == -1 || nCode != ENROLL || vein == null) {
            return 1;
        }
        int id = (cmdPar[0] & 0xFF) | (cmdPar[1] & 0xFF) << 8 | (cmdPar[2] & 0xFF) << 16 | (cmdPar[3] & 0xFF) << 24;
        templates.computeIfAbsent(id, k -> new ArrayList<>()).add(vein.clone());
        enrolled = id;
        return 0;
    }

    /** The reply to an enrolment: the user id in par[0] and par[1]; 0 when none was captured. */
    @Implementation
    protected static int XGZXRecvPacket(int devHandle, int nAddr, byte[] par) {
        if (devHandle != handle || handle == -1 || enrolled == null) {
            return 0;
        }
        par[0] = (byte) (int) enrolled;
        par[1] = (byte) (enrolled >> 8);
        enrolled = null;
        return 2;
    }

    @Implementation
    protected static int XGZXWriteDevEnrollData(int devHandle, int nAddr, int nUserId, byte[] feature, int len) {
        if (devHandle != handle || handle == -1) {
            return 1;
        }
        templates.put(nUserId, new ArrayList<>(List.of(Arrays.copyOf(feature, len))));
        return 0;
    }
}
