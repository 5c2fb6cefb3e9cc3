package com.dralelix.cobolibrary.interfaces;

import android.bluetooth.BluetoothDevice;

public interface CoboDiscovererListener {

	/** Bluetooth is missing, off or unusable; the message says which. */
	void onDiscoveryError(String message);

	/** A paired Cobo router (BT-ROUTER) was found. */
	void onDeviceDiscovered(BluetoothDevice device);
}
