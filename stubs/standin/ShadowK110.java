// Stand-in for the K110 pinpad behind cd.pinpad.K110 (native library "cp"): its command set mapped
// onto a StandInPinpad (keys, encryption, MAC, PIN, amount, version, random numbers, card slot and
// signature pad).
package standin;

import cd.pinpad.K110;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Every implemented method passes fd and its arguments to the one static StandInPinpad, so all
 * K110 state lives there, and reset() restores it between tests. Index and length bytes are
 * widened with & 0xFF, so (byte) 0x81 reaches the pinpad as 129 rather than -127. Work-key update,
 * encrypt and decrypt take their key index from pinpad.workKeyInUse instead of an argument. The
 * signature handshake and signature end both map to pinpad.answer.
 */
@Implements(K110.class)
public class ShadowK110 {
    public static final String MODEL = "K110 STAND-IN V1.0";
    /** The pinpad's keys, keypad, card slot and signature pad. */
    public static final StandInPinpad pinpad = new StandInPinpad(MODEL, 40);

    @Resetter
    public static void reset() {
        pinpad.reset();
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
    protected int cmd_down_mkey_fb(int fd, byte type, byte indexMK, byte keyLen, byte[] key) {
        return pinpad.downKey(fd, false, indexMK & 0xFF, key, keyLen & 0xFF, type, 0, null);
    }

    /** The work key, encrypted under master key index_mk, is kept at index_mk and becomes the one in use. */
    @Implementation
    protected int cmd_down_wkey_cb(int fd, byte type, byte index_mk, byte len, byte[] check_value) {
        return pinpad.downKey(fd, true, index_mk & 0xFF, check_value, len & 0xFF, type, index_mk & 0xFF, null);
    }

    /** Replaces, at the index in use, the master key (a plain key) or the work key (an encrypted one). */
    @Implementation
    protected int cmd_update_wkey_f8(int fd, byte type, byte kek_len, byte key_len, byte encrypt_mode,
            byte[] key_data) {
        int index = pinpad.workKeyInUse;
        return pinpad.downKey(fd, encrypt_mode == 1, index, key_data, key_len & 0xFF, type, index, null);
    }

    @Implementation
    protected int cmd_clear_key_cd(int fd, byte mode) {
        return pinpad.clearKeys(fd, mode);
    }

    @Implementation
    protected int cmd_encrypt_fa(int fd, byte mode, byte len, byte[] data_in, byte[] data_out) {
        return pinpad.crypt(fd, pinpad.workKeyInUse, false, data_in, len & 0xFF, data_out);
    }

    @Implementation
    protected int cmd_decrypt_ed(int fd, byte mode, byte len, byte[] data_in, byte[] data_out) {
        return pinpad.crypt(fd, pinpad.workKeyInUse, true, data_in, len & 0xFF, data_out);
    }

    /** masterkey[0] 1 names master key index_MK, 2 work key index_MK. */
    @Implementation
    protected int cmd_getmac_f9(int fd, byte type, byte index_MK, byte[] in, byte len, byte[] iv, byte alg_id,
            byte pading_mode, byte mac_len, byte[] mac, byte altnu, byte[] masterkey, byte alldata,
            byte[] dataout) {
        return pinpad.cbcMac(fd, type, masterkey[0] == 1, index_MK & 0xFF, in, len & 0xFF, mac);
    }

    @Implementation
    protected int cmd_get_pin_e9(int fd, byte type, byte len, byte[] card, byte min_len, byte max_len, byte mode,
            byte[] sum, int timeout) {
        return pinpad.checkPin(fd, min_len, max_len);
    }

    @Implementation
    protected int cmd_cancel_opera_8c(int fd) {
        return pinpad.cancelPin(fd);
    }

    @Implementation
    protected int cmd_consume_amount_8a(int fd, byte[] sum) {
        return pinpad.showAmount(fd, sum);
    }

    @Implementation
    protected int cmd_input_amount_8d(int fd, byte[] sum, int timeout) {
        return pinpad.inputAmount(fd, sum);
    }

    @Implementation
    protected int cmd_down_rand_8b(int fd, byte[] rand) {
        return pinpad.random(fd, rand, rand.length);
    }

    @Implementation
    protected int cmd_soft_version_be(int fd, byte[] device_info) {
        return pinpad.version(fd, device_info);
    }

    @Implementation
    protected int cmd_fj_power_on(int fd, byte powerType, byte[] rst, int len) {
        return pinpad.powerOn(fd, rst);
    }

    @Implementation
    protected int cmd_fj_reset(int fd, byte[] rst) {
        return pinpad.powerOn(fd, rst);
    }

    @Implementation
    protected int cmd_fj_apdu(int fd, byte type, byte[] Command, byte lenCommand, byte[] responce) {
        return pinpad.apdu(fd, Command, lenCommand & 0xFF, responce, responce.length);
    }

    @Implementation
    protected int cmd_sign_hands(int fd) {
        return pinpad.answer(fd);
    }

    @Implementation
    protected int cmd_sign_start(int fd, byte type, byte[] encrypt_key, byte des_type, byte[] sign_picture) {
        return pinpad.signature(fd, sign_picture);
    }

    @Implementation
    protected int cmd_sign_end(int fd) {
        return pinpad.answer(fd);
    }
}
