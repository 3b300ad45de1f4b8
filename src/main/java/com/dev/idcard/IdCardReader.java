package com.dev.idcard;

import com.dev.SerialApi.SerialPort;
import com.ralvovia.usbreader.usbidcard.UsbReadIDCard;

/**
 * ID card module on a serial line. Frames: AA AA AA 96 69, length (2 bytes big-endian, the bytes
 * after it), then CMD PARA (command) or SW1 SW2 SW3 data (reply), and the XOR of the length bytes
 * through the last byte before it.
 */
public class IdCardReader {
	public static final String DEVICE = "/dev/ttyS1";
	public static final int BAUD_RATE = 115200;
	private static final byte[] PREAMBLE = { (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69 };
	private static final int TEXT_LEN = 256;
	private static final int PHOTO_LEN = 1024;

	private SerialPort port = new SerialPort();
	private boolean opened = false;
	private byte[] reply = new byte[2048];

	public boolean open() {
		opened = port.open(DEVICE, BAUD_RATE);
		return opened;
	}

	public void close() {
		port.close();
		opened = false;
	}

	/**
	 * Sends CMD PARA and checks the reply; returns the data length, or -1 when the reply is short,
	 * fails its checksum or its SW3 is not sw3. SW1 SW2 SW3 stand at reply[7..9], data from 10.
	 */
	private int command(int cmd, int para, int sw3) {
		byte[] frame = new byte[10];
		System.arraycopy(PREAMBLE, 0, frame, 0, PREAMBLE.length);
		frame[6] = 3;
		frame[7] = (byte) cmd;
		frame[8] = (byte) para;
		// The XOR covers both length bytes and CMD PARA. For 0x20 0x01 it is 0x00 ^ 0x03 ^ 0x20 ^
		// 0x01 = 0x22.
		frame[9] = (byte) (frame[5] ^ frame[6] ^ frame[7] ^ frame[8]);
		// Drops leftovers from an earlier exchange so they are not parsed as this reply.
		port.flush();
		port.write(frame, 0, frame.length);
		int r = port.readUntilNoReply(reply, 0, reply.length, 1000, 100);
		if (r < 11)
			return -1;
		for (int i = 0; i < PREAMBLE.length; i++) {
			if (reply[i] != PREAMBLE[i])
				return -1;
		}
		int len = ((reply[5] & 0xFF) << 8) | (reply[6] & 0xFF);
		// len counts SW1 to SW3, the data and the checksum, so 4 is a reply without data, and the
		// whole frame is 7 + len bytes.
		if (len < 4 || r < 7 + len)
			return -1;
		byte check = 0;
		for (int i = 5; i < 6 + len; i++)
			check ^= reply[i];
		if (check != reply[6 + len] || (reply[9] & 0xFF) != sw3)
			return -1;
		return len - 4;
	}

	public IDCard getIDCard() {
		// Both 0x20 commands must succeed, in this order; the first failure skips the rest.
		if (!opened || command(0x20, 0x01, 0x9F) < 0 || command(0x20, 0x02, 0x90) < 0)
			return null;
		// data: text length and photo length (2 bytes each), then the text and the photo
		if (command(0x30, 0x01, 0x90) < 4 + TEXT_LEN + PHOTO_LEN)
			return null;
		byte[] bytes = new byte[TEXT_LEN + PHOTO_LEN];
		// Skips the two length fields at 10..13; exactly TEXT_LEN and PHOTO_LEN bytes are taken
		// whatever those fields hold.
		System.arraycopy(reply, 14, bytes, 0, bytes.length);
		// byte 248 of the text tells a foreigner's permanent residence card ('I') or a Hong Kong,
		// Macau and Taiwan residence permit ('J') from an ID card
		long type = bytes[248] == 'I' ? 1 : bytes[248] == 'J' ? 2 : 0;
		try {
			IDCard card = UsbReadIDCard.decordByte(type, bytes);
			// The status bytes come from the 0x30 reply, the last one written into the shared
			// buffer.
			card.SW1 = reply[7];
			card.SW2 = reply[8];
			card.SW3 = reply[9];
			return card;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
