/*
 * Opens fingerprint devices through FpDevFactory on shadowed hardware, where ShadowFPC1020 and
 * ShadowFingerprintSensor decide which device is attached and hold the finger on the sensor. The
 * factory answers through IFpDevListener, and the open helper collects that callback in results.
 * Tests then enrol, match, read images and delete users through the FpInterface that was returned.
 */
package com.draronex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ShadowFPC1020;
import standin.ShadowFingerprintSensor;

@RunWith(RobolectricTestRunner.class)
public class FpDevFactoryTest {
    /**
     * JUnit makes a new instance for each test, so results starts empty and holds only that test's
     * single callback.
     */
    private final List<Object> results = new ArrayList<>();

    private FpInterface open() {
        new FpDevFactory(RuntimeEnvironment.getApplication()).openDevice(new IFpDevListener() {
            public void onSuccess(FpInterface fpDev) {
                results.add(fpDev);
            }

            public void onError(int errno) {
                results.add(errno);
            }
        });
        assertEquals(1, results.size());
        // Gives null when the callback was onError, leaving the error number in results for the
        // caller.
        return results.get(0) instanceof FpInterface ? (FpInterface) results.get(0) : null;
    }

    private static byte[] image(int seed) {
        byte[] image = new byte[ShadowFingerprintSensor.IMAGE_SIZE];
        for (int i = 0; i < image.length; i++) {
            // One byte per pixel; seeds 3 and 5 give different images, which matchUserId must tell
            // apart.
            image[i] = (byte) (i * seed + i / 192);
        }
        return image;
    }

    @Test
    public void opensFpc1020First() {
        // With both devices attached, the factory is expected to return the FPC1020 one.
        ShadowFPC1020.attach(true);
        ShadowFingerprintSensor.attach(RuntimeEnvironment.getApplication(), true);
        FpInterface dev = open();
        assertTrue(dev instanceof FPC1020);
        ShadowFPC1020.putFinger(new byte[] {1, 2, 3, 4});
        assertEquals(0, dev.addUser((short) 3, (byte) 1, (byte) 1));
        assertEquals(3, dev.matchUserId());
    }

    @Test
    public void enrolsMatchesAndDeletesOnUsbSensor() {
        ShadowFingerprintSensor.attach(RuntimeEnvironment.getApplication(), true);
        FpInterface dev = open();
        assertTrue(dev instanceof SN_WS01);
        assertTrue(dev.isOpen());
        byte[] finger = image(3);
        ShadowFingerprintSensor.putFinger(finger);
        assertEquals(0, dev.addUser((short) 7, (byte) 1, (byte) 1));
        assertEquals(7, dev.matchUserId());
        assertEquals(1, ((SN_WS01) dev).getAddedUserNum());
        assertEquals(100, ((SN_WS01) dev).getUserTotal());

        Bitmap bitmap = dev.getImage(false);
        assertEquals(192, bitmap.getWidth());
        assertEquals(192, bitmap.getHeight());
        for (int i : new int[] {0, 1, 500, 36863}) {
            int grey = finger[i] & 0xFF;
            // Raw byte i lands at column i % 192, row i / 192, as a grey with equal red, green and
            // blue.
            assertEquals(Color.rgb(grey, grey, grey), bitmap.getPixel(i % 192, i / 192));
        }
        int last = ~finger[36863] & 0xFF;
        // The inverted image starts with the complement of the last raw byte, so it is also
        // expected in reverse order.
        assertEquals(Color.rgb(last, last, last), dev.getImage(true).getPixel(0, 0));

        ShadowFingerprintSensor.putFinger(image(5));
        assertEquals(-1, dev.matchUserId());
        ShadowFingerprintSensor.putFinger(finger);
        assertEquals(0, dev.delUser((short) 7));
        assertEquals(-1, dev.matchUserId());
        assertEquals(0, ((SN_WS01) dev).getAddedUserNum());
        dev.closeDevice();
        assertTrue(!dev.isOpen());
    }

    @Test
    public void failsWithoutFingerOrDevice() {
        ShadowFingerprintSensor.attach(RuntimeEnvironment.getApplication(), true);
        FpInterface dev = open();
        // With no finger on the sensor, enrolling, matching and reading an image all fail.
        assertEquals(-1, dev.addUser((short) 1, (byte) 1, (byte) 1));
        assertEquals(-1, dev.matchUserId());
        assertNull(dev.getImage(false));
        assertEquals(-1, dev.addUser((short) 101, (byte) 1, (byte) 1));
    }

    @Test
    public void reportsNoDevice() {
        assertNull(open());
        assertEquals(-1, results.get(0));
    }
}
