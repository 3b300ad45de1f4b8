// The pinpad that the stand-ins ShadowK860, ShadowS160, ShadowG101 and ShadowK110 each keep one of
// (native library "cp"): its open handles, its key store (master and work keys by index, DES and
// triple DES through ShadowCodecs.des), the PIN and amount typed on its keypad, its id, its card slot
// and its signature pad. Each shadow maps its natives onto these methods.
// Negative answers: -1 the handle is not open (or no card), -2 a key type, key length, data length
// or mode it can't compute, -3 a key never loaded, -4 nothing typed, drawn or set, -5 a PIN of the
// wrong length.
package standin;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

public class StandInPinpad {
    private static final SecureRandom random = new SecureRandom();
    private final String model;
    private final int firstHandle;
    private final Set<Integer> openHandles = new HashSet<>();
    private int nextHandle;
    private final Map<Integer, byte[]> masterKeys = new HashMap<>();
    private final Map<Integer, byte[]> workKeys = new HashMap<>();
    /** The work key that G101 and K110 commands use: the last one downloaded. */
    int workKeyInUse;
    private String typedPin;
    private String typedAmount;
    private byte[] amountShown;
    private byte[] pinpadId;
    private byte[] signature;
    /** The card in the pinpad's slot. */
    public final IcCard card = new IcCard();

    StandInPinpad(String model, int firstHandle) {
        this.model = model;
        this.firstHandle = firstHandle;
        reset();
    }

    void reset() {
        openHandles.clear();
        nextHandle = firstHandle;
        masterKeys.clear();
        workKeys.clear();
        workKeyInUse = 0;
        typedPin = null;
        typedAmount = null;
        amountShown = null;
        pinpadId = null;
        signature = null;
        card.remove();
    }

    /** The customer types a PIN on the keypad. */
    public void typePin(String pin) {
        typedPin = pin;
    }

    /** The customer cancels the PIN entry. */
    public void cancelPin() {
        typedPin = null;
    }

    /** The customer types an amount on the keypad. */
    public void typeAmount(String amount) {
        typedAmount = amount;
    }

    /** The amount the pinpad shows, as it was sent. */
    public byte[] amountShown() {
        return amountShown;
    }

    /** The customer signs on the pad; picture is the signature's image data. */
    public void drawSignature(byte[] picture) {
        signature = picture.clone();
    }

    int open(String path) {
        if (path == null || path.isEmpty()) {
            return -1;
        }
        openHandles.add(nextHandle);
        return nextHandle++;
    }

    void close(int fd) {
        openHandles.remove(fd);
    }

    boolean isOpen(int fd) {
        return openHandles.contains(fd);
    }

    /** 0 while fd is open. */
    int answer(int fd) {
        return isOpen(fd) ? 0 : -1;
    }

    /** Writes the model's version text into buf. */
    int version(int fd, byte[] buf) {
        return copy(fd, model.getBytes(StandardCharsets.US_ASCII), buf);
    }

    int random(int fd, byte[] buf, int length) {
        if (!isOpen(fd)) {
            return -1;
        }
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        System.arraycopy(bytes, 0, buf, 0, length);
        return 0;
    }

    /**
     * Keeps a master key, or a work key that comes encrypted under master key masterIndex, at index,
     * and writes its KCV into kcv unless kcv is null. Key type 3 (SM4) and 5 (AES) are refused.
     */
    int downKey(int fd, boolean work, int index, byte[] key, int len, int ktype, int masterIndex, byte[] kcv) {
        if (!isOpen(fd)) {
            return -1;
        }
        if (ktype == 3 || ktype == 5 || (len != 8 && len != 16)) {
            return -2;
        }
        byte[] value = Arrays.copyOf(key, len);
        if (work) {
            byte[] master = masterKeys.get(masterIndex);
            if (master == null) {
                return -3;
            }
            value = des(Cipher.DECRYPT_MODE, master, value);
            workKeys.put(index, value);
            workKeyInUse = index;
        } else {
            masterKeys.put(index, value);
        }
        if (kcv != null) {
            writeKcv(value, kcv);
        }
        return 0;
    }

    /** The KCV of work key index. */
    int kcv(int fd, int index, byte[] kcv) {
        if (!isOpen(fd)) {
            return -1;
        }
        byte[] key = workKeys.get(index);
        if (key == null) {
            return -3;
        }
        writeKcv(key, kcv);
        return 0;
    }

    /** A key's KCV: the first 4 bytes of its encryption of 8 zero bytes. */
    private static void writeKcv(byte[] key, byte[] kcv) {
        System.arraycopy(des(Cipher.ENCRYPT_MODE, key, new byte[8]), 0, kcv, 0, 4);
    }

    /** Mode 1 erases the master keys only, any other mode every key. */
    int clearKeys(int fd, int mode) {
        if (!isOpen(fd)) {
            return -1;
        }
        masterKeys.clear();
        if (mode != 1) {
            workKeys.clear();
        }
        return 0;
    }

    /** ECB with work key index over len bytes, a multiple of 8; out takes as many as fit. */
    int crypt(int fd, int index, boolean decrypt, byte[] in, int len, byte[] out) {
        if (!isOpen(fd)) {
            return -1;
        }
        if (len <= 0 || len % 8 != 0) {
            return -2;
        }
        byte[] key = workKeys.get(index);
        if (key == null) {
            return -3;
        }
        byte[] result = des(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, key, Arrays.copyOf(in, len));
        System.arraycopy(result, 0, out, 0, Math.min(len, out.length));
        return 0;
    }

    /** Mode 0 (ECB) only: the XOR of the zero-padded 8-byte blocks, encrypted with work key index. */
    int ecbMac(int fd, int index, int mode, byte[] in, int len, byte[] mac) {
        if (mode != 0) {
            return isOpen(fd) ? -2 : -1;
        }
        byte[] block = new byte[8];
        for (int i = 0; i < len; i++) {
            block[i % 8] ^= in[i];
        }
        return crypt(fd, index, false, block, 8, mac);
    }

    /** ANSI X9.9: CBC with a zero IV over the zero-padded data, with a master key or work key index. */
    int cbcMac(int fd, int ktype, boolean master, int index, byte[] in, int len, byte[] mac) {
        if (!isOpen(fd)) {
            return -1;
        }
        if (ktype == 3 || ktype == 5) {
            return -2;
        }
        byte[] key = (master ? masterKeys : workKeys).get(index);
        if (key == null) {
            return -3;
        }
        byte[] block = new byte[8];
        for (int i = 0; i < len; i += 8) {
            for (int j = i; j < Math.min(i + 8, len); j++) {
                block[j - i] ^= in[j];
            }
            block = des(Cipher.ENCRYPT_MODE, key, block);
        }
        System.arraycopy(block, 0, mac, 0, Math.min(8, mac.length));
        return 0;
    }

    /** Checks the length of the typed PIN. */
    int checkPin(int fd, int min, int max) {
        if (!isOpen(fd)) {
            return -1;
        }
        if (typedPin == null) {
            return -4;
        }
        return typedPin.length() < min || typedPin.length() > max ? -5 : 0;
    }

    /**
     * Mode 0 (ECB) only: the ISO 9564 format-0 block of the typed PIN (0, its length, its digits,
     * F padding) XOR the 12 rightmost card number digits before the check digit, encrypted with work
     * key index.
     */
    int pinBlock(int fd, int index, int min, int max, int mode, String cardNo, byte[] pinblock) {
        int ret = checkPin(fd, min, max);
        if (ret < 0) {
            return ret;
        }
        if (mode != 0) {
            return -2;
        }
        String pinField = String.format("0%X%sFFFFFFFFFFFFFF", typedPin.length(), typedPin);
        String pan = "000000000000" + cardNo;
        String panField = "0000" + pan.substring(pan.length() - 13, pan.length() - 1);
        byte[] block = new byte[8];
        for (int i = 0; i < 8; i++) {
            block[i] = (byte) (Integer.parseInt(pinField.substring(2 * i, 2 * i + 2), 16)
                    ^ Integer.parseInt(panField.substring(2 * i, 2 * i + 2), 16));
        }
        return crypt(fd, index, false, block, 8, pinblock);
    }

    int cancelPin(int fd) {
        cancelPin();
        return answer(fd);
    }

    int showAmount(int fd, byte[] sum) {
        if (!isOpen(fd)) {
            return -1;
        }
        amountShown = sum.clone();
        return 0;
    }

    /** Writes the typed amount, in ASCII, into sum; -4 (a timeout) with nothing typed. */
    int inputAmount(int fd, byte[] sum) {
        return copy(fd, typedAmount == null ? null : typedAmount.getBytes(StandardCharsets.US_ASCII), sum);
    }

    int setId(int fd, byte[] id, int len) {
        if (!isOpen(fd)) {
            return -1;
        }
        pinpadId = Arrays.copyOf(id, len);
        return 0;
    }

    int getId(int fd, byte[] id) {
        return copy(fd, pinpadId, id);
    }

    /** Writes the ATR and answers its length. */
    int powerOn(int fd, byte[] atr) {
        return isOpen(fd) ? card.powerOn(atr) : -1;
    }

    /** The card's reply and 90 00; answers its length. */
    int apdu(int fd, byte[] apdu, int len, byte[] reply, int replyLen) {
        return isOpen(fd) ? card.answer(apdu, len, reply, replyLen) : -1;
    }

    /** Writes the drawn signature into picture and answers its length. */
    int signature(int fd, byte[] picture) {
        int ret = copy(fd, signature, picture);
        return ret < 0 ? ret : signature.length;
    }

    /** Copies what the pinpad holds into buf, as much as fits; -4 when it holds nothing. */
    private int copy(int fd, byte[] held, byte[] buf) {
        if (!isOpen(fd)) {
            return -1;
        }
        if (held == null) {
            return -4;
        }
        System.arraycopy(held, 0, buf, 0, Math.min(held.length, buf.length));
        return 0;
    }

    private static byte[] des(int mode, byte[] key, byte[] data) {
        try {
            return ShadowCodecs.des(mode, key, data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
