/*
 * Manages a Bluetooth Classic link through the bound CoboBtClassicService and turns its broadcasts
 * into CoboHardwareModuleListener callbacks. connectToDevice binds the service or reuses it, and
 * onServiceConnected registers the broadcast receiver and starts authentication. The receiver
 * creates a CoboParser on authorization, feeds it incoming bytes, and destroys it on disconnection
 * or failure. Parsed packets come back through the CoboParserListener methods and are posted to a
 * dedicated handler thread before reaching the listener. sendData has CoboParser build the
 * outgoing packets and hands each one to the service in order.
 */
package com.dralelix.cobolibrary;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.dralelix.cobolibrary.interfaces.CoboHardwareModuleListener;
import com.dralelix.cobolibrary.interfaces.CoboParserListener;
import com.dralelix.sdk.core.DQError;
import com.dralelix.sdk.core.DQUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CoboHardwareModule implements CoboParserListener {

	private static final String TAG = "CoboHardwareModule";

	private Context mContext;
	private CoboBtClassicService mCoboClassicService = null;
	private CoboParser mCoboParser;

	private CoboHardwareModuleListener mListener;
	private HandlerThread mListenerHandlerThread;
	private Handler mListenerHandler;
	/**
	 * Kept together with mDevice until the service connects, because on a fresh bind
	 * authentication starts in onServiceConnected rather than in connectToDevice.
	 */
	private DQUnit connectingUnit;

	private boolean mIsClassicServiceRunning = false;

	public CoboHardwareModule(Context context, CoboHardwareModuleListener listener) {

		mContext = context;
		mListener = listener;

		// Runnables posted through mListenerHandler run on this thread one at a time, in posting
		// order, away from the thread that delivers broadcasts.
		mListenerHandlerThread = new HandlerThread("com.dralelix.cobolibrary.CoboHardwareModule.mListenerHandlerThread");
		mListenerHandlerThread.start();
		mListenerHandler = new Handler(mListenerHandlerThread.getLooper());
	}

	/* ===============      Bluetooth Classic ===================== */
	BluetoothDevice mDevice;

	public boolean connectToDevice(BluetoothDevice device, DQUnit dqUnit) {
		if(device != null && mContext != null)
		{
			connectingUnit = dqUnit;
			mDevice = device;

			// A true return only means authentication was started or the bind was accepted; the
			// outcome arrives later as an ACTION_CLASSIC_AUTHORIZED or CONNECTION_FAILED
			// broadcast.
			if(mCoboClassicService != null)
			{
				mCoboClassicService.authenticateWithDevice(device, dqUnit);
			}
			else
			{
				Intent gattServiceIntent = new Intent(mContext, CoboBtClassicService.class);
				// BIND_AUTO_CREATE creates the service if needed; a false return means the bind
				// failed and onServiceConnected will not run.
				mIsClassicServiceRunning = mContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
				if(mIsClassicServiceRunning)
				{
					Log.d(TAG, "bindService true");
				}
				else
				{
					Log.d(TAG, "bindService false");
					return false;
				}
			}

			return true;
		}
		else
		{
			return false;
		}
	}

	// Code to manage Service lifecycle.
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {

			mCoboClassicService = ((CoboBtClassicService.LocalBinder) service).getService();

			// The User's SDK Version is Android (33) and above.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				// RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app's own
				// package.
				mContext.registerReceiver(mClassicUpdateReceiver, makeClassicUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
			}
			// The User's SDK Version is less than Android (33).
			else {
				mContext.registerReceiver(mClassicUpdateReceiver, makeClassicUpdateIntentFilter());
			}

			// The receiver is registered before authentication starts, so the authorization or
			// failure broadcast that answers it cannot be missed.
			mCoboClassicService.authenticateWithDevice(mDevice, connectingUnit);

			mIsClassicServiceRunning = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mCoboClassicService = null;

			mIsClassicServiceRunning = false;
		}
	};

	private final BroadcastReceiver mClassicUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Disconnection and error callbacks below are called directly on the broadcast thread,
			// while the connection callback is posted to the listener thread.
			switch (action) {
				case "com.dralelix.cobolibrary.ACTION_CLASSIC_DISCONNECTED":
					if(mCoboParser != null) {
						mCoboParser.destroy();
						mCoboParser = null;
					}

					mListener.onCoboHardwareModuleDisconnection();
					break;
				case "com.dralelix.cobolibrary.ACTION_CLASSIC_AUTHORIZED":

					// A fresh parser is made on each authorization, so no bytes buffered from an
					// earlier link carry over.
					mCoboParser = new CoboParser(CoboHardwareModule.this);

					postToListener(new Runnable() {
						@Override
						public void run() {
							mListener.onCoboHardwareModuleConnection();
						}
					});
					break;

				case "com.dralelix.cobolibrary.CONNECTION_FAILED":

					if(mCoboParser != null) {
						mCoboParser.destroy();
						mCoboParser = null;
					}

					mListener.onCoboHardwareModuleError(new DQError("Connection Failed"));
					// Silent, because onCoboHardwareModuleError has already told the listener; it
					// does nothing unless the service is bound and running.
					disconnect(true);
					break;

				case "com.dralelix.cobolibrary.ACTION_DATA_AVAILABLE":

					if(mCoboParser != null)
					{
						// Bytes arriving before authorization, while mCoboParser is still null,
						// are dropped.
						mCoboParser.appendData(intent.getByteArrayExtra("com.dralelix.cobolibrary.EXTRA_DATA"));
					}
					break;
			}
		}
	};

	private static IntentFilter makeClassicUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dralelix.cobolibrary.ACTION_CLASSIC_DISCONNECTED");
		intentFilter.addAction("com.dralelix.cobolibrary.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.dralelix.cobolibrary.ACTION_CLASSIC_AUTHORIZED");
		intentFilter.addAction("com.dralelix.cobolibrary.CONNECTION_FAILED");
		return intentFilter;
	}


	//****************************************************************************
	// Disconnect Methods
	//****************************************************************************

	/**
	 * This is the method that cobo hardware module should call when wants to disconnect.
	 * @param silent - it disconnect silently and do not notify CoboHardwareModuleListener onCoboHardwareModuleDisconnection
	 * @return true if successful.
	 */
	public boolean disconnect(boolean silent)
	{
		// Teardown order: the service drops the link, then it is unbound, broadcasts stop, and the
		// service is stopped. With no connected service this returns false and notifies no one.
		if(mCoboClassicService != null && mIsClassicServiceRunning)
		{
			mCoboClassicService.disconnect();

			mContext.unbindService(mServiceConnection);
			mContext.unregisterReceiver(mClassicUpdateReceiver);
			Intent intent = new Intent(mContext, CoboBtClassicService.class);
			mContext.stopService(intent);

			mCoboClassicService = null;

			if (!silent) {
				mListener.onCoboHardwareModuleDisconnection();
			}

			return true;
		}

		return false;
	}


	//****************************************************************************
	// Send Methods
	//****************************************************************************

	public boolean sendData(byte[] data)
	{
		// Check it is connected
		if(mCoboClassicService == null)
		{
			return false;
		}

		Log.i(TAG, "Sendata To Socket");

		Vector<byte[]> dataPacket = new Vector<byte[]>();

		// Custom outgoing data and ordinary data go through different builders, each returning a
		// Vector of byte arrays to send in order.
		if(!CoboParser.isCustomDataOut(data))
		{
			dataPacket = CoboParser.createPacketForData(data);
		}
		else
		{
			dataPacket = CoboParser.createPacketForCustomDataOut(data);
		}


		// A null or empty packet list counts as a failed send.
		if(dataPacket!=null && dataPacket.size() > 0)
		{
			boolean sent = true;
			// 앞에서 부터 처리하여 준다.
			for (  int ii = 0; ii < dataPacket.size(); ii=ii+1) {
				byte[] value = dataPacket.get(ii);

				StringBuilder sbuilder = new StringBuilder(value.length);

				for(int i=0; i<value.length; i++)
				{
					// Each byte is logged as two hex digits and a space, so bytes 0x0A and 0xFF
					// log as "0A FF ".
					sbuilder.append(String.format("%02X ", value[i]));
				}

				Log.d(TAG, "Notifying " + value.length + " bytes: " +sbuilder.toString() );

				if(mIsClassicServiceRunning && mCoboClassicService != null) {
					// The index and total tell the service each packet's place in the sequence;
					// one failed packet marks the whole send as failed, but the remaining packets
					// are still sent.
					if(!mCoboClassicService.sendNotification(value, ii, dataPacket.size()))
					{
						Log.e(TAG, "sendNotification returns false");
						sent = false;
					}
				}

			}

			return sent;
		}

		return false;
	}





	//****************************************************************************
	// COBO Parser Interface
	//****************************************************************************
	@Override
	public void onPacketReceived(final byte[] packet)
	{
		// Pass to CoboHardwareModuleListener

		postToListener(new Runnable() {
			@Override
			public void run() {
				mListener.onCoboHardwareModuleReceiveData(packet);
			}
		});

	}

	/**
	 * Wraps custom data in an 8-byte header and a one-byte checksum, then delivers the result like
	 * any other received packet.
	 */
	@Override
	public void onCustomPacketReceived(byte[] data)
	{

		int i=0;
		List<Byte> dq_packet_data_list = new ArrayList<>();

		byte[] header = {0x44, 0x51, 0x00, 0x30, 0x00, 0x01, 0x0A, 0x00};

		// Both lengths are cast to a byte, so they wrap for data longer than 252 and 255 bytes
		// respectively. For 2 data bytes, header[4] is 5 and header[7] is 2, giving an 11-byte
		// packet.
		header[4] = (byte)(data.length+3);
		header[7] = (byte)(data.length);

		for(i=0; i<header.length; i++)
		{
			dq_packet_data_list.add(header[i]);
		}

		for(i=0; i<data.length; i++)
		{
			dq_packet_data_list.add(data[i]);
		}



		int sum=0;
		for(i=0; i<dq_packet_data_list.size(); i++)
		{
			int addnum = dq_packet_data_list.get(i) & 0xff;
			sum = sum + addnum;
		}

		// The checksum is the unsigned sum of every header and data byte, kept modulo 256; a sum
		// of 0x1F3 is stored as 0xF3.
		sum = sum & 0xff;
		dq_packet_data_list.add((byte)(sum & 0xff));

		byte[] dq_packet_data = new byte[dq_packet_data_list.size()];
		for(i=0; i<dq_packet_data.length; i++)
		{
			dq_packet_data[i] = dq_packet_data_list.get(i);
		}

		// Deliver on the listener handler thread
		postToListener(new Runnable() {
			@Override
			public void run() {
				mListener.onCoboHardwareModuleReceiveData(dq_packet_data);
			}
		});


	}


	private void postToListener(Runnable r) {
		// Runnables are dropped, not queued, while either the handler or the listener is null.
		if(mListenerHandler!= null && mListener !=null) {
			mListenerHandler.post(r);
		}
	}

}
