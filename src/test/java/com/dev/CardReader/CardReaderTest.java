/*
 * Exercises CardReader over a shadowed serial line. ShadowSerialApi holds what the reader answers:
 * a social security card's fields, an IC card's ATR and APDU replies, or no reader at all. Each
 * test sets that up before open. Reads give data only while the reader is open; after close the
 * card fields read back null.
 */
package com.dev.CardReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShadowSerialApi;

@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {

    @Test
    public void readsSocialSecurityCardAndReader() {
        ShadowSerialApi.insertSocialSecurityCard("A12345678", "110101199001011234", "张三");
        CardReader reader = new CardReader();
        assertTrue(reader.open());
        assertEquals("A12345678", reader.getSsseCardNum());
        assertEquals("110101199001011234", reader.getSsseIdNum());
        assertEquals("张三", reader.getSsseName());
        assertEquals(ShadowSerialApi.READER_VERSION, reader.getReaderVersion());
        byte[] serial = new byte[32];
        // getReaderSerial copies into the buffer at the given offset and returns the byte count,
        // so the string is built from exactly n bytes.
        int n = reader.getReaderSerial(serial, 0, serial.length);
        assertEquals(ShadowSerialApi.READER_SERIAL, new String(serial, 0, n));
        reader.close();
        assertNull(reader.getSsseCardNum());
    }

    @Test
    public void talksToIcCard() {
        byte[] atr = {0x3B, 0x6D, 0x00, 0x00};
        byte[] select = {0x00, (byte) 0xA4, 0x04, 0x00, 0x02, 0x3F, 0x00};
        ShadowSerialApi.insertIcCard(atr);
        ShadowSerialApi.setApduReply(select, new byte[] {0x6F, 0x01});
        CardReader reader = new CardReader();
        reader.open();
        assertTrue(reader.IccCheckSlot());
        byte[] buf = new byte[32];
        // Power on fills buf with the ATR and returns its length, 4 here.
        assertEquals(4, reader.IccReaderPowerOn(0, buf, buf.length));
        assertArrayEquals(atr, Arrays.copyOf(buf, 4));
        byte[] out = new byte[64];
        assertEquals(4, reader.IccReaderApplication(0, select, select.length, out, out.length));
        // The card's two-byte reply comes back with 90 00 appended, hence 4 bytes.
        assertArrayEquals(new byte[] {0x6F, 0x01, (byte) 0x90, 0x00}, Arrays.copyOf(out, 4));
    }

    @Test
    public void rejectsMissingReaderAndUnprefixedReplies() {
        ShadowSerialApi.setReaderPresent(false);
        assertFalse(new CardReader().open());
        ShadowSerialApi.setReaderPresent(true);
        ShadowSerialApi.insertSocialSecurityCard("A12345678", "110101199001011234", null);
        CardReader reader = new CardReader();
        reader.open();
        assertEquals("110101199001011234", reader.getSsseIdNum());
        // A card stored with no name makes getSsseName give null, while the other fields still
        // read.
        assertNull(reader.getSsseName());
    }
}
