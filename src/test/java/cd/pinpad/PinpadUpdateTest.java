/*
 * Checks firmware updates on K860 (PinpadDev.update) and S160. Each update opens the device, then
 * reads a generated file and sends it in frames. Progress goes to an IResultListener as "process
 * total current" strings, ending with "success" or "error n". For K860, the file's last 4 bytes
 * and the data length travel in a handshake, and only the bytes before those 4 go into 1024-byte
 * frames. S160 sends the whole file in 4096-byte frames, each led by a mode byte.
 */
package cd.pinpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShadowK860;
import standin.ShadowS160;

@RunWith(RobolectricTestRunner.class)
public class PinpadUpdateTest {

    /** Records what the update reports, as "process t c", "success" or "error n". */
    static class Events implements Pinpad.IResultListener {
        /**
         * Events are kept in arrival order, so each test compares the whole sequence.
         */
        final List<String> events = new ArrayList<>();

        public void onError(int recode) {
            events.add("error " + recode);
        }

        public void success() {
            events.add("success");
        }

        public void process(int total, int current) {
            events.add("process " + total + " " + current);
        }
    }

    static File file(int length) throws Exception {
        // Byte i is the low 8 bits of 7 * i; for example, byte 40 is 280 - 256 = 24. Because 7 is
        // odd, each period of 256 bytes holds every value once.
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (i * 7);
        }
        File f = File.createTempFile("firmware", ".bin");
        f.deleteOnExit();
        Files.write(f.toPath(), data);
        return f;
    }

    @Test
    public void opensK860() {
        PinpadDev dev = new PinpadDev();
        int fd = dev.cp_pinpad_open("/dev/ttyS3", 115200);
        assertTrue(fd >= 0);
        byte[] rand = new byte[8];
        assertEquals(0, dev.cp_pinpad_getRand(fd, 8, rand));
        // An empty device path must yield a negative handle.
        assertTrue(dev.cp_pinpad_open("", 115200) < 0);
    }

    @Test
    public void updatesK860InFramesOf1024() throws Exception {
        PinpadDev dev = new PinpadDev();
        int fd = dev.cp_pinpad_open("/dev/ttyS3", 115200);
        // 2500 bytes split into 2496 data bytes and a 4-byte tail; 2496 / 1024 rounds up to 3
        // frames.
        File f = file(2500);
        byte[] content = Files.readAllBytes(f.toPath());
        Events listener = new Events();
        dev.update(fd, f, listener);

        // "process 0 0" comes before the first frame, then one "process 3 i" for each frame.
        assertEquals(Arrays.asList("process 0 0", "process 3 1", "process 3 2", "process 3 3", "success"),
                listener.events);
        byte[] handshake = ShadowK860.handshakes.get(0);
        assertArrayEquals(Arrays.copyOfRange(content, 2496, 2500), Arrays.copyOf(handshake, 4));
        // Bytes 4 to 7 hold the data length big-endian: 0x09C0 = 2496.
        assertArrayEquals(new byte[] {0, 0, 0x09, (byte) 0xC0}, Arrays.copyOfRange(handshake, 4, 8));
        assertEquals(3, ShadowK860.frames.size());
        // Only the last frame carries mode 1.
        int[] modes = {0, 0, 1};
        for (int i = 0; i < 3; i++) {
            ShadowK860.Frame frame = ShadowK860.frames.get(i);
            assertEquals(modes[i], frame.mode);
            // The frame address is read big-endian and must be 1024 * i.
            int address = (frame.address[0] & 0xFF) << 24 | (frame.address[1] & 0xFF) << 16
                    | (frame.address[2] & 0xFF) << 8 | (frame.address[3] & 0xFF);
            assertEquals(1024 * i, address);
            // The last frame runs from 2048 up to 2496, 448 bytes. Math.min keeps the tail out.
            assertArrayEquals(Arrays.copyOfRange(content, address, Math.min(address + 1024, 2496)), frame.data);
        }
    }

    @Test
    public void lastK860FrameCarriesEveryDataByte() throws Exception {
        PinpadDev dev = new PinpadDev();
        int fd = dev.cp_pinpad_open("/dev/ttyS3", 115200);
        // 1023 data bytes and the 4-byte key index: one read fills the whole 1024-byte buffer
        File f = file(1027);
        Events listener = new Events();
        dev.update(fd, f, listener);
        assertEquals(Arrays.asList("process 0 0", "process 1 1", "success"), listener.events);
        // The single frame must hold all 1023 data bytes, with nothing cut off.
        assertArrayEquals(Arrays.copyOf(Files.readAllBytes(f.toPath()), 1023), ShadowK860.frames.get(0).data);
    }

    @Test
    public void refusedHandshakeEndsInError() throws Exception {
        // With the root key refused, every handshake fails.
        ShadowK860.setRootKey(false);
        PinpadDev dev = new PinpadDev();
        int fd = dev.cp_pinpad_open("/dev/ttyS3", 115200);
        Events listener = new Events();
        dev.update(fd, file(100), listener);
        // Three handshake attempts each report "process 0 0", then the update gives up with error
        // -2 and sends no frames.
        assertEquals(Arrays.asList("process 0 0", "process 0 0", "process 0 0", "error -2"), listener.events);
        assertEquals(3, ShadowK860.handshakes.size());
        assertEquals(0, ShadowK860.frames.size());
    }

    @Test
    public void updatesS160InFramesOf4096() throws Exception {
        S160 pinpad = new S160();
        int fd = pinpad.open_device("/dev/ttyS4", 115200);
        // 9000 bytes give frames of 4096, 4096 and 808 bytes. No tail is split off.
        File f = file(9000);
        byte[] content = Files.readAllBytes(f.toPath());
        Events listener = new Events();
        pinpad.update(fd, f, listener);
        assertEquals(Arrays.asList("process 0 0", "process 3 1", "process 3 2", "process 3 3", "success"),
                listener.events);
        assertEquals(3, ShadowS160.frames.size());
        // Every frame except the last leads with 0x17; the last leads with 0x03.
        int[] modes = {0x17, 0x17, 0x03};
        for (int i = 0; i < 3; i++) {
            byte[] frame = ShadowS160.frames.get(i);
            assertEquals(modes[i], frame[0]);
            assertArrayEquals(Arrays.copyOfRange(content, 4096 * i, Math.min(4096 * (i + 1), 9000)),
                    Arrays.copyOfRange(frame, 1, frame.length));
        }
    }
}
