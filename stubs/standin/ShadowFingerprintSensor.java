// Stand-in for the USB fingerprint sensor (VID 0x483, PID 0x5750) that com.draronex.SN_WS01 talks
// to: attach() puts it on Robolectric's UsbManager, and this shadow of UsbDeviceConnection hands each
// OUT frame to the sensor and serves its reply on the next IN transfer.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(UsbDeviceConnection.class)
public class ShadowFingerprintSensor {
    public static final int IMAGE_SIZE = 36864;
    private static final int PLACES = 100;
    private static byte[] finger;
    private static final Map<Integer, byte[]> users = new TreeMap<>();
    private static byte[] reply;

    /** Attaches the sensor (endpoint 0 IN, endpoint 1 OUT) to the context's UsbManager. */
    public static UsbDevice attach(Context context, boolean permission) {
        UsbInterface usbInterface = new UsbInterface(0, 0, "fingerprint", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        usbInterface.setEndpoints(new UsbEndpoint[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "default", 0x80, 50);
        configuration.setInterfaces(new UsbInterface[] {usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x483, 0x5750, 0, 0, 0, "stand-in",
                "fingerprint sensor", "1.0", new UsbConfiguration[] {configuration}, "FP0001",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "FP0001";
                    }
                });
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permission);
        return device;
    }

    /** Puts a finger, as its 36864-byte 192 x 192 image, on the sensor, or takes it off (null). */
    public static void putFinger(byte[] image) {
        finger = image == null ? null : image.clone();
    }

    @Resetter
    public static void reset() {
        finger = null;
        users.clear();
        reply = null;
    }

    /**
     * Always true here, and force is ignored; Android's UsbDeviceConnection asks the system to
     * claim the interface and returns false when that fails.
     */
    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        return true;
    }

    /**
     * Unlike Android, which waits up to timeout milliseconds (0 waits forever) for an IN transfer,
     * this returns -1 at once when no reply is waiting, and an OUT transfer always reports all
     * length bytes as sent.
     */
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            reply = answer(buffer);
            return length;
        }
        if (reply == null) {
            return -1;
        }
        int n = Math.min(length, reply.length);
        System.arraycopy(reply, 0, buffer, 0, n);
        reply = null;
        return n;
    }

    private static byte[] answer(byte[] frame) {
        byte[] out = new byte[64];
        out[0] = 0x3A;
        out[1] = frame[1];
        switch (frame[1]) {
            case 0x01: // user numbers in byte 8: added, total places or lowest free id
                out[8] = (byte) (frame[3] == 0x20 ? users.size() : frame[3] == (byte) 0xA0 ? PLACES : lowestFreeId());
                break;
            case 0x02: // detect finger: bytes 2 and 3 are 0 while a finger is on the sensor
                out[2] = out[3] = (byte) (finger == null ? 1 : 0);
                break;
            case 0x06: // image frame N (bytes 7 and 8) is bytes N*64 .. N*64+63 of the image
                int start = ((frame[7] & 0xFF) << 8 | (frame[8] & 0xFF)) * 64;
                if (finger != null && start < IMAGE_SIZE) {
                    System.arraycopy(finger, start, out, 0, 64);
                }
                break;
            case 0x03: // add the finger as user byte 8
                if (finger != null) {
                    users.put(frame[8] & 0xFF, finger.clone());
                    out[6] = 0x39;
                    out[7] = (byte) 0x89;
                }
                break;
            case 0x05: // delete users byte 8 to byte 10
                for (int id = frame[8] & 0xFF; id <= (frame[10] & 0xFF); id++) {
                    users.remove(id);
                }
                break;
            case 0x04: // find the user the finger matches: byte 2 is 0 and byte 8 the id
                out[2] = 1;
                for (Map.Entry<Integer, byte[]> user : users.entrySet()) {
                    if (finger != null && Arrays.equals(user.getValue(), finger)) {
                        out[2] = 0;
                        out[8] = (byte) (int) user.getKey();
                        break;
                    }
                }
                break;
            default:
                out[2] = 1;
        }
        return out;
    }

    private static int lowestFreeId() {
        int id = 0;
        while (users.containsKey(id)) {
            id++;
        }
        return id;
    }
}
