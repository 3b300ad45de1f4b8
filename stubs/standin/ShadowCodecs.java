// Stand-ins for the codecs of the native library "cp": cd.algorithm.Lrc, cd.hex.Hex,
// cd.algorithm.CM_Des and cd.tools.Tools, computed in Java.
package standin;

import cd.algorithm.CM_Des;
import cd.algorithm.Lrc;
import cd.hex.Hex;
import cd.tools.Tools;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class ShadowCodecs {
    private ShadowCodecs() {
    }

    @Implements(Lrc.class)
    public static class ShadowLrc {
        /** XOR of data[start, start+len). */
        @Implementation
        protected static byte getLrc(byte[] data, int start, int len) {
            byte lrc = 0;
            for (int i = start; i < start + len; i++) {
                lrc ^= data[i];
            }
            return lrc;
        }
    }

    @Implements(Hex.class)
    public static class ShadowHex {
        @Implementation
        protected static String byteArray2Hex(byte[] src, int src_index, int len) {
            StringBuilder sb = new StringBuilder();
            for (int i = src_index; i < src_index + len; i++) {
                sb.append(String.format("%02X", src[i] & 0xFF));
            }
            return sb.toString();
        }

        /** Reads the hex digits in src's first len characters, skipping white space; returns bytes written. */
        @Implementation
        protected static int hex2byteArray_trim(String src, int len, byte[] dst) {
            String digits = src.substring(0, Math.min(len, src.length())).replaceAll("\\s", "");
            int n = Math.min(digits.length() / 2, dst.length);
            for (int i = 0; i < n; i++) {
                dst[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
            }
            return n;
        }
    }

    @Implements(CM_Des.class)
    public static class ShadowCM_Des {
        /** ECB, no padding: DES for an 8-byte key, two-key triple DES for a 16-byte key; 0 on success. */
        @Implementation
        protected static byte Ddes_Soft(byte[] indata, byte[] key, byte[] outdata, byte idlen, byte keylen) {
            if (idlen <= 0 || idlen % 8 != 0 || (keylen != 8 && keylen != 16)) {
                return 1;
            }
            try {
                byte[] out = des(Cipher.ENCRYPT_MODE, Arrays.copyOf(key, keylen), Arrays.copyOf(indata, idlen));
                System.arraycopy(out, 0, outdata, 0, idlen);
                return 0;
            } catch (GeneralSecurityException e) {
                return 2;
            }
        }
    }

    /**
     * ECB, no padding, in mode Cipher.ENCRYPT_MODE or DECRYPT_MODE: DES for an 8-byte key, two-key
     * triple DES for a 16-byte key.
     */
    public static byte[] des(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher cipher;
        if (key.length == 8) {
            cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "DES"));
        } else {
            byte[] k = Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, k, 16, 8);
            cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(k, "DESede"));
        }
        return cipher.doFinal(data);
    }

    @Implements(Tools.class)
    public static class ShadowTools {
        @Implementation
        protected static String getVersion() {
            return "cp stand-in 1.0";
        }
    }
}
