/*
 * Exercises the statistics screen's tabs: the graphs drawn from stored trips with the totals
 * beneath them, and the delete-all button with its confirmation and its hiding while a dashboard
 * is connected. It also covers the maintenance rows and the activities list. Each test associates
 * a vehicle, stores activities and opens the screen through openStatistics, polling until Room's
 * answers reach the views. The extension helpers read each container's children through their item
 * bindings and turn them into strings or value lists to compare.
 */
package com.veltato.bike.ui.vehicle.statistics

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.veltato.bike.R
import com.veltato.bike.connection.event.ConnectionEvent
import com.veltato.bike.data.DataManager
import com.veltato.bike.data.vehicle.VehicleModel
import com.veltato.bike.database.entities.Activity
import com.veltato.bike.databinding.FragmentTabActivitiesItemBinding
import com.veltato.bike.databinding.IncludeTabMaintenanceItemBinding
import com.veltato.bike.databinding.IncludeTabStatisticsChartBinding
import com.veltato.bike.databinding.IncludeTabStatisticsStatisticItemBinding
import com.veltato.bike.ui.vehicle.statistics.tabs.activities.trip.TripActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StatisticsTabsTest {

    private val context = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = DataManager.logout()

    private fun medleyWithThreeTrips() {
        // Three trips whose distance over hours gives average speeds of 26, 24 and 30 km/h.
        associate(VehicleModel.ID_medley_my_2019_125) { totalMileage = 1234.4; batteryLevel = 12.34 }
        storeTrip("a", 6.5, 0.25, 1_000_000) { avgTripFuelConsumption = 25.0 }
        storeTrip("b", 12.0, 0.5, 2_000_000) { avgTripFuelConsumption = 30.0 }
        storeTrip("c", 3.0, 0.1, 3_000_000) { avgTripFuelConsumption = 20.0 }
    }

    /**
     * One binding per chart included in graphContainer, in layout order.
     */
    private fun StatisticsActivity.charts() = requireViewById<ViewGroup>(R.id.graphContainer).children
        .map { IncludeTabStatisticsChartBinding.bind(it) }.toList()

    /** The y values of each chart, oldest trip first; null for a chart showing its no-data text. */
    private fun StatisticsActivity.chartValues() =
        charts().map { chart -> chart.chart.data?.getDataSetByIndex(0)?.values?.map { it.y } }

    /**
     * trim drops the trailing space when a figure has no unit.
     */
    private fun StatisticsActivity.statistics() = requireViewById<ViewGroup>(R.id.statisticsContainer).children
        .map { IncludeTabStatisticsStatisticItemBinding.bind(it) }
        .map { "${it.statValue.text} ${it.statUnit.text}".trim() }.toList()

    @Test
    fun graphsDrawDistanceConsumptionAndSpeedWithTripTimeAndAverageSpeed() {
        medleyWithThreeTrips()

        // The first chart only gets data once the trip query has answered.
        val screen = openStatistics { it.chartValues().firstOrNull() != null }

        // Slots: distance, consumption, speed.
        assertEquals(
            listOf(listOf(6.5f, 12f, 3f), listOf(25f, 30f, 20f), listOf(26f, 24f, 30f)),
            screen.chartValues()
        )
        // 0.85 h in all; 21.5 km / 0.85 h.
        assertEquals(listOf("00:51:00", "25 km/h"), screen.statistics())

        // Maintenance destroys the graphs tab's view; back on it, the new charts are filled.
        val pager = screen.requireViewById<ViewPager>(R.id.statisticsPager)
        // Passing false switches pages without animation, so the page change happens at once.
        pager.setCurrentItem(StatisticsActivity.TAB_MAINTENANCE, false)
        // The graphs page's view is gone once graphContainer can no longer be found.
        waitUntil { screen.findViewById<View>(R.id.graphContainer) == null }
        pager.setCurrentItem(StatisticsActivity.TAB_GRAPHS, false)
        // The recreated charts start empty and are filled only when the query answers again.
        waitUntil { screen.chartValues().firstOrNull() != null }
        assertEquals(listOf(listOf(6.5f, 12f, 3f), listOf(25f, 30f, 20f), listOf(26f, 24f, 30f)), screen.chartValues())
        assertEquals(listOf("00:51:00", "25 km/h"), screen.statistics())
    }

    @Test
    fun deletingAllStatisticsAsksFirstThenEmptiesTheGraphs() {
        medleyWithThreeTrips()
        val screen = openStatistics { it.chartValues().firstOrNull() != null }

        screen.requireViewById<View>(R.id.statisticsDeleteAllStatistics).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // Before confirmation, the distance chart still holds all three trips, so the click alone
        // deleted nothing.
        assertEquals(3, screen.chartValues().first()!!.size)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After the positive button, every chart falls back to its no-data text.
        waitUntil { screen.chartValues().all { it == null } }

        assertEquals(listOf(null, null, null), screen.chartValues())
        // With no trips left, the totals read zero time and zero speed.
        assertEquals(listOf("00:00:00", "0 km/h"), screen.statistics())
    }

    @Test
    fun deleteIsHiddenWhileADashboardIsConnected() {
        associate(VehicleModel.ID_medley_my_2019_125)
        // No trips are stored, because only the button's visibility is checked.
        val screen = openStatistics()
        val delete = screen.requireViewById<View>(R.id.statisticsDeleteAllStatistics)
        assertEquals(View.VISIBLE, delete.visibility)

        // Visibility is asserted right after each post with no looper idle, so the screen has
        // already reacted by the time post returns.
        EventBus.getDefault().post(ConnectionEvent.Pmp3.OnConnected())
        assertEquals(View.GONE, delete.visibility)

        EventBus.getDefault().post(ConnectionEvent.Pmp3.OnDisconnected())
        assertEquals(View.VISIBLE, delete.visibility)
    }

    /**
     * One "title: value" string per maintenance row, in layout order.
     */
    private fun StatisticsActivity.maintenance() = requireViewById<ViewGroup>(R.id.mainContainer).children
        .map { IncludeTabMaintenanceItemBinding.bind(it) }
        .map { "${it.maintenanceItemTitle.text}: ${it.maintenanceItemValue.text}" }.toList()

    @Test
    fun maintenanceShowsNextServiceAndBatteryLevel() {
        associate(VehicleModel.ID_medley_my_2019_125) { totalMileage = 1234.4; batteryLevel = 12.34 }

        val screen = openStatistics(StatisticsActivity.TAB_MAINTENANCE)

        // The next service falls at 11000 km, and 11000 - 1234.4 = 9765.6, shown as 9766km. A
        // battery level of 12.34 shows as 12.3 v.
        assertEquals(
            listOf(
                context.getString(R.string.statistics_maintenance_next_service_title) + ": 9766km", // services at 1000 km, then every 10000
                context.getString(R.string.statistics_maintenance_battery_level_title) + ": 12.3 v"
            ),
            screen.maintenance()
        )
    }

    @Test
    fun p197MaintenanceShowsTheChargeByDateAndTheNumberOfCharges() {
        // The shown day follows from reading lastDateForCharge as seconds since the epoch, not
        // milliseconds.
        associate(VehicleModel.ID_P197) { lastDateForCharge = 1_699_963_200.0; chargesNumber = 42 }

        val screen = openStatistics(StatisticsActivity.TAB_MAINTENANCE)

        assertEquals(
            listOf(
                context.getString(R.string.statistics_maintenance_charge_battery_before_title) + ": 14/11/2023",
                context.getString(R.string.statistics_maintenance_charges_number) + ": 42"
            ),
            screen.maintenance()
        )
    }

    @Test
    @Config(qualifiers = "h1200dp")
    fun activitiesListsEachTypeNewestFirstAndATripRowOpensTheTrip() {
        associate(VehicleModel.ID_medley_my_2019_125)
        val trip = storeTrip("trip", 6.5, 0.25, 1_000_000) { avgTripFuelConsumption = 25.0 }
        store(Activity("fuel", SERIAL, "rider-1", Activity.Type.LOW_FUEL).apply { timestamp = 2_000_000 })
        store(Activity("refill", SERIAL, "rider-1", Activity.Type.REFILLED).apply { timestamp = 3_000_000 })
        store(Activity("charge", SERIAL, "rider-1", Activity.Type.RECHARGED).apply { timestamp = 4_000_000; soc = 79.6 })

        // Polls until all four rows exist as children.
        val screen = openStatistics(StatisticsActivity.TAB_ACTIVITIES) {
            it.requireViewById<RecyclerView>(R.id.activitiesList).childCount == 4
        }
        val rows = screen.requireViewById<RecyclerView>(R.id.activitiesList).children.toList()
        val texts = rows.map { FragmentTabActivitiesItemBinding.bind(it) }.map { "${it.title.text} | ${it.description.text}" }

        // Rows come newest first by timestamp: recharge, refill, low fuel, then the trip. The 79.6
        // state of charge appears rounded to 80.
        assertEquals(
            listOf(
                context.getString(R.string.statistics_activity_recharged_title) + " | " +
                    context.getString(R.string.statistics_activity_recharged_subtitle, 80),
                context.getString(R.string.statistics_activity_refilled_title) + " | " +
                    context.getString(R.string.statistics_activity_refilled_subtitle),
                context.getString(R.string.statistics_activity_low_fuel_title) + " | " +
                    context.getString(R.string.statistics_activity_low_fuel_subtitle, 10)
            ),
            texts.take(3)
        )
        // Only the trip row's title is compared; its description is left unchecked.
        assertEquals(context.getString(R.string.statistics_activity_trip_title), texts[3].substringBefore(" | "))
        // Only the trip row is checked for a visible chevron.
        assertEquals(View.VISIBLE, FragmentTabActivitiesItemBinding.bind(rows[3]).chevron.visibility)

        rows[0].performClick()
        // Tapping the recharge row starts nothing.
        assertNull(shadowOf(screen).nextStartedActivity)
        rows[3].performClick()
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(TripActivity::class.java.name, opened.component!!.className)
        // The opened screen carries the tapped trip as a serialized extra, matched here by id.
        assertEquals(trip.id, (opened.getSerializableExtra(TripActivity.EXTRA_ACTIVITY) as Activity).id)
    }
}
