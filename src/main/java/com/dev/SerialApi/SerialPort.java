/*
 * Holds one handle from SerialApi.open(dev, bps) and guards most calls on it: while closed, read
 * and readBlock return 0 and write and flush do nothing, but readUntilNoReply forwards the handle
 * unguarded. open closes any earlier handle first, and close resets it to -1.
 */
package com.dev.SerialApi;

public class SerialPort {
	private int mHandle = -1;
	
	public boolean open(String dev, int bps) {
		if (mHandle != -1)
			close();
		mHandle = SerialApi.open(dev, bps);
		if (mHandle == -1)
			return false;

		return true;
	}
	
	public void close() {
		if (mHandle != -1) {
			SerialApi.close(mHandle);
			mHandle = -1;
		}
	}
	
	public void flush() {
		if (mHandle != -1) {
			SerialApi.flush(mHandle);
		}
	}
	
	public int read(byte[] buffer, int offset, int maxLength) {
		// 0 comes back both when closed and when nothing was read, so callers cannot tell these
		// apart.
		int actNum = 0;
		if (mHandle != -1)
			actNum = SerialApi.read(mHandle, buffer, offset, maxLength);
		return actNum;
	}
	
	public int readBlock(byte[] buffer, int offset, int maxLength, int timeout) {
		int actNum = 0;
		if (mHandle != -1)
			actNum = SerialApi.readBlock(mHandle, buffer, offset, maxLength, timeout);
		return actNum;
	}

	public void write(byte[] buffer, int offset, int length) {
		if (mHandle != -1)
			SerialApi.write(mHandle, buffer, offset, length);
	}
	
	public int readUntilNoReply(byte[] buf, int offset, int maxLength, int timeout, int intervalTimeout) {
		return SerialApi.readUntilNoReply(mHandle, buf, offset, maxLength, timeout, intervalTimeout);
	}
}
