// Stand-in for the S160 pinpad behind cd.pinpad.S160 (native library "cp"): its serial port, version,
// random numbers, keys, PIN, MAC, encryption, id and card slot (on a StandInPinpad) and the firmware
// update it receives.
package standin;

import cd.pinpad.S160;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Pinpad commands go to the shared static StandInPinpad, while this shadow records the firmware
 * update itself. update_handshake only counts its calls in handshakes and returns 0 while rootKey
 * is true. update stores each frame as the mode byte followed by the first keklen bytes of kek, so
 * keklen 16 gives a 17-byte entry. Both return -1 and record nothing when pinpad.isOpen(fd) is
 * false. reset() restores rootKey, zeroes the count and empties frames, because this static state
 * outlives a test.
 */
@Implements(S160.class)
public class ShadowS160 {
    public static final String MODEL = "S160 STAND-IN V1.0";
    /** The pinpad's keys, keypad, id and card slot. */
    public static final StandInPinpad pinpad = new StandInPinpad(MODEL, 20);
    private static boolean rootKey = true;
    public static int handshakes;
    /** Each update frame: its mode byte, then its data. */
    public static final List<byte[]> frames = new ArrayList<>();

    /** A pinpad with no root key refuses the update handshake. */
    public static void setRootKey(boolean present) {
        rootKey = present;
    }

    @Resetter
    public static void reset() {
        rootKey = true;
        pinpad.reset();
        handshakes = 0;
        frames.clear();
    }

    @Implementation
    protected int open_device(String path, int baudrate) {
        return pinpad.open(path);
    }

    @Implementation
    protected void close_device(int fd) {
        pinpad.close(fd);
    }

    @Implementation
    protected int getVersion(int fd, char ver_flag, byte[] ver_buf) {
        return pinpad.version(fd, ver_buf);
    }

    @Implementation
    protected int getRand(int fd, int length, byte[] rand) {
        return pinpad.random(fd, rand, length);
    }

    /** flag 0 downloads a master key, 1 a work key encrypted under master key ewk_index. */
    @Implementation
    protected int downKey(int fd, byte flag, byte idx_key, byte mk_len, byte[] mk_buf, byte ktype, byte ewk_index,
            byte[] kcv_buf) {
        return pinpad.downKey(fd, flag == 1, idx_key & 0xFF, mk_buf, mk_len & 0xFF, ktype, ewk_index & 0xFF, kcv_buf);
    }

    @Implementation
    protected int getKcv(int fd, byte wk_index, byte[] kcv) {
        return pinpad.kcv(fd, wk_index & 0xFF, kcv);
    }

    @Implementation
    protected int getMac(int fd, byte wk_index, byte mode, byte[] mac_in, int in_len, byte[] mac_out) {
        return pinpad.ecbMac(fd, wk_index & 0xFF, mode, mac_in, in_len, mac_out);
    }

    @Implementation
    protected int clearKeys(int fd) {
        return pinpad.clearKeys(fd, 0);
    }

    @Implementation
    protected int getPin(int fd, byte display_flag, byte wk_index, byte minLength, byte maxLength, byte mode,
            int timeout, String card_num, byte[] currencys, byte flag, byte[] pinblock) {
        return pinpad.pinBlock(fd, wk_index & 0xFF, minLength, maxLength, mode, card_num, pinblock);
    }

    @Implementation
    protected int cancelGetPin(int fd) {
        return pinpad.cancelPin(fd);
    }

    /** mode 0 encrypts, 1 decrypts. */
    @Implementation
    protected int encrypt(int fd, byte wk_index, byte mode, byte[] dataSrc, int dataSrcLen, byte[] dataDst) {
        return pinpad.crypt(fd, wk_index & 0xFF, mode == 1, dataSrc, dataSrcLen, dataDst);
    }

    @Implementation
    protected int getPinpadId(int fd, byte[] id) {
        return pinpad.getId(fd, id);
    }

    @Implementation
    protected int pbocFJPowerOnOff(int fd, byte powerType, byte[] atr_data, int timeout) {
        return pinpad.powerOn(fd, atr_data);
    }

    @Implementation
    protected int pbocFJAPDU(int fd, byte[] apdu_data, int apdu_data_len, byte[] retApduData, int apduRetLen,
            int timeout) {
        return pinpad.apdu(fd, apdu_data, apdu_data_len, retApduData, apduRetLen);
    }

    @Implementation
    protected int update_handshake(int fd) {
        if (!pinpad.isOpen(fd)) {
            return -1;
        }
        handshakes++;
        return rootKey ? 0 : -1;
    }

    @Implementation
    protected int update(int fd, byte mode, byte[] kek, int keklen) {
        if (!pinpad.isOpen(fd)) {
            return -1;
        }
        byte[] frame = new byte[1 + keklen];
        frame[0] = mode;
        System.arraycopy(kek, 0, frame, 1, keklen);
        frames.add(frame);
        return 0;
    }
}
