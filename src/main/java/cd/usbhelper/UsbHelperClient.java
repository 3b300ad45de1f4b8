/*
 * Opens a USB device for bulk transfers and asks the user for permission when the app lacks it.
 * connectDevice stores the device, interface and listener in fields. With permission it calls
 * connect at once; otherwise it registers a one-shot receiver for the permission broadcast, which
 * calls connect on grant or reports USB_CONNECT_NOPERMISSION on refusal. connect opens the device,
 * claims the interface and hands the listener the connection and its endpoints. The Java send and
 * read methods then run bulk transfers over the stored connection, and disConnectDevice closes it
 * and drops any pending receiver.
 */
package cd.usbhelper;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UsbHelperClient {

	private final static String TAG = "cd";
	
	/**
	 * Result codes: 0 means success and the negative values mark failures, which are passed to
	 * onError or returned by the transfer methods.
	 */
	public final static int USB_OPERATE_OK = 0;
	public final static int USB_CONNECT_FAILED = -401;
	public final static int USB_CONNECT_NOPERMISSION = -402;
	public final static int USB_NOT_CONNECT = -403;
	public final static int USB_READ_TIMEOUT = -404;
	
	private Context mContext;
	private UsbManager manager;
	private HashMap<String, UsbDevice> deviceList;
	private UsbDeviceConnection mDeviceConnection;
	private UsbReceiver mUsbReceiver;
	private UsbInterface mUsbInterface;
	private UsbDevice mUsbDevice;
	private IUsbhelperListener mListener;

	public static final String ACTION_DEVICE_PERMISSION = "cd.usb.USB_PERMISSION"; 
	static{
		System.loadLibrary("cp");
	}
	
	public UsbHelperClient(Context context) {
		mContext = context.getApplicationContext();
		manager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
	}

	public  HashMap<String, UsbDevice> getDeviceList() {
		deviceList = manager.getDeviceList();
		return deviceList;
	}

	public UsbInterface getUsbInterface(UsbDevice usbDevice, int index) {
		return usbDevice.getInterface(index);
	}

	public void disConnectDevice() {
		if (mDeviceConnection != null) {
			mDeviceConnection.close();
			mDeviceConnection = null;
		}
		if (mUsbReceiver != null) {
			mContext.unregisterReceiver(mUsbReceiver);
			mUsbReceiver = null;
		}
	}
	
	public void connectDevice(UsbDevice usbDevice, IUsbhelperListener listener){
		// Uses the device's first interface.
		connectDevice(usbDevice, usbDevice.getInterface(0), listener);
	}

	public void connectDevice(UsbDevice usbDevice, UsbInterface usbInterface, IUsbhelperListener listener) {
		mUsbDevice = usbDevice;
		mUsbInterface = usbInterface;
		mListener = listener;
		if (mUsbInterface != null) {
			if (manager.hasPermission(mUsbDevice)) {
				connect();
			} else {
				requestUsbOperationPermission();
			}
		} else {
			Log.d("TAG", "没有找到设备接口！");
			mListener.onError(USB_CONNECT_FAILED);
		}
	}

	private void requestUsbOperationPermission() {
		PendingIntent permissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_DEVICE_PERMISSION),
				0);
		IntentFilter permissionFilter = new IntentFilter(ACTION_DEVICE_PERMISSION);
		// A receiver left from an earlier request is removed first, so only one is registered at a
		// time.
		if (mUsbReceiver != null)
			mContext.unregisterReceiver(mUsbReceiver);
		mUsbReceiver = new UsbReceiver();
		mContext.registerReceiver(mUsbReceiver, permissionFilter);
		manager.requestPermission(mUsbDevice, permissionIntent);
	}

	private void connect() {
		// Any earlier connection is closed first, so reconnecting does not keep a second handle
		// open.
		if (mDeviceConnection != null)
			mDeviceConnection.close();
		mDeviceConnection = manager.openDevice(mUsbDevice);
		if (mDeviceConnection == null) {
			mListener.onError(USB_CONNECT_FAILED); 
			return; 
		} 
		// The true argument forces the claim by detaching a kernel driver bound to the interface.
		// On failure the connection is closed and the field cleared, so isConnected reports false.
		if (mDeviceConnection.claimInterface(mUsbInterface, true)) {
			int epCount = mUsbInterface.getEndpointCount();
			List<UsbEndpoint> listUsbEp = new ArrayList<UsbEndpoint>();
			for (int i = 0; i < epCount; i++) {
				listUsbEp.add(mUsbInterface.getEndpoint(i));
			}
			mListener.onSuccess(mDeviceConnection, listUsbEp);
		} else {
			mDeviceConnection.close();
			mDeviceConnection = null;
			mListener.onError(USB_CONNECT_FAILED);
		}
	}

	public boolean isConnected() {
		if(mDeviceConnection == null){
			return false;
		}else{
			// The connection counts as connected only while it reports a descriptor of zero or
			// more.
			return mDeviceConnection.getFileDescriptor()>=0;
		}
	}

	private class UsbReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {   
		    String action = intent.getAction();   
		    if (ACTION_DEVICE_PERMISSION.equals(action)) {  
		        synchronized (this) {   
		            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);   
		            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {   
		                if(device != null){   
		                	Log.d(TAG, "device != null");
		      	    	 	connect();
		                }   
		            }   
		            else {   
		            	mListener.onError(USB_CONNECT_NOPERMISSION);
		            } 
		        }   
		        // The receiver unregisters itself after any permission answer, so each request
		        // gets exactly one handling.
		        mContext.unregisterReceiver(mUsbReceiver); 
		        mUsbReceiver = null;  
		    }   
		}  
	}
	
	/**
	 * Native overloads take the connection explicitly instead of using the stored one.
	 */
	public native int sendMessage(UsbDeviceConnection deviceConnection, UsbEndpoint mUsbEpOut, byte[] data, int timeout);
	
	public native int readMessage(UsbDeviceConnection deviceConnection, UsbEndpoint mUsbEpIn, byte[] data, int timeout);
	
	public int sendMessage(UsbEndpoint usbEpOut, byte[] send_cmd, int timeout) {
		if (mDeviceConnection == null){
			return USB_NOT_CONNECT;
		}
		// Sends the whole array and returns the byte count transferred or a negative value on
		// failure; it returns USB_NOT_CONNECT if no connection is open.
		return mDeviceConnection.bulkTransfer(usbEpOut, send_cmd, send_cmd.length, timeout);
	}
	
	public int readMessage(UsbEndpoint usbEpIn, byte[] response_cmd, int timeout) {
		if (mDeviceConnection == null){
			return USB_NOT_CONNECT;
		}
		// Reads up to the array's length into it and returns the number of bytes read, or a
		// negative value on failure or timeout.
		return mDeviceConnection.bulkTransfer(usbEpIn, response_cmd, response_cmd.length, timeout);		
	}
}
