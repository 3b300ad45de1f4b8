/*
 * Checks UsbHelperClient's permission round trip. It sends a message before any connection, then
 * connects a device attached without permission. It answers the permission request with a
 * broadcast, first refused and then granted. The listener records an error code or the endpoint
 * list in order, so results.get(0) and get(1) match the two attempts.
 */
package cd.usbhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ShadowFingerprintSensor;

@RunWith(RobolectricTestRunner.class)
public class UsbHelperClientTest {
    private final List<Object> results = new ArrayList<>();
    private final IUsbhelperListener listener = new IUsbhelperListener() {
        public void onSuccess(UsbDeviceConnection deviceConnection, List<UsbEndpoint> listUsbEp) {
            results.add(listUsbEp);
        }

        public void onError(int errno) {
            results.add(errno);
        }
    };

    /**
     * Sends the reply the client's receiver waits for, carrying the device and the granted flag.
     * Idling the main looper delivers the broadcast before the caller checks results.
     */
    private void answerPermission(Application app, UsbDevice device, boolean granted) {
        Intent answer = new Intent(UsbHelperClient.ACTION_DEVICE_PERMISSION);
        answer.putExtra(UsbManager.EXTRA_DEVICE, device);
        answer.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted);
        app.sendBroadcast(answer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void asksForPermissionThenConnects() {
        Application app = RuntimeEnvironment.getApplication();
        UsbDevice device = ShadowFingerprintSensor.attach(app, false);
        UsbHelperClient client = new UsbHelperClient(app);
        // Before any connection, sendMessage returns USB_NOT_CONNECT.
        assertEquals(UsbHelperClient.USB_NOT_CONNECT, client.sendMessage(device.getInterface(0).getEndpoint(1),
                new byte[64], 100));

        client.connectDevice(device, listener);
        // Nothing is reported until the permission answer arrives, but a receiver must already be
        // registered for it.
        assertTrue(results.isEmpty());
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(UsbHelperClient.ACTION_DEVICE_PERMISSION)));
        answerPermission(app, device, false);
        // A refusal reports USB_CONNECT_NOPERMISSION.
        assertEquals(UsbHelperClient.USB_CONNECT_NOPERMISSION, results.get(0));

        // A second attempt after the refusal must ask again and, once granted, report the
        // endpoints.
        client.connectDevice(device, listener);
        answerPermission(app, device, true);
        assertEquals(2, results.size());
        List<?> endpoints = (List<?>) results.get(1);
        // Endpoint 0 must face in and endpoint 1 out, the order the other tests rely on.
        assertEquals(UsbConstants.USB_DIR_IN, ((UsbEndpoint) endpoints.get(0)).getDirection());
        assertEquals(UsbConstants.USB_DIR_OUT, ((UsbEndpoint) endpoints.get(1)).getDirection());
        assertTrue(client.isConnected());
        // Once connected, the overload without a connection argument sends all 64 bytes.
        assertEquals(64, client.sendMessage((UsbEndpoint) endpoints.get(1), new byte[64], 100));
    }
}
