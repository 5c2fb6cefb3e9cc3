/*
 * Exercises the trip summary and detail screens on a Beverly trip written before each test: a
 * database row, a CSV of 40 samples one second apart, and a GPS file of 40 fixes beside it. Tests
 * open the summary as an activities row does and press the detail button. They then drive the
 * chart's tabs, taps and zoom, and read the chart values, the legend, the chosen point's texts,
 * and the map's polyline and marker. The detail helpers find views by id, so they work only after
 * showDetail has put the chart on screen.
 */
package com.veltato.bike.ui.vehicle.statistics.tabs.activities.trip

import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.github.mikephil.charting.charts.LineChart
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.material.tabs.TabLayout
import com.veltato.bike.R
import com.veltato.bike.data.DataManager
import com.veltato.bike.data.vehicle.VehicleModel
import com.veltato.bike.database.AppDatabase
import com.veltato.bike.database.entities.Activity
import com.veltato.bike.ui.vehicle.statistics.SERIAL
import com.veltato.bike.ui.vehicle.statistics.associate
import com.veltato.bike.ui.vehicle.statistics.onIo
import com.veltato.bike.ui.vehicle.statistics.storeTrip
import com.veltato.bike.ui.vehicle.statistics.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TripScreensTest {

    private val context = RuntimeEnvironment.getApplication()
    private lateinit var trip: Activity

    /** A Beverly trip of 40 samples a second apart and 40 GPS fixes taken with them. */
    @Before
    fun storeBeverlyTrip() {
        associate(VehicleModel.ID_beverly_my_2020_350)
        // 0.39 km over 39 s matches the samples: the last of the 40 is 39 s in, with distance 39 ×
        // 0.01.
        trip = storeTrip("trip", 0.39, 39 / 3600.0, T0) { avgTripFuelConsumption = 26.0; tractionControlCounter = 2 }
        val data = DataManager.getVehicleDataManager().getDataFile(trip)
        // The directory of the trip's data file is created before any file is written into it.
        data.parentFile!!.mkdirs()
        // time, distance, speed, rpm, consumption, avg consumption, gas, acceleration, traction,
        // battery, ecu, mil, service, engine temperature, wheel slip
        data.writeText("header\n" + (0 until 40).joinToString("\n") {
            "${T0 + it * 1000},${it * 0.01},${20 + it},${3000 + 10 * it},25,26,${10 + it},0.1,${it % 2},12.5,0,0,0,${80 + it},0.5"
        })
        // The fixes sit beside the data file. Fix i is stamped with sample i's time, at latitude
        // 45 + i × 0.001 and longitude 9 + i × 0.001.
        File(data.parentFile, "trip_gps.csv").writeText((0 until 40).joinToString("\n") {
            "${T0 + it * 1000},${45 + it * 0.001},${9 + it * 0.001},${100 + it}"
        })
    }

    @After
    fun tearDown() = DataManager.logout()

    /** Opens the trip as a tapped activities row does; the summary loads off the main thread. */
    private fun openSummary(): TripActivity {
        // The intent is built by newIntent for the stored trip, as the activities row builds it.
        val screen = Robolectric.buildActivity(TripActivity::class.java, TripActivity.newIntent(context, trip)).setup().get()
        // The summary has loaded once its item list has children.
        waitUntil { screen.requireViewById<LinearLayout>(R.id.tripItems).childCount > 0 }
        return screen
    }

    private fun TripActivity.showDetail() = apply {
        requireViewById<View>(R.id.tripDetailButton).performClick()
        // The detail is ready once the chart exists.
        waitUntil { findViewById<View>(R.id.tripDetailChart) != null }
    }

    private fun openDetail() = openSummary().showDetail()

    private val TripActivity.chart get() = requireViewById<LineChart>(R.id.tripDetailChart)
    private val TripActivity.tabs get() = requireViewById<TabLayout>(R.id.tripDetailChartTabs)
    /** Taps the chart where x is [x], as the rider does; unzoomed, the plot's width spans the data's x range. */
    private fun TripActivity.tapChart(x: Float) {
        val width = chart.width - chart.paddingLeft - chart.paddingRight
        // A linear map from x to pixels: if the data runs from 0 to 39, x = 9 lands 9/39 of the
        // plot width right of the left padding.
        val pixelX = chart.paddingLeft + (x - chart.data.xMin) / (chart.data.xMax - chart.data.xMin) * width
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            // A down followed by an up at mid-height makes a single tap.
            chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, pixelX, chart.height / 2f, 0))
        }
    }
    private fun TripActivity.text(id: Int) = requireViewById<TextView>(id).text.toString()
    private fun TripActivity.chartValues() = chart.data.getDataSetByIndex(0).values.map { it.y }
    private fun TripActivity.map(): GoogleMap {
        var map: GoogleMap? = null
        (supportFragmentManager.findFragmentById(R.id.tripContainer)!!.childFragmentManager
            .findFragmentById(R.id.tripDetailMap) as SupportMapFragment).getMapAsync { map = it }
        // map!! throws if getMapAsync has not called back by the time it returns.
        return map!!
    }

    private fun TripActivity.select(chart: TripDetailFragment.ChartType) =
        tabs.getTabAt((0 until tabs.tabCount).first { tabs.getTabAt(it)!!.text == getString(chart.titleRes) })!!.select()

    @Test
    fun summaryListsTheBeverlyFiguresAndTheDetailStartsOnTheDistanceChart() {
        val screen = openSummary()
        val labels = screen.requireViewById<LinearLayout>(R.id.tripItems).children
            .map { it.requireViewById<TextView>(R.id.tripItemLabel).text.toString() }.toList()
        assertEquals(
            listOf(
                R.string.trip_detail_duration, R.string.trip_detail_distance, R.string.trip_detail_avg_speed,
                R.string.trip_detail_avg_consumption, R.string.trip_detail_avg_gas_opening, R.string.trip_detail_avg_rpm,
                R.string.trip_detail_traction_control, R.string.trip_detail_trip_evaluation
            ).map { context.getString(it) },
            labels
        )

        screen.showDetail()

        // The detail opens on the first tab, the distance chart, with sample i at i × 0.01 km.
        assertEquals(10, screen.tabs.tabCount)
        assertEquals(0, screen.tabs.selectedTabPosition)
        assertEquals((0 until 40).map { (it * 0.01).toFloat() }, screen.chartValues())
        assertEquals("km", screen.text(R.id.tripDetailLegend))
        // "--" shows until a point is chosen.
        assertEquals("--", screen.text(R.id.tripDetailXValue))
        // A single polyline runs through all 40 fixes. The camera's north-east latitude is the
        // last fix's, 45 + 39 × 0.001.
        assertEquals(40, screen.map().polylines.single().points.size)
        assertEquals(45.039, screen.map().cameraBounds.northeast.latitude, 1e-9)
    }

    @Test
    fun eachChartTypeShowsItsValuesAndLegend() {
        val screen = openDetail()

        screen.select(TripDetailFragment.ChartType.SPEED)
        assertEquals((0 until 40).map { 20f + it }, screen.chartValues())
        assertEquals("km/h", screen.text(R.id.tripDetailLegend))

        screen.select(TripDetailFragment.ChartType.RPM)
        assertEquals((0 until 40).map { 3000f + 10 * it }, screen.chartValues())
        assertEquals("RPM", screen.text(R.id.tripDetailLegend))

        screen.select(TripDetailFragment.ChartType.ENGINE_TEMP)
        assertEquals((0 until 40).map { 80f + it }, screen.chartValues())
        assertEquals("°C", screen.text(R.id.tripDetailLegend))
    }

    @Test
    fun aTappedPointStaysSelectedAcrossChartSwitchesAndMovesTheMarker() {
        val screen = openDetail()

        // The 10th sample is 9 s into the trip.
        screen.tapChart(9f)
        assertEquals("00:00:09", screen.text(R.id.tripDetailXValue))
        // Sample 9 reads 9 × 0.01 = 0.090 km, and the marker sits on the fix taken at that time,
        // 45.009 and 9.009.
        assertEquals("0.090 km", screen.text(R.id.tripDetailYValue))
        val marker = screen.map().markers.single()
        assertEquals(45.009, marker.position.latitude, 1e-9)
        assertEquals(9.009, marker.position.longitude, 1e-9)

        screen.select(TripDetailFragment.ChartType.SPEED)
        assertEquals("00:00:09", screen.text(R.id.tripDetailXValue))
        // On the speed chart the same point stays chosen and reads 20 + 9 = 29 km/h, still with a
        // single marker.
        assertEquals("29 km/h", screen.text(R.id.tripDetailYValue))
        assertEquals(1, screen.map().markers.size)
    }

    @Test
    fun theXZoomIsSharedAndEachChartKeepsItsYZoom() {
        val screen = openDetail()
        // Zooms 2 times in x and 3 times in y about the origin on the distance chart.
        screen.chart.zoom(2f, 3f, 0f, 0f)

        screen.select(TripDetailFragment.ChartType.SPEED)
        // The speed chart takes the shared x scale of 2 but keeps its own y scale of 1.
        assertEquals(2f to 1f, screen.chart.scaleX to screen.chart.scaleY)

        screen.select(TripDetailFragment.ChartType.DISTANCE)
        // Back on distance, its own y scale of 3 returns.
        assertEquals(2f to 3f, screen.chart.scaleX to screen.chart.scaleY)
    }

    @Test
    fun deleteRemovesTheTripAndItsDataAndClosesTheScreen() {
        val screen = openDetail()
        val data = DataManager.getVehicleDataManager().getDataFile(trip)

        screen.requireViewById<View>(R.id.tripDetailDeleteButton).performClick()

        // The screen closes at once, while the row and the file are removed later and are polled
        // below.
        assertTrue(screen.isFinishing)
        // The list starts non-empty, so the wait cannot pass before the first query runs.
        var rows = listOf(trip)
        waitUntil {
            onIo { rows = AppDatabase.INSTANCE.activity().getAllByVehicle(SERIAL) }
            rows.isEmpty() && !data.exists()
        }
        assertFalse(data.exists())
        assertEquals(emptyList<Activity>(), rows)
    }

    @Test
    fun aTripWithFixesButNoSamplesOpensItsDetailWithoutARoute() {
        // Only the header remains, while the GPS file from @Before stays, so the trip has fixes
        // but no samples.
        DataManager.getVehicleDataManager().getDataFile(trip).writeText("header\n")

        val screen = openDetail()

        assertTrue(screen.map().polylines.isEmpty())
    }

    private companion object {
        /**
         * Base time in milliseconds for the trip's start and for every sample and fix.
         */
        const val T0 = 1_700_000_000_000L
    }
}
