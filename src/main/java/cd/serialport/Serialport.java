/*
 * Loads the native library cp and exposes its serial-port calls, which take the int descriptor
 * that open_serialport returns.
 */
package cd.serialport;

public class Serialport {
	static {
		System.loadLibrary("cp");
	}

	public native void flush(int fd);

	public native int open_serialport(String hardware, int baudrate, int mode);

	public native void close_serialport(int fd);

	public native int read_serialport(int fd, byte[] data, int count, int msTimeout);

	public native void write_serialport(int fd, byte[] data, int count);
}
