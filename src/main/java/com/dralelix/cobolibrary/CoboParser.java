package com.dralelix.cobolibrary;

import android.util.Log;

import com.dralelix.cobolibrary.interfaces.CoboParserListener;

import java.util.Arrays;
import java.util.Vector;

/**
 * Splits the router's byte stream into "DQ" packets: 0x44 0x51, a two-byte type, a length byte,
 * the payload and a checksum (sum of all the bytes before it & 0xFF). A packet may arrive in
 * pieces, so the rest is kept for the next chunk.
 */
public class CoboParser {

	private static final String TAG = "CoboParser";

	private static final int HEADER_SIZE = 5;
	private static final int MAX_PAYLOAD = 0xFF;

	// Dashboard data, passed on whole
	private static final int TYPE_DATA = 0x0020;
	// The router's own messages (unit report in, unit selection out), passed on as payload
	private static final int TYPE_CUSTOM = 0x0040;

	// Sub-header the SDK puts before custom data (see CoboHardwareModule.onCustomPacketReceived)
	static final byte CUSTOM_ID = 0x01;
	static final byte CUSTOM_COMMAND = 0x0A;

	private CoboParserListener mListener;
	private byte[] mBuffer = new byte[0];

	public CoboParser(CoboParserListener listener) {
		mListener = listener;
	}

	public void destroy() {
		mListener = null;
		mBuffer = new byte[0];
	}

	public void appendData(byte[] data) {
		if (data == null) {
			return;
		}

		byte[] buffer = Arrays.copyOf(mBuffer, mBuffer.length + data.length);
		System.arraycopy(data, 0, buffer, mBuffer.length, data.length);

		int start = 0;
		while (mListener != null) {
			// Skip to the next "DQ"; a last lone 0x44 may be the start of one
			while (start < buffer.length && !(buffer[start] == 0x44 && (start + 1 == buffer.length || buffer[start + 1] == 0x51))) {
				start++;
			}
			if (buffer.length - start <= HEADER_SIZE) {
				break;
			}

			int size = HEADER_SIZE + (buffer[start + 4] & 0xff) + 1;
			if (buffer.length - start < size) {
				break;
			}

			byte[] packet = Arrays.copyOfRange(buffer, start, start + size);
			start += size;

			if (checksum(packet, size - 1) != packet[size - 1]) {
				Log.w(TAG, "Dropped packet with wrong checksum");
				continue;
			}

			if (type(packet) == TYPE_CUSTOM) {
				mListener.onCustomPacketReceived(Arrays.copyOfRange(packet, HEADER_SIZE, size - 1));
			} else {
				mListener.onPacketReceived(packet);
			}
		}

		mBuffer = Arrays.copyOfRange(buffer, start, buffer.length);
	}

	/**
	 * True for a custom message meant for the router itself: it starts with the SDK's custom
	 * sub-header 0x01 0x0A and a length byte.
	 */
	public static boolean isCustomDataOut(byte[] data) {
		return data.length >= 3 && data[0] == CUSTOM_ID && data[1] == CUSTOM_COMMAND;
	}

	/**
	 * Frames data for the dashboard, split into packets of at most 255 payload bytes, in order.
	 */
	public static Vector<byte[]> createPacketForData(byte[] data) {
		Vector<byte[]> packets = new Vector<>();
		for (int from = 0; from < data.length; from += MAX_PAYLOAD) {
			packets.add(createPacket(TYPE_DATA, data, from, Math.min(MAX_PAYLOAD, data.length - from)));
		}
		return packets;
	}

	/**
	 * Frames the body of a custom message (after 0x01 0x0A length) as one custom packet; null when
	 * the message is shorter than its length byte says.
	 */
	public static Vector<byte[]> createPacketForCustomDataOut(byte[] data) {
		int length = data[2] & 0xff;
		if (data.length < 3 + length) {
			return null;
		}

		Vector<byte[]> packets = new Vector<>();
		packets.add(createPacket(TYPE_CUSTOM, data, 3, length));
		return packets;
	}

	private static byte[] createPacket(int type, byte[] data, int from, int length) {
		byte[] packet = new byte[HEADER_SIZE + length + 1];
		packet[0] = 0x44;
		packet[1] = 0x51;
		packet[2] = (byte) (type >> 8);
		packet[3] = (byte) type;
		packet[4] = (byte) length;
		System.arraycopy(data, from, packet, HEADER_SIZE, length);
		packet[packet.length - 1] = checksum(packet, packet.length - 1);
		return packet;
	}

	private static int type(byte[] packet) {
		return ((packet[2] & 0xff) << 8) | (packet[3] & 0xff);
	}

	private static byte checksum(byte[] packet, int count) {
		int sum = 0;
		for (int i = 0; i < count; i++) {
			sum = sum + (packet[i] & 0xff);
		}
		return (byte) (sum & 0xff);
	}
}
