/*
 * Runs CoboDiscoverer against DashboardHost's single bonded device and records what its listener
 * reports: device names and error messages.
 */
package com.dralelix.cobolibrary

import android.Manifest
import android.bluetooth.BluetoothDevice
import com.dralelix.cobolibrary.interfaces.CoboDiscovererListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoboDiscovererTest {

    private val errors = mutableListOf<String>()
    private val found = mutableListOf<String>()
    private val listener = object : CoboDiscovererListener {
        override fun onDiscoveryError(message: String) { errors += message }
        override fun onDeviceDiscovered(device: BluetoothDevice) { found += device.name }
    }

    /**
     * The assertions follow startDiscovering directly, with no waiting, so these cases expect the
     * listener to have been called before it returns.
     */
    private fun discover(host: DashboardHost) = CoboDiscoverer(host.app, listener).startDiscovering()

    @Test
    fun findsThePairedRouter() {
        discover(DashboardHost())

        assertEquals(listOf("BT-ROUTER"), found)
        assertTrue(errors.isEmpty())
    }

    @Test
    fun withoutTheConnectPermissionNothingIsListed() {
        val host = DashboardHost()
        shadowOf(host.app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)

        discover(host)

        assertTrue(found.isEmpty())
        assertTrue(errors.isEmpty())
    }
}
