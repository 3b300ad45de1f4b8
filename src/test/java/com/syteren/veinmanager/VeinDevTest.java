/*
 * Checks VeinDev against ShadowVeinApi, which holds whether a device is attached and which vein is
 * on its sensor. Enrolment, feature reading and verification return 0 on success.
 */
package com.syteren.veinmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShadowVeinApi;

@RunWith(RobolectricTestRunner.class)
public class VeinDevTest {
    private static final byte[] VEIN = {10, 20, 30, 40, 50, 60};

    @Test
    public void enrolsReadsAndVerifies() {
        ShadowVeinApi.attach(true);
        ShadowVeinApi.putVein(VEIN);
        VeinDev dev = new VeinDev();
        assertTrue(dev.open());
        assertEquals(0, dev.beginEnroll());
        byte[] echo = new byte[2];
        assertEquals(0, dev.getEnrollReply(echo));
        // With a vein present, the enrol reply reads {1, 0}.
        assertArrayEquals(new byte[] {1, 0}, echo);
        byte[] template = new byte[64];
        int len = dev.getFeature(template);
        assertEquals(VEIN.length, len);
        assertArrayEquals(VEIN, Arrays.copyOf(template, len));
        // Verifying the template just read against the same vein gives 0; against a different vein
        // it gives 1.
        assertEquals(0, dev.verifyFeature(template, len));
        ShadowVeinApi.putVein(new byte[] {1, 2, 3});
        assertEquals(1, dev.verifyFeature(template, len));
    }

    @Test
    public void failsWithoutVeinOrAfterClose() {
        ShadowVeinApi.attach(true);
        VeinDev dev = new VeinDev();
        assertTrue(dev.open());
        assertEquals(1, dev.beginEnroll());
        // With no vein, beginEnroll gives 1 and the reply gives 18. After close every call gives
        // 15 except verifyFeature, which gives 1, and the device does not open again.
        assertEquals(18, dev.getEnrollReply(new byte[2]));
        assertTrue(dev.close());
        assertEquals(15, dev.beginEnroll());
        assertEquals(15, dev.getEnrollReply(new byte[2]));
        assertEquals(15, dev.getFeature(new byte[64]));
        assertEquals(1, dev.verifyFeature(VEIN, VEIN.length));
        assertFalse(dev.open());
        ShadowVeinApi.attach(false);
        assertFalse(new VeinDev().open());
    }
}
