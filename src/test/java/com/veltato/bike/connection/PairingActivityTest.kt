/*
 * Runs PairingActivity's search against DashboardHost and checks the status text for each outcome.
 * A reported unit becomes the associated, paired vehicle; a missing router, Bluetooth off and a
 * refused permission each show their own message.
 */
package com.veltato.bike.connection

import android.Manifest
import android.content.pm.PackageManager
import android.widget.TextView
import com.dralelix.cobolibrary.DashboardHost
import com.dralelix.cobolibrary.unitPacket
import com.veltato.bike.R
import com.veltato.bike.data.DataManager
import com.veltato.bike.data.vehicle.VehicleModel
import com.veltato.bike.ui.vehicle.configuration.VehicleDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PairingActivityTest {

    @After
    fun tearDown() = DataManager.logout()

    /**
     * setup takes the activity through create, start and resume before the search button is
     * clicked.
     */
    private fun search(): PairingActivity =
        Robolectric.buildActivity(PairingActivity::class.java).setup().get().apply {
            findViewById<TextView>(R.id.pairingSearch)!!.performClick()
        }

    private fun PairingActivity.status() = findViewById<TextView>(R.id.pairingStatus)!!.text.toString()

    @Test
    fun theUnitTheDashboardReportsBecomesTheAssociatedVehicle() {
        val host = DashboardHost()
        val pairing = search()
        // The unit packet is sent only once the status says the activity is waiting for a unit.
        host.waitUntil { pairing.status() == pairing.getString(R.string.e_pairing_waiting_unit) }

        host.send(unitPacket("ZAPM-0001", VehicleModel.ID_medley_my_2019_125_e5))
        // Finishing marks the end of pairing. The checks below read what it left in DataManager.
        host.waitUntil { pairing.isFinishing }

        val vehicle = DataManager.getAssociatedVehicle()
        assertEquals("ZAPM-0001", vehicle.serial)
        assertEquals(VehicleModel.ID_medley_my_2019_125_e5, DataManager.getAssociatedVehicleModel().modelId)
        assertTrue(vehicle.isBTPaired)
        // The rider names it next, while the session starts
        assertEquals(VehicleDetailActivity::class.java.name, shadowOf(pairing).nextStartedActivity.component!!.className)
        assertNotNull(DataManager.getDashboardConnector())
    }

    @Test
    fun noPairedRouterIsShown() {
        // The only bonded device has a name other than the router's default. The no-router message
        // is expected at once, with no waiting.
        DashboardHost("Headset")

        val pairing = search()

        assertEquals(pairing.getString(R.string.e_pairing_no_router), pairing.status())
    }

    @Test
    fun bluetoothOffIsShown() {
        shadowOf(DashboardHost().adapter).setEnabled(false)

        val pairing = search()

        // The error string takes "Bluetooth Classic" as its argument.
        assertEquals(pairing.getString(R.string.e_pairing_error, "Bluetooth Classic"), pairing.status())
    }

    @Test
    fun aRefusedPermissionIsShown() {
        val host = DashboardHost()
        shadowOf(host.app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)

        val pairing = search()
        val request = shadowOf(pairing).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.BLUETOOTH_CONNECT), request.requestedPermissions.toList())
        // The test delivers the denial itself, calling onRequestPermissionsResult with the
        // recorded request code.
        pairing.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))

        assertEquals(pairing.getString(R.string.e_pairing_permission), pairing.status())
    }
}
