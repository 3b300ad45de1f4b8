// Stand-in for the serial lines behind cd.serialport.Serialport (native library "cp"). They are the
// lines of ShadowSerialApi, which keeps them and resets them between tests: a loopback plug, or the
// device that stand-in puts on that path.
package standin;

import cd.serialport.Serialport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Serialport.class)
public class ShadowSerialport {

    @Implementation
    protected int open_serialport(String hardware, int baudrate, int mode) {
        return hardware == null || hardware.isEmpty() ? -1 : ShadowSerialApi.open(hardware, baudrate);
    }

    @Implementation
    protected void write_serialport(int fd, byte[] data, int count) {
        ShadowSerialApi.write(fd, data, 0, count);
    }

    @Implementation
    protected int read_serialport(int fd, byte[] data, int count, int msTimeout) {
        return ShadowSerialApi.read(fd, data, 0, count);
    }

    @Implementation
    protected void flush(int fd) {
        ShadowSerialApi.flush(fd);
    }

    @Implementation
    protected void close_serialport(int fd) {
        ShadowSerialApi.close(fd);
    }
}
