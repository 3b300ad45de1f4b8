// Stand-in for the thermal receipt printer behind android.device.PrinterService (native library "cp").
package standin;

import android.device.PrinterService;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(PrinterService.class)
public class ShadowPrinterService {
    private static boolean open;
    private static final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private static int[] status = {0, 0};
    private static byte[] version = "PRN-STANDIN 1.0".getBytes();

    /** Everything the printer has been sent, one byte an int written. */
    public static byte[] received() {
        return received.toByteArray();
    }

    public static boolean isOpen() {
        return open;
    }

    /** The two status bytes the printer answers with. */
    public static void setStatus(int first, int second) {
        status = new int[] {first, second};
    }

    public static void setVersion(byte[] bytes) {
        version = bytes.clone();
    }

    @Resetter
    public static void reset() {
        open = false;
        received.reset();
        status = new int[] {0, 0};
        version = "PRN-STANDIN 1.0".getBytes();
    }

    @Implementation
    protected static int native_open_serial() {
        open = true;
        return 0;
    }

    @Implementation
    protected static void native_close_serial() {
        open = false;
    }

    @Implementation
    protected static int native_printer_write(int[] sndData, int sndLen) {
        for (int i = 0; i < sndLen; i++) {
            received.write(sndData[i] & 0xFF);
        }
        return sndLen;
    }

    @Implementation
    protected static int[] native_printer_read() {
        return status.clone();
    }

    /** Answers GS I (1D 49) with the version bytes, any other command with nothing. */
    @Implementation
    protected static int[] native_printer_recv(int[] retVal, int length) {
        if (length < 2 || retVal[0] != 0x1d || retVal[1] != 0x49) {
            return new int[0];
        }
        int[] answer = new int[version.length];
        for (int i = 0; i < version.length; i++) {
            answer[i] = version[i] & 0xFF;
        }
        return answer;
    }
}
