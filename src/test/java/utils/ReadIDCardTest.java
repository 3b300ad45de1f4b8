/*
 * Feeds ID card records built by IdCardRecordTest through ShadowSerialApi to three readers: the
 * ReadIDCard singleton, IdCardReader and ReaderSerialPort.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.dev.idcard.IDCard;
import com.dev.idcard.IdCardReader;
import com.dev.idcard.IdCardRecordTest;
import com.pritator.tsb.costom.serial.ReaderSerialPort;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ShadowSerialApi;

@RunWith(RobolectricTestRunner.class)
public class ReadIDCardTest {

    @Test
    public void readsCardOnReader() throws Exception {
        ShadowSerialApi.putIdCard(IdCardRecordTest.idCardRecord("张三", "1", "01", "110101199001011234"));
        ReadIDCard reader = ReadIDCard.getInstance();
        assertTrue(reader.checkIDCard());
        assertEquals("张三", reader.getName().trim());
        assertEquals("男", reader.getSex());
        assertEquals("汉", reader.getNationName(reader.getNation()));
        assertEquals("110101199001011234", reader.getID());
        Bitmap photo = reader.getPhotograph(RuntimeEnvironment.getApplication());
        // The photo comes back as a 102 x 126 bitmap built from the 1024 photo bytes.
        assertEquals(102, photo.getWidth());
        assertEquals(126, photo.getHeight());

        ShadowSerialApi.putIdCard(null);
        // With no card, checkIDCard fails and the text fields read as empty strings, not the
        // earlier card's values.
        assertFalse(reader.checkIDCard());
        assertEquals("", reader.getName());
        assertEquals("", reader.getID());
        assertNull(reader.getPhotograph(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void tellsResidenceCardsByTypeByte() {
        byte[] record = IdCardRecordTest.idCardRecord("JOHN SMITH", "1", "US", "USA110019900101");
        IdCardRecordTest.put(record, 158, 30, "史密斯");
        // Setting byte 248 to 'I' makes IdCardReader decode the record with a Chinese name at
        // offset 158, which the ID card layout lacks.
        record[248] = 'I';
        ShadowSerialApi.putIdCard(record);
        IdCardReader reader = new IdCardReader();
        // getIDCard gives null until the reader is opened.
        assertNull(reader.getIDCard());
        assertTrue(reader.open());
        IDCard card = reader.getIDCard();
        assertEquals("史密斯", card.getChineseName().trim());
        assertEquals((byte) 0x90, card.SW3);
    }

    @Test
    public void readingAgainClosesTheEarlierReader() {
        ReaderSerialPort port = new ReaderSerialPort();
        port.getIDCard();
        port.getIDCard();
        // A second getIDCard still leaves one line open, so the earlier one was closed first;
        // close then frees it.
        assertEquals(1, ShadowSerialApi.openLines());
        port.close();
        assertEquals(0, ShadowSerialApi.openLines());
    }
}
