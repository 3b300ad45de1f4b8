// The IC card that a run puts into a stand-in's card slot (the serial card reader's, a pinpad's): its
// ATR and its replies to APDUs.
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class IcCard {
    private byte[] atr;
    private final Map<String, byte[]> replies = new HashMap<>();

    /** A card with this ATR goes into the slot. */
    public void insert(byte[] cardAtr) {
        atr = cardAtr.clone();
    }

    /** What the card answers (before 90 00) to an APDU. */
    public void setApduReply(byte[] apdu, byte[] reply) {
        replies.put(Arrays.toString(apdu), reply.clone());
    }

    public void remove() {
        atr = null;
        replies.clear();
    }

    public boolean present() {
        return atr != null;
    }

    /** Writes the ATR into buf and answers its length; -1 with no card. */
    int powerOn(byte[] buf) {
        if (atr == null) {
            return -1;
        }
        System.arraycopy(atr, 0, buf, 0, Math.min(atr.length, buf.length));
        return atr.length;
    }

    /** The card's reply then 90 00 (6D 00 to an APDU it does not know); -1 with no card or no room. */
    int answer(byte[] apdu, int apduLen, byte[] out, int outLen) {
        if (atr == null) {
            return -1;
        }
        byte[] reply = replies.get(Arrays.toString(Arrays.copyOf(apdu, apduLen)));
        byte[] sw = reply == null ? new byte[] {0x6D, 0x00} : new byte[] {(byte) 0x90, 0x00};
        reply = reply == null ? new byte[0] : reply;
        if (reply.length + 2 > outLen) {
            return -1;
        }
        System.arraycopy(reply, 0, out, 0, reply.length);
        System.arraycopy(sw, 0, out, reply.length, 2);
        return reply.length + 2;
    }
}
