package com.veltato.bike.ui.vehicle.livetracking

import android.os.Looper
import androidx.viewpager.widget.ViewPager
import com.veltato.bike.R
import com.veltato.bike.data.DataManager
import com.veltato.bike.data.vehicle.VehicleModel
import com.veltato.bike.database.entities.Vehicle
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The live screen follows the refresh events of the data object the connector feeds. */
@OptIn(ExperimentalUnsignedTypes::class)
@RunWith(RobolectricTestRunner::class)
class LiveTrackingTest {

    @Test
    fun medleyFramesShowInTilesAndGaugesInTheDashboardUnits() {
        val vehicle = Vehicle("LT-1", "u").apply { modelId = VehicleModel.ID_medley_my_2019_125_e5 }
        DataManager.setAssociatedVehicle(vehicle)
        val manager = DataManager.getVehicleDataManager()
        // The database refuses the main thread, as the connector's calls do.
        runBlocking(Dispatchers.IO) { manager.startSession(vehicle, DataManager.getAssociatedVehicleModel(), null) }
        val controller = Robolectric.buildActivity(LiveTrackingActivity::class.java).setup()
        val screen = controller.get()

        // 4000 rpm, throttle 50 %, 2.0 l/h, miles selected on the dashboard (byte 7), 60.00 km/h.
        val frame = ubyteArrayOf(0x0Fu, 0xA0u, 125u, 40u, 130u, 130u, 0u, 0x01u, 0x17u, 0x70u,
            0u, 0u, 100u, 0u, 0u, 0u, 40u, 5u, 0u, 0u)
        // One frame a second for a minute, the refresh (every 100 ms) running in between.
        repeat(60) {
            manager.onFrame(frame)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }

        // About 0.98 km at 60 km/h.
        val distance = screen.requireViewById<TrackingInfoView>(R.id.tripDistance)
        assertEquals("0.6", distance.mValue.text.toString())
        assertEquals("mi", distance.mLabelUnit.text.toString())
        // 60 km/h on 2.0 l/h is 30 km/l, shown in US gallons under the US locale.
        val pager = screen.requireViewById<ViewPager>(R.id.vehicleLiveTrackingQuadrantPager)
        val consumption = pager.findViewWithTag<TrackingQuadrantBarsView>(1)
        assertEquals("70.6", consumption.value.text.toString())
        assertEquals("mpg US", consumption.valueUnit.text.toString())

        // The third gauge is built on the swipe and filled by the next refresh.
        pager.currentItem = 2
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val torque = pager.findViewWithTag<TrackingQuadrantView>(2)
        assertEquals("50", torque.value.text.toString())
        assertEquals(50_000, torque.seekArc.progress)

        controller.pause().stop().destroy()
        runBlocking(Dispatchers.IO) { manager.endSession() }
    }
}
