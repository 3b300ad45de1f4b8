// Stand-in for the K860 pinpad behind cd.pinpad.K860 (native library "cp"): its serial port, version,
// random numbers, keys, PIN, MAC, encryption, id and card slot (on a StandInPinpad) and the firmware
// update it receives.
package standin;

import cd.pinpad.K860;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Pinpad commands go to the shared static StandInPinpad, while this shadow records the firmware
 * update itself. update_handshake and update return -1 and record nothing when pinpad.isOpen(fd)
 * is false. A handshake buffer is copied into handshakes and succeeds only while rootKey is true.
 * update appends a Frame holding copies of the address and of the first packet_data_len data
 * bytes. encrypt treats only mode 1 as decryption. reset() sets rootKey back to true and empties
 * both lists, because this static state would otherwise carry over from one test to the next.
 */
@Implements(K860.class)
public class ShadowK860 {
    public static final String MODEL = "K860 STAND-IN V1.0";

    /** One update frame as the pinpad received it. */
    public static class Frame {
        public final byte mode;
        public final byte[] address;
        public final byte[] data;

        Frame(byte mode, byte[] address, byte[] data) {
            this.mode = mode;
            this.address = address;
            this.data = data;
        }
    }

    /** The pinpad's keys, keypad, id and card slot. */
    public static final StandInPinpad pinpad = new StandInPinpad(MODEL, 10);
    private static boolean rootKey = true;
    public static final List<byte[]> handshakes = new ArrayList<>();
    public static final List<Frame> frames = new ArrayList<>();

    /** A pinpad with no root key refuses the update handshake. */
    public static void setRootKey(boolean present) {
        rootKey = present;
    }

    @Resetter
    public static void reset() {
        rootKey = true;
        pinpad.reset();
        handshakes.clear();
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
    protected int getBLVersion(int fd, byte[] version) {
        return pinpad.version(fd, version);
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
    protected int downPinpadId(int fd, byte[] system, int system_len) {
        return pinpad.setId(fd, system, system_len);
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
    protected int update_handshake(int fd, byte[] handshake_buf) {
        if (!pinpad.isOpen(fd)) {
            return -1;
        }
        handshakes.add(handshake_buf.clone());
        return rootKey ? 0 : -1;
    }

    @Implementation
    protected int update(int fd, byte mode, byte[] packet_addr, byte[] packet_data, int packet_data_len) {
        if (!pinpad.isOpen(fd)) {
            return -1;
        }
        frames.add(new Frame(mode, packet_addr.clone(), Arrays.copyOf(packet_data, packet_data_len)));
        return 0;
    }
}
