/*
 * Finds already paired Bluetooth Classic devices whose name equals DEVICE_NAME and reports each
 * one through CoboDiscovererListener. startDiscovering runs initializeBluetooth, which caches the
 * BluetoothManager and checks the feature, the adapter and its enabled state. _startDiscovering
 * then re-checks the default adapter and hands off to DiscoverPaired, which walks the bonded set.
 * Setup failures reach the listener as onDiscoveryError, and unpaired devices are never scanned
 * for.
 */
package com.dralelix.cobolibrary;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.dralelix.cobolibrary.interfaces.CoboDiscovererListener;

import java.util.Set;

public class CoboDiscoverer {

    private static final String TAG = "CoboDiscoverer";
    /**
     * Compared by exact, case-sensitive equality against each bonded device's name.
     */
    private static final String DEVICE_NAME = "BT-ROUTER";

    private Context mContext;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    private CoboDiscovererListener mListener;



    public CoboDiscoverer(Context context, CoboDiscovererListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void startDiscovering() {
        // Initialization runs only while the manager is still null; once it has succeeded, later
        // calls skip it and rely on the checks in _startDiscovering instead.
        if ((mBluetoothManager == null) && !initializeBluetooth()) {
            return;
        }

        _startDiscovering();
    }

    public void stopDiscovering() {

        // Same lazy initialization as startDiscovering; past that point the method only logs.
        if ((mBluetoothManager == null) && !initializeBluetooth()) {
            return;
        }

        Log.d(TAG, "Cobo Discoverer - stopDiscovery");

    }


    /**
     * Initializes Bluetooth adapter.
     */
    private boolean initializeBluetooth() {
        // Checks run in order and stop at the first failure, which is reported through
        // onDiscoveryError before returning false; a null context returns false without any
        // report. The manager is kept in mBluetoothManager, so it is fetched from the system only
        // once.
        if (mContext == null) {
            return false;
        }

        // Ensure Bluetooth is available on the device and it is enabled. If not,
        // report the error to the listener.
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
            Log.e(TAG, "Bluetooth Classic not supported.");
            mListener.onDiscoveryError("Bluetooth Classic not supported.");
            return false;
        }

        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                mListener.onDiscoveryError("Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            mListener.onDiscoveryError("Unable to obtain a BluetoothAdapter.");
            return false;
        }


        // Checks for bluetoothadapter enabled.
        if (!mBluetoothAdapter.isEnabled()) {
            Log.e(TAG, "Bluetooth not enabled.");
            mListener.onDiscoveryError("Bluetooth Classic");
            return false;
        }

        return true;
    }


    private void _startDiscovering() {

        Log.d(TAG, "_startDiscovering");

        // The default adapter replaces whatever initializeBluetooth stored, so this path still has
        // an adapter on later calls that skipped initialization.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            Log.d(TAG, "Bluetooth not supported");
            mListener.onDiscoveryError("Bluetooth Classic not supported.");
            return;
        }

        // checks for bluetoothadapter enabled.
        if (!mBluetoothAdapter.isEnabled()) {
            Log.d(TAG, "Bluetooth not active");
            mListener.onDiscoveryError("Bluetooth Classic not active.");
            return;

        }

        /* ==================== Bluetooth Classic ========================== */
        DiscoverPaired();
    }


    private void DiscoverPaired() {

        // On Android 12 (API 31) and above, reading bonded devices and their names needs
        // BLUETOOTH_CONNECT; without it the scan ends with only a log entry and the listener gets
        // no callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && (mContext.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)) {
            Log.e(TAG, "Please check BLUETOOTH_CONNECT and BLUETOOTH_SCAN PERMISSION");
            return;
        }

        // Get the list of paired devices.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        // An empty bonded set ends the scan silently, with no callback.
        if (!pairedDevices.isEmpty()) {
            Log.d(TAG, "Device paired " + pairedDevices.size());
            // Loop through the paired devices.
            for (BluetoothDevice device : pairedDevices) {
                // Check if the device's name matches the desired name.
                if(device.getName() != null )
                {
                    Log.d(TAG, "Device name " + device.getName());
                    // Every match is reported, so two paired devices with this name give two
                    // onDeviceDiscovered calls.
                    if (device.getName().equals(DEVICE_NAME)) {

                        mListener.onDeviceDiscovered(device);
                    }
                }
            }
        }

    }
}
