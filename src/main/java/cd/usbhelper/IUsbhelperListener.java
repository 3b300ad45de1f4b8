/*
 * Callback for UsbHelperClient connections: onSuccess receives the open connection and the claimed
 * interface's endpoints, and failures arrive through onError.
 */
package cd.usbhelper;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import cd.listener.IErrorListener;

import java.util.List;

public interface IUsbhelperListener extends IErrorListener{

	void onSuccess(UsbDeviceConnection deviceConnection, List<UsbEndpoint> listUsbEp);

}
