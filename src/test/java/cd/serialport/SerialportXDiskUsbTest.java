/*
 * Exercises three byte channels end to end. A serial port echoes what is written. An XDisk handle
 * reads back what was written to it. A USB fingerprint sensor is connected through UsbHelperClient
 * and answers a command frame. The connection and endpoint fields are filled by the onSuccess
 * callback and then used directly. The test therefore relies on connectDevice reporting success
 * before it returns.
 */
package cd.serialport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import cd.usbhelper.IUsbhelperListener;
import cd.usbhelper.UsbHelperClient;
import com.draronex.XDisk;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ShadowFingerprintSensor;

@RunWith(RobolectricTestRunner.class)
public class SerialportXDiskUsbTest {
    private UsbDeviceConnection connection;
    private List<UsbEndpoint> endpoints;

    @Test
    public void writesThenReadsBackOnEachChannel() {
        Serialport serial = new Serialport();
        int fd = serial.open_serialport("/dev/ttyS7", 115200, 0);
        assertTrue(fd >= 0);
        serial.write_serialport(fd, new byte[] {7, 8, 9}, 3);
        byte[] buf = new byte[8];
        // Reads consume bytes in order: at most 2 come back first, then the one remaining byte, 9.
        assertEquals(2, serial.read_serialport(fd, buf, 2, 100));
        assertEquals(1, serial.read_serialport(fd, buf, 8, 100));
        assertEquals(9, buf[0]);
        serial.close_serialport(fd);

        int disk = XDisk.XDiskOpen("fp0");
        // An offset of 1 and a length of 3 write the bytes {1, 2, 3}.
        assertTrue(XDisk.XDiskWrite(disk, new byte[] {0, 1, 2, 3}, 1, 3, 100));
        // A read of 4 fails when only 3 bytes are waiting. It consumes nothing, because the next
        // read of 3 still gets all of them.
        assertFalse(XDisk.XDiskRead(disk, buf, 0, 4, 100));
        assertTrue(XDisk.XDiskRead(disk, buf, 2, 3, 100));
        assertArrayEquals(new byte[] {1, 2, 3}, Arrays.copyOfRange(buf, 2, 5));
        assertEquals(0, XDisk.XDiskClose(disk));

        Application app = RuntimeEnvironment.getApplication();
        // The device is attached with true, so connectDevice needs no permission broadcast, unlike
        // the false case in UsbHelperClientTest.
        UsbDevice device = ShadowFingerprintSensor.attach(app, true);
        UsbHelperClient client = new UsbHelperClient(app);
        client.connectDevice(device, new IUsbhelperListener() {
            public void onSuccess(UsbDeviceConnection deviceConnection, List<UsbEndpoint> listUsbEp) {
                connection = deviceConnection;
                endpoints = listUsbEp;
            }

            public void onError(int errno) {
            }
        });
        // command 0x01 with 0xA0 in byte 3 asks for the number of places, answered in byte 8
        byte[] frame = new byte[64];
        frame[1] = 0x01;
        frame[3] = (byte) 0xA0;
        // Index 1 is the OUT endpoint and index 0 the IN endpoint, as UsbHelperClientTest checks.
        assertEquals(64, client.sendMessage(connection, endpoints.get(1), frame, 100));
        byte[] reply = new byte[64];
        assertEquals(64, client.readMessage(connection, endpoints.get(0), reply, 100));
        assertEquals(0x3A, reply[0]);
        assertEquals(100, reply[8]);
    }
}
