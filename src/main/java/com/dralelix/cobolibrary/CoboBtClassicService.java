package com.dralelix.cobolibrary;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.dralelix.sdk.core.DQUnit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.Vector;

/**
 * The Bluetooth Classic link to the Cobo router: one RFCOMM (SPP) socket. What happens on it is
 * broadcast inside the app for CoboHardwareModule.
 */
public class CoboBtClassicService extends Service {

	private static final String TAG = "CoboBtClassicService";

	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static final String ACTION_CLASSIC_DISCONNECTED = "com.dralelix.cobolibrary.ACTION_CLASSIC_DISCONNECTED";
	private static final String ACTION_CLASSIC_AUTHORIZED = "com.dralelix.cobolibrary.ACTION_CLASSIC_AUTHORIZED";
	private static final String CONNECTION_FAILED = "com.dralelix.cobolibrary.CONNECTION_FAILED";
	private static final String ACTION_DATA_AVAILABLE = "com.dralelix.cobolibrary.ACTION_DATA_AVAILABLE";
	private static final String EXTRA_DATA = "com.dralelix.cobolibrary.EXTRA_DATA";

	private final IBinder mBinder = new LocalBinder();

	private BluetoothSocket mSocket;
	private OutputStream mOutputStream;

	public class LocalBinder extends Binder {
		public CoboBtClassicService getService() {
			return CoboBtClassicService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Connects to the router on a background thread and, when a unit is given, tells the router
	 * which unit to talk to; then reads until the link ends.
	 */
	public void authenticateWithDevice(final BluetoothDevice device, final DQUnit unit) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BluetoothSocket socket;
				try {
					socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
					socket.connect();
					synchronized (CoboBtClassicService.this) {
						mSocket = socket;
						mOutputStream = socket.getOutputStream();
					}
					if (unit != null) {
						send(CoboParser.createPacketForCustomDataOut(selectUnitMessage(unit)));
					}
				} catch (IOException e) {
					Log.e(TAG, "Connection failed: " + e.getMessage());
					broadcast(new Intent(CONNECTION_FAILED));
					return;
				}

				broadcast(new Intent(ACTION_CLASSIC_AUTHORIZED));
				read(socket);
			}
		}, TAG).start();
	}

	private static byte[] selectUnitMessage(DQUnit unit) {
		byte[] serial = unit.getSerial().getBytes(StandardCharsets.US_ASCII);
		byte[] message = new byte[serial.length + 3];
		message[0] = CoboParser.CUSTOM_ID;
		message[1] = CoboParser.CUSTOM_COMMAND;
		message[2] = (byte) serial.length;
		System.arraycopy(serial, 0, message, 3, serial.length);
		return message;
	}

	private void read(BluetoothSocket socket) {
		byte[] buffer = new byte[1024];
		try {
			InputStream inputStream = socket.getInputStream();
			int count;
			while ((count = inputStream.read(buffer)) != -1) {
				Intent intent = new Intent(ACTION_DATA_AVAILABLE);
				intent.putExtra(EXTRA_DATA, Arrays.copyOf(buffer, count));
				broadcast(intent);
			}
		} catch (IOException e) {
			Log.d(TAG, "Read ended: " + e.getMessage());
		}

		// The router closed the link; disconnect() reports its own closing
		if (release(socket)) {
			broadcast(new Intent(ACTION_CLASSIC_DISCONNECTED));
		}
	}

	private void send(Vector<byte[]> packets) throws IOException {
		for (int i = 0; i < packets.size(); i++) {
			if (!sendNotification(packets.get(i), i, packets.size())) {
				throw new IOException("write failed");
			}
		}
	}

	/**
	 * Writes packet index of count; the stream is flushed after the last one.
	 */
	public synchronized boolean sendNotification(byte[] value, int index, int count) {
		if (mOutputStream == null) {
			return false;
		}

		try {
			mOutputStream.write(value);
			if (index == count - 1) {
				mOutputStream.flush();
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "Write failed: " + e.getMessage());
			return false;
		}
	}

	public void disconnect() {
		BluetoothSocket socket = mSocket;
		if (socket != null && release(socket)) {
			broadcast(new Intent(ACTION_CLASSIC_DISCONNECTED));
		}
	}

	/**
	 * Closes the socket if it is still the current one; true when this call closed it.
	 */
	private synchronized boolean release(BluetoothSocket socket) {
		if (socket != mSocket) {
			return false;
		}

		mSocket = null;
		mOutputStream = null;
		try {
			socket.close();
		} catch (IOException e) {
			Log.w(TAG, "Close failed: " + e.getMessage());
		}
		return true;
	}

	// Package-bound, so the receiver registered as not exported gets it
	private void broadcast(Intent intent) {
		sendBroadcast(intent.setPackage(getPackageName()));
	}
}
