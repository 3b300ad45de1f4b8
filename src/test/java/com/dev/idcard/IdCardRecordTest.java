/*
 * Builds raw 1280-byte card records, 256 text bytes then 1024 photo bytes, and checks how
 * UsbReadIDCard.decordByte splits them into IDCard fields. The first argument picks the record
 * type: 0 for an ID card, 1 for a permanent residence card, 2 for a residence permit; -1 gives
 * null. It also checks IDCard's nation code lookup. The public put and idCardRecord helpers are
 * reused by ReadIDCardTest to feed readers.
 */
package com.dev.idcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ralvovia.usbreader.usbidcard.UsbReadIDCard;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class IdCardRecordTest {

    /** Writes s, space-padded to len bytes, as UTF-16LE at off. */
    public static void put(byte[] record, int off, int len, String s) {
        StringBuilder padded = new StringBuilder(s);
        // UTF-16LE takes two bytes per character here, so len bytes hold len / 2 characters; a
        // 2-character name in a 30-byte field gets 13 spaces.
        while (padded.length() < len / 2) {
            padded.append(' ');
        }
        byte[] b = padded.toString().getBytes(StandardCharsets.UTF_16LE);
        // Exactly len bytes are copied, so a string longer than len / 2 characters is cut to fit
        // the field.
        System.arraycopy(b, 0, record, off, len);
    }

    /** An ID card's 256 text bytes and 1024 photo bytes (photo byte i is i & 0xFF). */
    public static byte[] idCardRecord(String name, String sex, String nation, String idNo) {
        byte[] record = new byte[1280];
        // These offsets are the type 0 layout: name 0..30, sex 30..32, nation 32..36, birthday
        // 36..52, address 52..122, number 122..158, issuing office 158..188, validity 188..220.
        put(record, 0, 30, name);
        put(record, 30, 2, sex);
        put(record, 32, 4, nation);
        put(record, 36, 16, "19900101");
        put(record, 52, 70, "北京市东城区");
        put(record, 122, 36, idNo);
        put(record, 158, 30, "东城分局");
        put(record, 188, 16, "20200101");
        put(record, 204, 16, "20400101");
        for (int i = 0; i < 1024; i++) {
            record[256 + i] = (byte) i;
        }
        return record;
    }

    @Test
    public void decodesIdCardRecord() throws Exception {
        byte[] record = idCardRecord("张三", "1", "01", "110101199001011234");
        IDCard card = UsbReadIDCard.decordByte(0, record);
        assertEquals("张三", card.getName().trim());
        // Sex code "1" decodes to 男 and "2" to 女; padded fields such as name and address keep
        // their trailing spaces, hence the trim.
        assertEquals("男", card.getSex());
        assertEquals("01", card.getNation());
        assertEquals("19900101", card.getBirthday());
        assertEquals("北京市东城区", card.getAddress().trim());
        assertEquals("110101199001011234", card.getIDCardNo());
        assertEquals("东城分局", card.getGrantDept().trim());
        assertEquals("20200101", card.getUserLifeBegin());
        assertEquals("20400101", card.getUserLifeEnd());
        assertEquals(Arrays.toString(Arrays.copyOfRange(record, 256, 1280)), Arrays.toString(card.getWlt()));
        assertEquals("女", UsbReadIDCard.decordByte(0, idCardRecord("李四", "2", "01", "1")).getSex());
        assertNull(UsbReadIDCard.decordByte(-1, record));
    }

    @Test
    public void decodesPermanentResidenceRecord() throws Exception {
        byte[] record = new byte[1280];
        put(record, 0, 120, "JOHN SMITH");
        put(record, 120, 2, "1");
        put(record, 122, 30, "USA110019900101");
        put(record, 152, 6, "USA");
        put(record, 158, 30, "史密斯");
        put(record, 188, 16, "20200101");
        put(record, 204, 16, "20300101");
        put(record, 220, 16, "19900101");
        put(record, 236, 4, "01");
        put(record, 240, 8, "1100");
        // Type 1 has its own layout: a 120-byte name, the number at 122, nation at 152, Chinese
        // name at 158, and version and agency number at 236 and 240. It sets no address.
        IDCard card = UsbReadIDCard.decordByte(1, record);
        assertEquals("JOHN SMITH", card.getName().trim());
        assertEquals("男", card.getSex());
        assertEquals("USA110019900101", card.getIDCardNo());
        assertEquals("USA", card.getNation());
        assertEquals("史密斯", card.getChineseName().trim());
        assertEquals("19900101", card.getBirthday());
        assertEquals("20300101", card.getUserLifeEnd());
        assertEquals("01", card.getIdcardVersion());
        assertEquals("1100", card.getApplicationAgencyNo());
        assertNull(card.getAddress());
    }

    @Test
    public void decodesResidencePermitRecord() throws Exception {
        byte[] record = idCardRecord("陈大文", "1", "01", "810000199001011234");
        // Type 2 reads the ID card layout plus a pass number at 220 and an issue count at 238.
        put(record, 220, 18, "H12345678");
        put(record, 238, 4, "02");
        IDCard card = UsbReadIDCard.decordByte(2, record);
        assertEquals("H12345678", card.getPassno());
        assertEquals("02", card.getSignissuecount());
        assertEquals("810000199001011234", card.getIDCardNo());
    }

    @Test
    public void namesNations() throws Exception {
        IDCard card = new IDCard();
        assertEquals("汉", card.getNationName("01"));
        assertEquals("基诺", card.getNationName("56"));
        assertEquals("德昂", card.getNationName("46"));
        assertEquals("其他", card.getNationName("97"));
        assertEquals("外国血统", card.getNationName("98"));
        // Code 57 has no name and gives the error text. getNation then reads that text too, and
        // still does after the blank code, which gives an empty name; a non-numeric code throws.
        assertEquals("编码错", card.getNationName("57"));
        assertEquals("编码错", card.getNation());
        assertEquals("", card.getNationName("  "));
        assertEquals("编码错", card.getNation());
        try {
            card.getNationName("x1");
            fail();
        } catch (UnsupportedEncodingException expected) {
        }
    }
}
