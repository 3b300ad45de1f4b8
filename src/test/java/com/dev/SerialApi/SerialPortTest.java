/*
 * Checks SerialPort on a loopback line, where written bytes come back on read, and checks that a
 * closed port drops writes and reads nothing.
 */
package com.dev.SerialApi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SerialPortTest {

    @Test
    public void writesAndReadsBackOnLoopbackLine() {
        SerialPort port = new SerialPort();
        assertTrue(port.open("/dev/ttyS3", 9600));
        byte[] data = {1, 2, 3, 4, 5};
        // Writes data[1..3], so {2, 3, 4} come back: two bytes from read, then one from readBlock
        // at index 2.
        port.write(data, 1, 3);
        byte[] buf = new byte[8];
        assertEquals(2, port.read(buf, 0, 2));
        assertEquals(1, port.readBlock(buf, 2, 8, 100));
        assertArrayEquals(new byte[] {2, 3, 4}, Arrays.copyOf(buf, 3));
        port.write(data, 0, 5);
        port.flush();
        // The test expects flush to discard the five bytes just written, so nothing is read.
        assertEquals(0, port.readUntilNoReply(buf, 0, 8, 100, 10));
        port.close();
        port.write(data, 0, 5);
        assertEquals(0, port.read(buf, 0, 8));
    }
}
