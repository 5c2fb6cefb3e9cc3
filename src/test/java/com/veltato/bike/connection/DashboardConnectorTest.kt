/*
 * Drives DashboardConnector and DataManager end to end against DashboardHost. A paired vehicle
 * connects, and DQ frames sent over the socket update the model's vehicle data and are written as
 * rows to the trip CSV. The link ends when either side closes it. Connection state is observed
 * through ConnectionEvent posts on the default EventBus: PMP3 events for the Medley E5, PMP2
 * events for the Beverly 350. Each test waits on files and events because the link works on its
 * own threads.
 */
package com.veltato.bike.connection

import android.os.Looper
import com.dralelix.cobolibrary.DashboardHost
import com.dralelix.cobolibrary.dq
import com.dralelix.cobolibrary.unitPacket
import com.veltato.bike.connection.event.ConnectionEvent
import com.veltato.bike.data.DataManager
import com.veltato.bike.data.VehicleDataBeverly
import com.veltato.bike.data.VehicleDataMedleyEuro5
import com.veltato.bike.data.vehicle.VehicleModel
import com.veltato.bike.database.entities.Vehicle
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import java.io.File
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class DashboardConnectorTest {

    private val host = DashboardHost()
    private val recorder = Recorder().also { EventBus.getDefault().register(it) }

    class Recorder {
        /**
         * Synchronized because posts can come from the link's threads while the test thread reads.
         */
        val events: MutableList<Class<*>> = Collections.synchronizedList(mutableListOf())
        @Subscribe fun on(e: ConnectionEvent.Pmp2.OnConnected) { events += e.javaClass }
        @Subscribe fun on(e: ConnectionEvent.Pmp2.OnDisconnected) { events += e.javaClass }
        @Subscribe fun on(e: ConnectionEvent.Pmp3.OnConnected) { events += e.javaClass }
        @Subscribe fun on(e: ConnectionEvent.Pmp3.OnDisconnected) { events += e.javaClass }
    }

    @After
    fun tearDown() {
        // DataManager state is global, so it is logged out after each test to keep it from
        // reaching the next one.
        EventBus.getDefault().unregister(recorder)
        DataManager.logout()
    }

    /**
     * Marks the vehicle as paired and returns only after the first connection event, asserting
     * that the connector then reports itself connected.
     */
    private fun connect(modelId: String): DashboardConnector {
        val vehicle = Vehicle("SN-$modelId", "").apply { this.modelId = modelId; isBTPaired = true }
        return DashboardConnector(host.app).apply {
            connect(vehicle, DataManager.getVehicleModelById(modelId)!!)
            host.waitUntil { recorder.events.isNotEmpty() }
            assertTrue(isConnected())
        }
    }

    /** Data rows written to the trip's data file (its first line is the header). */
    private fun rows() = File(host.app.filesDir, "trips").listFiles { f -> f.name.endsWith("_trip.csv") }
        ?.sumOf { it.readLines().size - 1 } ?: 0

    // Medley E5 frame: 4000 rpm, 50 km/h, odometer 1234 km, coolant 90 °C
    private fun medleyFrame(fuel: Int) =
        dq(0x20, 0x0F, 0xA0, 100, 40, 130, 125, 0, 0, 0x13, 0x88, 0, 0x04, 0xD2, 0, 0, 0, 45, fuel, 0, 0)

    @Test
    fun medleyE5FramesFeedItsTripUntilTheDashboardCloses() {
        val connector = connect(VehicleModel.ID_medley_my_2019_125_e5)
        assertEquals(listOf(ConnectionEvent.Pmp3.OnConnected::class.java), recorder.events)

        // This gives 51 frames: 49 at fuel 6, one at fuel 2 with a broken checksum, then one at
        // fuel 5. With the bad one dropped, 50 rows are expected and the last level read is 5.
        val frames = (1..49).map { medleyFrame(6) } + medleyFrame(2).also { it[it.size - 1]++ } + medleyFrame(5)
        // The unit report goes ahead of the frames in the same write.
        host.send(unitPacket("SN", VehicleModel.ID_medley_my_2019_125_e5) + frames.reduce { a, b -> a + b })
        val data = DataManager.vehicleDataManager.vehicleData as VehicleDataMedleyEuro5
        host.waitUntil { rows() == 50 }

        // The unit report and the frame with a wrong checksum are no samples
        assertEquals(5, data.fuelLevel)
        assertEquals(1234.0, data.odometerKm, 0.0)
        assertEquals(90.0, data.coolantTemperatureCelsius, 0.0)

        // Closing the host's input ends the link from the dashboard side, which also clears the
        // vehicle data.
        host.close()
        host.waitUntil { recorder.events.size == 2 }
        assertEquals(ConnectionEvent.Pmp3.OnDisconnected::class.java, recorder.events[1])
        assertFalse(connector.isConnected())
        assertNull(DataManager.vehicleDataManager.vehicleData)
    }

    @Test
    fun beverly350PropertiesComeThroughPmp2UntilTheAppDisconnects() {
        val connector = connect(VehicleModel.ID_beverly_my_2020_350)
        assertEquals(listOf(ConnectionEvent.Pmp2.OnConnected::class.java), recorder.events)

        // Per dbc_beverly_my_2020_350: 3000 rpm, 40 km/h front and rear, traction control level, coolant 90 °C
        val packets = (1..10).map { dq(0x20, 0x0B, 0xB8, 0x0F, 0xA0, 0x0F, 0xA0, 100, 50, 2 - it % 2, 130, 128, 0, 0, 0) }
        // The byte 2 - it % 2 runs 1, 2, 1, 2 and so on over it = 1..10. That gives five rises to
        // level 2 and a last level of 2.
        host.send(packets.reduce { a, b -> a + b })
        val data = DataManager.vehicleDataManager.vehicleData as VehicleDataBeverly
        host.waitUntil { rows() == 10 }

        // Each step from level 1 to 2 counts once
        assertEquals(5, data.tractionControlCounter)
        assertEquals(2, data.tractionControlLevel)
        assertEquals(90.0, data.coolantTemperatureCelsius, 0.0)

        // Here the app ends the link, and a PMP2 disconnect event follows.
        connector.disconnect()
        host.waitUntil { recorder.events.size == 2 }
        assertEquals(ConnectionEvent.Pmp2.OnDisconnected::class.java, recorder.events[1])
        assertFalse(connector.isConnected())
    }

    @Test
    fun aSecondConnectionEndsTheFirstAndCountsEachPacketOnce() {
        // connectDashboard takes no vehicle of its own, so the associated vehicle and its model
        // are set first.
        DataManager.setAssociatedVehicle(Vehicle("SN-1", "").apply { modelId = VehicleModel.ID_medley_my_2019_125_e5 })
        DataManager.connectDashboard(host.app)
        host.waitUntil { recorder.events.size == 1 }

        // The router hands the new link a socket of its own
        ShadowBluetoothDevice.reset()
        // Built after the reset so the second connection gets this new host's socket, which is
        // where the frames are sent.
        val second = DashboardHost()
        DataManager.connectDashboard(host.app)
        // Three events are awaited: the first link connected, then ended, then the new one
        // connected.
        host.waitUntil { recorder.events.size >= 3 }
        second.send((1..10).map { medleyFrame(6) }.reduce { a, b -> a + b })
        host.waitUntil { rows() >= 10 }
        // Time for a module that still listens to the ended link to count the packets again
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()

        // Still exactly 10 rows after the pause, so each frame from the new link was written once.
        assertEquals(10, rows())
        assertEquals(
            listOf(ConnectionEvent.Pmp3.OnConnected::class.java, ConnectionEvent.Pmp3.OnDisconnected::class.java, ConnectionEvent.Pmp3.OnConnected::class.java),
            recorder.events
        )
    }
}
