/*
 * Runs the G101 and K110 pinpads through the same sequence. A master key goes down in plain, then
 * a work key goes down encrypted under it. Sixteen bytes are encrypted and decrypted and checked
 * against PinpadDevTest's tdes. An amount is typed through each Shadow class's pinpad, then a card
 * is powered and sent an APDU. K110 adds signature capture.
 */
package cd.pinpad;

import static cd.pinpad.PinpadDevTest.ATR;
import static cd.pinpad.PinpadDevTest.MASTER;
import static cd.pinpad.PinpadDevTest.SELECT;
import static cd.pinpad.PinpadDevTest.WORK;
import static cd.pinpad.PinpadDevTest.tdes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShadowG101;
import standin.ShadowK110;

@RunWith(RobolectricTestRunner.class)
public class PinpadCommandSetTest {
    static final byte[] DATA = "ABCDEFGHabcdefgh".getBytes();
    /**
     * The card reply is the data set on the card (6F 01) followed by status 90 00, so the APDU
     * commands must return four bytes.
     */
    static final byte[] CARD_REPLY = {0x6F, 0x01, (byte) 0x90, 0x00};

    @Test
    public void g101KeysEncryptAmountAndApdu() throws Exception {
        G101 pinpad = new G101();
        int fd = pinpad.open_device("/dev/ttyS5", 9600);
        assertEquals(0, pinpad.cmd_down_mkey_fb(fd, (byte) 1, (byte) 1, (byte) 16, MASTER));
        byte[] sentWork = tdes(Cipher.ENCRYPT_MODE, MASTER, WORK);
        assertEquals(0, pinpad.cmd_down_wkey_cb(fd, (byte) 1, (byte) 1, (byte) 16, sentWork));
        byte[] encrypted = new byte[16];
        byte[] decrypted = new byte[16];
        // Sixteen bytes make two 8-byte blocks, and tdes uses ECB without padding, so the data
        // length must be a multiple of 8.
        assertEquals(0, pinpad.cmd_encrypt_fa(fd, (byte) 0, (byte) 16, DATA, encrypted));
        assertArrayEquals(tdes(Cipher.ENCRYPT_MODE, WORK, DATA), encrypted);
        assertEquals(0, pinpad.cmd_decrypt_ed(fd, (byte) 0, (byte) 16, encrypted, decrypted));
        assertArrayEquals(DATA, decrypted);

        ShadowG101.pinpad.typeAmount("1250");
        byte[] sum = new byte[4];
        // The sum buffer is exactly as long as the typed amount: four bytes for "1250".
        assertEquals(0, pinpad.cmd_input_amount_8d(fd, sum, 30));
        assertEquals("1250", new String(sum));

        ShadowG101.pinpad.card.insert(ATR);
        ShadowG101.pinpad.card.setApduReply(SELECT, new byte[] {0x6F, 0x01});
        byte[] atr = new byte[4];
        // The return value is the ATR length, 4, and the whole buffer must equal ATR.
        assertEquals(4, pinpad.cmd_fj_power_on(fd, (byte) 0, atr, 0));
        assertArrayEquals(ATR, atr);
        byte[] reply = new byte[4];
        assertEquals(4, pinpad.cmd_fj_apdu(fd, (byte) 0, SELECT, (byte) SELECT.length, reply));
        assertArrayEquals(CARD_REPLY, reply);
    }

    @Test
    public void k110KeysEncryptAmountApduAndSignature() throws Exception {
        K110 pinpad = new K110();
        int fd = pinpad.open_device("/dev/ttyS6", 9600);
        assertEquals(0, pinpad.cmd_down_mkey_fb(fd, (byte) 1, (byte) 2, (byte) 16, MASTER));
        byte[] sentWork = tdes(Cipher.ENCRYPT_MODE, MASTER, WORK);
        assertEquals(0, pinpad.cmd_down_wkey_cb(fd, (byte) 1, (byte) 2, (byte) 16, sentWork));
        byte[] encrypted = new byte[16];
        byte[] decrypted = new byte[16];
        assertEquals(0, pinpad.cmd_encrypt_fa(fd, (byte) 0, (byte) 16, DATA, encrypted));
        assertArrayEquals(tdes(Cipher.ENCRYPT_MODE, WORK, DATA), encrypted);
        assertEquals(0, pinpad.cmd_decrypt_ed(fd, (byte) 0, (byte) 16, encrypted, decrypted));
        assertArrayEquals(DATA, decrypted);

        ShadowK110.pinpad.typeAmount("99");
        // Two bytes match the two digits of "99".
        byte[] sum = new byte[2];
        assertEquals(0, pinpad.cmd_input_amount_8d(fd, sum, 30));
        assertEquals("99", new String(sum));

        ShadowK110.pinpad.card.insert(ATR);
        ShadowK110.pinpad.card.setApduReply(SELECT, new byte[] {0x6F, 0x01});
        byte[] reply = new byte[4];
        // K110 starts the card with cmd_fj_reset instead of a power-on. Only the returned length
        // of 4 is checked; the ATR buffer is thrown away.
        assertEquals(4, pinpad.cmd_fj_reset(fd, new byte[4]));
        assertEquals(4, pinpad.cmd_fj_apdu(fd, (byte) 0, SELECT, (byte) SELECT.length, reply));
        assertArrayEquals(CARD_REPLY, reply);

        byte[] drawn = {1, 2, 3, 4, 5};
        ShadowK110.pinpad.drawSignature(drawn);
        // Signature capture runs in order: cmd_sign_hands, then cmd_sign_start, then cmd_sign_end.
        assertEquals(0, pinpad.cmd_sign_hands(fd));
        byte[] picture = new byte[16];
        // The return value counts the picture bytes, 5. Only those first 5 of the 16-byte buffer
        // are compared with what was drawn.
        assertEquals(5, pinpad.cmd_sign_start(fd, (byte) 0, new byte[16], (byte) 2, picture));
        assertArrayEquals(drawn, Arrays.copyOf(picture, 5));
        assertEquals(0, pinpad.cmd_sign_end(fd));
    }
}
