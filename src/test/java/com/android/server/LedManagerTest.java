/*
 * Checks LedManager against a shadowed native LED layer under Robolectric: after openLed each
 * indicator setter reports success and changes the light read back from ShadowLedNative, and after
 * closeLed the setters fail without touching any light.
 */
package com.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ShadowLedNative;

@RunWith(RobolectricTestRunner.class)
public class LedManagerTest {

    @Test
    public void switchesLightsWhileOpen() {
        LedManager leds = new LedManager(RuntimeEnvironment.getApplication());
        assertEquals(0, leds.openLed());
        assertTrue(leds.setIndicatorLed1Blue(1));
        assertEquals(1, ShadowLedNative.light("Led1Blue"));
        assertTrue(leds.setIndicatorSysLed(1));
        // Switching the full indicator off is expected to turn off both lights set just before.
        assertTrue(leds.setIndicatorFullLed(0));
        assertEquals(0, ShadowLedNative.light("Led1Blue"));
        assertEquals(0, ShadowLedNative.light("SysLed"));
        leds.closeLed();
        assertFalse(leds.setIndicatorLed2Red(1));
        assertEquals(0, ShadowLedNative.light("Led2Red"));
    }
}
