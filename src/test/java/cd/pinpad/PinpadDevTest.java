/*
 * Checks K860 through PinpadDev and S160 through the Pinpad interface. Keys are loaded and
 * encryption, decryption, MAC, PIN block, pinpad ID and card APDU results are compared with values
 * worked out in the test. The package-private constants and the hex and tdes helpers are shared
 * with PinpadCommandSetTest. The work key is always sent encrypted under MASTER, so every later
 * result shows which key the device holds.
 */
package cd.pinpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShadowK860;

@RunWith(RobolectricTestRunner.class)
public class PinpadDevTest {
    /**
     * MASTER and WORK are both 16-byte double-length keys.
     */
    static final byte[] MASTER = hex("0123456789ABCDEFFEDCBA9876543210");
    static final byte[] WORK = hex("1111111111111111A2A2A2A2A2A2A2A2");
    static final byte[] ATR = {0x3B, 0x6D, 0x00, 0x00};
    static final byte[] SELECT = {0x00, (byte) 0xA4, 0x04, 0x00, 0x02, 0x3F, 0x00};

    /**
     * Two hex digits make one byte, for example "3F" gives 0x3F. An odd trailing digit is dropped
     * because length / 2 rounds down, and a non-hex digit throws NumberFormatException.
     */
    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** Two-key triple DES, ECB. */
    static byte[] tdes(int mode, byte[] key, byte[] data) throws Exception {
        // The copy pads to 24 bytes with zeros, and its zero tail is then overwritten by the first
        // 8 key bytes. This gives K1 K2 K1; for MASTER that is 0123456789ABCDEF FEDCBA9876543210
        // 0123456789ABCDEF.
        byte[] k = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, k, 16, 8);
        // NoPadding makes doFinal throw IllegalBlockSizeException unless the data length is a
        // multiple of 8.
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(k, "DESede"));
        return cipher.doFinal(data);
    }

    @Test
    public void k860KeysEncryptMacPinIdAndCard() throws Exception {
        PinpadDev dev = new PinpadDev();
        int fd = dev.cp_pinpad_open("/dev/ttyS3", 115200);
        byte[] kcv = new byte[4];
        assertEquals(0, dev.cp_pinpad_downKey(fd, (byte) 0, (byte) 1, (byte) 16, MASTER, (byte) 1, (byte) 0, kcv));
        byte[] sentWork = tdes(Cipher.ENCRYPT_MODE, MASTER, WORK);
        assertEquals(0, dev.cp_pinpad_downKey(fd, (byte) 1, (byte) 2, (byte) 16, sentWork, (byte) 1, (byte) 1, kcv));
        // The check value is the first 4 bytes of the work key encrypting 8 zero bytes. The
        // download's output and getKcv for slot 2 must both equal it.
        byte[] workKcv = Arrays.copyOf(tdes(Cipher.ENCRYPT_MODE, WORK, new byte[8]), 4);
        assertArrayEquals(workKcv, kcv);
        assertEquals(0, dev.cp_pinpad_getKcv(fd, (byte) 2, kcv));
        assertArrayEquals(workKcv, kcv);

        byte[] data = "ABCDEFGHabcdefgh".getBytes();
        byte[] encrypted = new byte[16];
        byte[] decrypted = new byte[16];
        assertEquals(0, dev.cp_pinpad_encrypt(fd, (byte) 2, (byte) 0, data, 16, encrypted));
        assertArrayEquals(tdes(Cipher.ENCRYPT_MODE, WORK, data), encrypted);
        // The same call with 1 in place of 0 must decrypt, turning the ciphertext back into data.
        assertEquals(0, dev.cp_pinpad_encrypt(fd, (byte) 2, (byte) 1, encrypted, 16, decrypted));
        assertArrayEquals(data, decrypted);

        // "0123456789": the block "01234567" XOR "89" padded with zeros
        byte[] block = "01234567".getBytes();
        // XORing '8' and '9' into the first two bytes is the same as XORing with "89" padded with
        // zeros, because the padding's six zero bytes change nothing.
        block[0] ^= '8';
        block[1] ^= '9';
        byte[] mac = new byte[8];
        assertEquals(0, dev.cp_pinpad_getMac(fd, (byte) 2, (byte) 0, "0123456789".getBytes(), 10, mac));
        assertArrayEquals(tdes(Cipher.ENCRYPT_MODE, WORK, block), mac);

        ShadowK860.pinpad.typePin("1234");
        byte[] pinblock = new byte[8];
        // The expected block in the next comment is built in two parts. The PIN field is length
        // 04, then the digits 1234, then F padding. The account field is 0000 followed by the 12
        // digits just before the card number's last digit, 588123456789. For example, 34 XOR 58 =
        // 6C and FF XOR 81 = 7E.
        assertEquals(0, dev.cp_pinpad_getPin(fd, (byte) 0, (byte) 2, (byte) 4, (byte) 6, (byte) 0, 30,
                "6225881234567890", new byte[0], (byte) 0, pinblock));
        // 041234FFFFFFFFFF XOR 0000588123456789
        assertArrayEquals(hex("04126C7EDCBA9876"), tdes(Cipher.DECRYPT_MODE, WORK, pinblock));

        // The ID is written and then read back, and it must come back as the same 7 bytes.
        assertEquals(0, dev.cp_pinpad_downPinpadId(fd, "PP-0001".getBytes(), 7));
        byte[] id = new byte[7];
        assertEquals(0, dev.cp_pinpad_getPinpadId(fd, id));
        assertEquals("PP-0001", new String(id));

        ShadowK860.pinpad.card.insert(ATR);
        ShadowK860.pinpad.card.setApduReply(SELECT, new byte[] {0x6F, 0x01});
        byte[] atr = new byte[32];
        // The return value is the ATR length, 4. Only that prefix of the 32-byte buffer is
        // compared.
        assertEquals(4, dev.cp_pinpad_pbocFJPowerOnOff(fd, (byte) 0, atr, 30));
        assertArrayEquals(ATR, Arrays.copyOf(atr, 4));
        byte[] reply = new byte[64];
        assertEquals(4, dev.cp_pinpad_pbocFJAPDU(fd, SELECT, SELECT.length, reply, reply.length, 30));
        assertArrayEquals(new byte[] {0x6F, 0x01, (byte) 0x90, 0x00}, Arrays.copyOf(reply, 4));
    }

    @Test
    public void s160EncryptsWithItsWorkKey() throws Exception {
        // S160 is used through the Pinpad interface. Its work key goes to slot 3, and encrypting
        // with slot 3 must match tdes under WORK for one 8-byte block.
        Pinpad pinpad = new S160();
        int fd = pinpad.open_device("/dev/ttyS4", 115200);
        byte[] kcv = new byte[4];
        assertEquals(0, pinpad.downKey(fd, (byte) 0, (byte) 0, (byte) 16, MASTER, (byte) 1, (byte) 0, kcv));
        byte[] sentWork = tdes(Cipher.ENCRYPT_MODE, MASTER, WORK);
        assertEquals(0, pinpad.downKey(fd, (byte) 1, (byte) 3, (byte) 16, sentWork, (byte) 1, (byte) 0, kcv));
        byte[] data = "12345678".getBytes();
        byte[] encrypted = new byte[8];
        assertEquals(0, pinpad.encrypt(fd, (byte) 3, (byte) 0, data, 8, encrypted));
        assertArrayEquals(tdes(Cipher.ENCRYPT_MODE, WORK, data), encrypted);
    }
}
