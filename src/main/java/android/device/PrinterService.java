/*
 * Wraps native serial-printer routines from library cp. Each instance method passes its arguments
 * unchanged to a static native method and returns that method's result. The class keeps no
 * Java-side state, so separate instances reach the same native routines.
 */
package android.device;

import android.os.RemoteException;

public class PrinterService {
    private static final String TAG = "PrinterService";

    public static native int native_open_serial();

    public static native int native_printer_write(int[] sndData, int sndLen);

    public static native int[] native_printer_read();

    public static native int[] native_printer_recv(int[] retVal, int length);

    public static native void native_close_serial();
    
    public PrinterService() {
    	super();
    }

    public int open_serial() throws RemoteException {
        return native_open_serial();
    }

    public int printer_write(int[] sndData, int sndLen) throws RemoteException {
        return native_printer_write(sndData, sndLen);
    }

    public int[] printer_read() throws RemoteException {
        return native_printer_read();
    }

    public int[] printer_recv(int[] retVal, int length) throws RemoteException {
        return native_printer_recv(retVal, length);
    }

    public void close_serial() throws RemoteException {
        native_close_serial();
    }

    static {
        // Runs when the class initializes, so the library is loaded before any native method here
        // can be called.
        System.loadLibrary("cp");
    }
}
