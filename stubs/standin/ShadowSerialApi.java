// Stand-in for the devices behind com.dev.SerialApi.SerialApi (native library "cp"): the serial card
// reader (IC, magnetic and social-security cards), the ID card module on IdCardReader's line, a
// loopback plug on any other serial line, and the ID photo decoder, whose format no served package
// decodes (it writes a plain grey BMP made from the photo bytes).
package standin;

import com.dev.SerialApi.SerialApi;
import com.dev.idcard.IdCardReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(SerialApi.class)
public class ShadowSerialApi {
    public static final String READER_VERSION = "CARD READER STAND-IN V1.0";
    public static final String READER_SERIAL = "CR0000000001";
    private static final byte[] GET_VERSION = {0x1b, 0x25, 0x21, 0x4d};
    private static final byte[] PREAMBLE = {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69};
    private static final int READER = 0;
    private static final int ID_MODULE = 1;
    static final int LOOPBACK = 2;

    /** An open handle: what it is and the bytes waiting to be read from it. */
    static class Line {
        final int kind;
        final ByteArrayOutputStream waiting = new ByteArrayOutputStream();

        Line(int kind) {
            this.kind = kind;
        }

        int take(byte[] buf, int off, int max) {
            byte[] all = waiting.toByteArray();
            int n = Math.min(max, all.length);
            System.arraycopy(all, 0, buf, off, n);
            waiting.reset();
            waiting.write(all, n, all.length - n);
            return n;
        }
    }

    private static final Map<Integer, Line> lines = new HashMap<>();
    private static int nextHandle = 3;
    private static boolean readerPresent = true;
    private static final IcCard icCard = new IcCard();
    private static String[] tracks;
    private static String ssseNumber;
    private static String ssseId;
    private static String ssseName;
    private static byte[] idCard;

    @Resetter
    public static void reset() {
        lines.clear();
        nextHandle = 3;
        readerPresent = true;
        removeCards();
    }

    public static void setReaderPresent(boolean present) {
        readerPresent = present;
    }

    /** An IC card with this ATR goes into the reader's slot. */
    public static void insertIcCard(byte[] cardAtr) {
        icCard.insert(cardAtr);
    }

    /** What the IC card answers (before 90 00) to an APDU. */
    public static void setApduReply(byte[] apdu, byte[] reply) {
        icCard.setApduReply(apdu, reply);
    }

    public static void swipeMagCard(String track1, String track2, String track3) {
        tracks = new String[] {track1, track2, track3};
    }

    public static void insertSocialSecurityCard(String number, String id, String name) {
        ssseNumber = number;
        ssseId = id;
        ssseName = name;
    }

    /** Puts an ID card (256 text bytes, 1024 photo bytes) on the ID card module, or takes it off (null). */
    public static void putIdCard(byte[] record) {
        idCard = record == null ? null : record.clone();
    }

    public static void removeCards() {
        icCard.remove();
        tracks = null;
        ssseNumber = null;
        idCard = null;
    }

    /** How many handles are open now. */
    public static int openLines() {
        return lines.size();
    }

    private static int newHandle(int kind) {
        lines.put(nextHandle, new Line(kind));
        return nextHandle++;
    }

    private static boolean isReader(int handle) {
        Line line = lines.get(handle);
        return line != null && line.kind == READER;
    }

    @Implementation
    protected static int op(int port, int baudrate) {
        return readerPresent ? newHandle(READER) : -1;
    }

    @Implementation
    protected static int open(String dev, int bps) {
        return newHandle(IdCardReader.DEVICE.equals(dev) ? ID_MODULE : LOOPBACK);
    }

    @Implementation
    protected static void close(int handle) {
        lines.remove(handle);
    }

    @Implementation
    protected static void flush(int handle) {
        if (lines.containsKey(handle)) {
            lines.get(handle).waiting.reset();
        }
    }

    @Implementation
    protected static int read(int handle, byte[] buffer, int offset, int maxLength) {
        Line line = lines.get(handle);
        return line == null ? -1 : line.take(buffer, offset, maxLength);
    }

    @Implementation
    protected static int readBlock(int handle, byte[] buffer, int offset, int maxLength, int timeout) {
        return read(handle, buffer, offset, maxLength);
    }

    @Implementation
    protected static int readUntilNoReply(int handle, byte[] buf, int offset, int maxLength, int timeout,
            int intervalTimeout) {
        return read(handle, buf, offset, maxLength);
    }

    @Implementation
    protected static void write(int handle, byte[] buffer, int offset, int length) {
        Line line = lines.get(handle);
        if (line == null) {
            return;
        }
        byte[] data = Arrays.copyOfRange(buffer, offset, offset + length);
        if (line.kind == LOOPBACK) {
            line.waiting.write(data, 0, length);
        } else if (line.kind == ID_MODULE) {
            byte[] reply = idModuleReply(data);
            line.waiting.write(reply, 0, reply.length);
        } else if (Arrays.equals(data, GET_VERSION)) {
            byte[] version = READER_VERSION.getBytes(StandardCharsets.US_ASCII);
            line.waiting.write(version, 0, version.length);
        }
    }

    /** Answers find card (20 01), select card (20 02) and read (30 01); nothing for a bad frame. */
    private static byte[] idModuleReply(byte[] frame) {
        if (frame.length != 10 || !Arrays.equals(Arrays.copyOf(frame, 5), PREAMBLE) || frame[6] != 3
                || (frame[5] ^ frame[6] ^ frame[7] ^ frame[8]) != frame[9]) {
            return new byte[0];
        }
        int command = (frame[7] & 0xFF) << 8 | (frame[8] & 0xFF);
        int sw3 = 0x80;
        byte[] data = new byte[0];
        if (idCard != null && command == 0x2001) {
            sw3 = 0x9F;
        } else if (idCard != null && command == 0x2002) {
            sw3 = 0x90;
        } else if (idCard != null && command == 0x3001) {
            sw3 = 0x90;
            data = new byte[4 + idCard.length];
            data[0] = 0x01; // 256 text bytes
            data[2] = 0x04; // 1024 photo bytes
            System.arraycopy(idCard, 0, data, 4, idCard.length);
        }
        int len = 4 + data.length;
        byte[] reply = new byte[7 + len];
        System.arraycopy(PREAMBLE, 0, reply, 0, 5);
        reply[5] = (byte) (len >> 8);
        reply[6] = (byte) len;
        reply[9] = (byte) sw3;
        System.arraycopy(data, 0, reply, 10, data.length);
        for (int i = 5; i < reply.length - 1; i++) {
            reply[reply.length - 1] ^= reply[i];
        }
        return reply;
    }

    @Implementation
    protected static int IccReaderPowerOn(int handle, int cardtype, byte[] atrBuf, int atrlen) {
        return isReader(handle) ? icCard.powerOn(atrBuf) : -1;
    }

    @Implementation
    protected static boolean IccReaderPowerOff(int handle, int cardtype) {
        return isReader(handle) && icCard.present();
    }

    @Implementation
    protected static boolean IccCheckSlot(int handle) {
        return isReader(handle) && icCard.present();
    }

    @Implementation
    protected static boolean IccSelectSlot(int handle, int cardtype) {
        return isReader(handle);
    }

    /** The card's reply then 90 00; an APDU the card does not know gets 6D 00. */
    @Implementation
    protected static int IccReaderApplication(int handle, int protocol, byte[] dataIn, int dataInLen,
            byte[] dataOut, int dataOutLen) {
        return isReader(handle) ? icCard.answer(dataIn, dataInLen, dataOut, dataOutLen) : -1;
    }

    @Implementation
    protected static boolean MagGetTrackData(int handle, byte[] dataTrack1, byte[] dataTrack2, byte[] dataTrack3,
            int[] dataLenTrack1_2_3, int nTimeOut) {
        if (!isReader(handle) || tracks == null) {
            return false;
        }
        byte[][] buffers = {dataTrack1, dataTrack2, dataTrack3};
        for (int i = 0; i < 3; i++) {
            byte[] track = tracks[i].getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(track, 0, buffers[i], 0, track.length);
            dataLenTrack1_2_3[i] = track.length;
        }
        return true;
    }

    @Implementation
    protected static boolean GetMagCardStatus(int handle) {
        return isReader(handle) && tracks != null;
    }

    @Implementation
    protected static boolean ReaderGiveUpAction(int handle) {
        return isReader(handle);
    }

    /** 7, 9, then the 9-digit card number. */
    @Implementation
    protected static int getSsseCardNum(int handle, byte[] buf) {
        if (!isReader(handle) || ssseNumber == null) {
            return -1;
        }
        buf[0] = 7;
        buf[1] = 9;
        System.arraycopy(ssseNumber.getBytes(StandardCharsets.ISO_8859_1), 0, buf, 2, 9);
        return 11;
    }

    /** 8, 18 and the id in bufId; 9, 30 and the name (GBK, space-padded) in bufName, if the card has one. */
    @Implementation
    protected static int getSsseIdNumAndName(int handle, byte[] bufId, byte[] bufName, int[] bufLen) {
        if (!isReader(handle) || ssseNumber == null) {
            return -1;
        }
        bufId[0] = 8;
        bufId[1] = 18;
        System.arraycopy(ssseId.getBytes(StandardCharsets.ISO_8859_1), 0, bufId, 2, 18);
        bufLen[0] = 20;
        if (ssseName == null) {
            return bufLen[0];
        }
        byte[] name = ssseName.getBytes(Charset.forName("GBK"));
        bufName[0] = 9;
        bufName[1] = 30;
        Arrays.fill(bufName, 2, 32, (byte) ' ');
        System.arraycopy(name, 0, bufName, 2, Math.min(30, name.length));
        bufLen[1] = 32;
        return bufLen[0] + bufLen[1];
    }

    @Implementation
    protected static int readDevSerial(int handle, byte[] buf, int off, int len) {
        if (!isReader(handle)) {
            return -1;
        }
        byte[] serial = READER_SERIAL.getBytes(StandardCharsets.US_ASCII);
        int n = Math.min(len, serial.length);
        System.arraycopy(serial, 0, buf, off, n);
        return n;
    }

    /** Writes a 102 x 126 24-bit BMP whose grey pixels repeat the photo bytes; -1 without a photo. */
    @Implementation
    protected static int DecodeIdBitmap(String libPath, String wltPath, String bmpPath) {
        try {
            byte[] wlt = Files.readAllBytes(new File(wltPath).toPath());
            if (wlt.length == 0) {
                return -1;
            }
            int width = 102;
            int height = 126;
            int rowSize = (width * 3 + 3) / 4 * 4;
            ByteBuffer bmp = ByteBuffer.allocate(54 + rowSize * height).order(ByteOrder.LITTLE_ENDIAN);
            bmp.put((byte) 'B').put((byte) 'M').putInt(bmp.capacity()).putInt(0).putInt(54);
            bmp.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24);
            bmp.putInt(0).putInt(rowSize * height).putInt(2835).putInt(2835).putInt(0).putInt(0);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    byte grey = wlt[(y * width + x) % wlt.length];
                    bmp.put(grey).put(grey).put(grey);
                }
                bmp.position(bmp.position() + rowSize - width * 3);
            }
            Files.write(new File(bmpPath).toPath(), bmp.array());
            return 1;
        } catch (IOException e) {
            return -1;
        }
    }
}
