/*
 * Static JNI bindings from the native library "cp": open by name to get an int handle, close it,
 * and read or write byte ranges with a timeout.
 */
package com.draronex;

public class XDisk {
    static {
        System.loadLibrary("cp");
    }

    public static native int XDiskOpen(String name);
    public static native int XDiskClose(int handle);
    public static native boolean XDiskRead(int handle, byte[] data, int offset, int len, int timeout);
    public static native boolean XDiskWrite(int handle, byte[] data, int offset, int len, int timeout);
}
