// Stand-in for the native bulk transfers of cd.usbhelper.UsbHelperClient (native library "cp"): like
// the Java overloads beside them, a bulk transfer on the connection and endpoint they are given.
package standin;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import cd.usbhelper.UsbHelperClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UsbHelperClient.class)
public class ShadowUsbHelperClient {

    @Implementation
    protected int sendMessage(UsbDeviceConnection deviceConnection, UsbEndpoint mUsbEpOut, byte[] data, int timeout) {
        return transfer(deviceConnection, mUsbEpOut, data, timeout);
    }

    @Implementation
    protected int readMessage(UsbDeviceConnection deviceConnection, UsbEndpoint mUsbEpIn, byte[] data, int timeout) {
        return transfer(deviceConnection, mUsbEpIn, data, timeout);
    }

    private static int transfer(UsbDeviceConnection connection, UsbEndpoint endpoint, byte[] data, int timeout) {
        if (connection == null) {
            return UsbHelperClient.USB_NOT_CONNECT;
        }
        return connection.bulkTransfer(endpoint, data, data.length, timeout);
    }
}
