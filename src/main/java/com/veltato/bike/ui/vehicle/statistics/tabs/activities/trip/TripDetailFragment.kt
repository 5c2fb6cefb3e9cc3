/*
 * Shows one trip in detail. A TripDetailPresenter is built in onCreate from the serialized trip
 * argument. It is started and stopped with the fragment's start and stop, and it is called on tab
 * changes, chart taps, map readiness and the delete button. The public methods take the data to
 * show: tab titles, one chart with its axis range, label and value texts, the route and a moving
 * marker. The map arrives later through getMapAsync, so map calls made before then do nothing.
 * Chart zoom is kept per chart type by the presenter and reapplied whenever another tab is picked.
 */
package com.veltato.bike.ui.vehicle.statistics.tabs.activities.trip

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.tabs.TabLayout
import com.veltato.bike.R
import com.veltato.bike.database.entities.Activity

/**
 * Detail of one trip: one chart at a time, picked from the model's chart types, and the route with
 * a marker on the selected sample.
 */
class TripDetailFragment : Fragment(R.layout.fragment_trip_detail) {

    /**
     * Each type carries one string, used both as its tab title and as the chart data set label.
     * The tabs show only the types the presenter lists, in the presenter's order.
     */
    enum class ChartType(@StringRes val titleRes: Int) {
        DISTANCE(R.string.d2_trip_chart_distance),
        SPEED(R.string.d2_trip_chart_speed),
        RPM(R.string.d2_trip_chart_rpm),
        ENERGY(R.string.d2_trip_chart_energy),
        RECOVERED_ENERGY(R.string.d2_trip_chart_recovered_energy),
        INSTANT_ENERGY_CONS(R.string.d2_trip_chart_instant_energy_cons),
        INSTANT_FUEL_CONS(R.string.d2_trip_chart_instant_fuel_cons),
        AVG_ENERGY_CONS(R.string.d2_trip_chart_avg_energy_cons),
        AVG_FUEL_CONS(R.string.d2_trip_chart_avg_fuel_cons),
        ALTITUDE(R.string.d2_trip_chart_altitude),
        GAS_OPENING(R.string.d2_trip_chart_gas_opening),
        MODE(R.string.d2_trip_chart_mode),
        ACCELERATION(R.string.d2_trip_chart_acceleration),
        BRAKE_LEVEL(R.string.d2_trip_chart_brake_level),
        WHEEL_SLIP(R.string.d2_trip_chart_wheel_slip),
        TRACTION_STATUS(R.string.d2_trip_chart_traction_status),
        CURRENT(R.string.d2_trip_chart_current),
        SOC(R.string.d2_trip_chart_soc),
        ENGINE_TEMP(R.string.d2_trip_chart_engine_temp),
        POWER(R.string.d2_trip_chart_power)
    }

    /**
     * Created in onCreate, before any view exists, so every listener set up in onViewCreated can
     * reach it.
     */
    private lateinit var presenter: TripDetailPresenter
    private lateinit var chart: LineChart
    private lateinit var tabs: TabLayout
    private lateinit var legend: TextView
    private lateinit var xLabel: TextView
    private lateinit var yLabel: TextView
    private lateinit var xValue: TextView
    private lateinit var yValue: TextView
    private lateinit var progress: View
    /**
     * Stays null until getMapAsync answers, and the safe calls drop any drawing asked for before
     * then.
     */
    private var map: GoogleMap? = null
    private var marker: Marker? = null

    /** Tab shown now; its zoom is handed to the presenter when another tab is picked. */
    private var selectedPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when the fragment was not built through newInstance, which is
        // what supplies the trip.
        presenter = TripDetailPresenter(this, requireArguments().getSerializable(ARG_ACTIVITY) as Activity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        chart = ViewCompat.requireViewById(view, R.id.tripDetailChart)
        tabs = ViewCompat.requireViewById(view, R.id.tripDetailChartTabs)
        legend = ViewCompat.requireViewById(view, R.id.tripDetailLegend)
        xLabel = ViewCompat.requireViewById(view, R.id.tripDetailXLabel)
        yLabel = ViewCompat.requireViewById(view, R.id.tripDetailYLabel)
        xValue = ViewCompat.requireViewById(view, R.id.tripDetailXValue)
        yValue = ViewCompat.requireViewById(view, R.id.tripDetailYValue)
        progress = ViewCompat.requireViewById(view, R.id.tripDetailProgress)
        chart.setNoDataText(getString(R.string.statistics_no_chart_data_available))
        chart.description.isEnabled = false
        chart.legend.isEnabled = false
        // The left axis is hidden because setupChart puts the data on the right axis and sets its
        // range there.
        chart.axisLeft.isEnabled = false
        chart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            // The entry can be null. It is passed on unchanged, together with the type of the
            // chart now on screen.
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                presenter.onDataEntrySelected(e, presenter.currentChartType)
            }

            override fun onNothingSelected() {}
        })
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The first tab added selects itself; that chart is drawn by the presenter.
                if (tab.position != selectedPosition) selectChart(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        ViewCompat.requireViewById<View>(view, R.id.tripDetailDeleteButton).setOnClickListener { presenter.onDeleteTrip() }
        (childFragmentManager.findFragmentById(R.id.tripDetailMap) as SupportMapFragment).getMapAsync {
            map = it
            // Tells the presenter a map now exists, so it can draw the route. Until this point,
            // drawMapPolyline and moveMapMarker find the map null.
            presenter.onMapReady()
        }
    }

    override fun onStart() {
        super.onStart()
        // The presenter is started here and stopped in onStop, before super.onStop runs.
        presenter.start()
    }

    override fun onStop() {
        presenter.stop()
        super.onStop()
    }

    private fun selectChart(position: Int) {
        // The zoom of the chart being left is stored before the new one is drawn.
        presenter.selectGraphAt(position, selectedPosition, chart.scaleX, chart.scaleY)
        selectedPosition = position
        // When the presenter has no current type, the chart keeps its present zoom.
        presenter.currentChartType?.let {
            val (zoomX, zoomY) = presenter.getZoomLevels(it)
            // zoom scales relative to the current scale, so the chart is first reset to scale 1.
            // Otherwise, a stored 2.0 applied to a chart at 3.0 would end at 6.0 instead of 2.0.
            chart.fitScreen()
            chart.zoom(zoomX, zoomY, 0f, 0f)
        }
    }

    fun onChartListReady(types: List<ChartType>) {
        // Old tabs are cleared so a repeated list does not add duplicates. Tab position i then
        // stands for types[i], and that position is what reaches selectGraphAt.
        tabs.removeAllTabs()
        types.forEach { tabs.addTab(tabs.newTab().setText(it.titleRes)) }
    }

    fun onDataLoaded() {
        progress.visibility = View.GONE
    }

    /**
     * Replaces the chart data with one filled line, drawn without circles or value labels, on the
     * right axis. That axis is pinned to minValue..maxValue instead of following the data. The
     * legend text goes to the TextView, because the chart's own legend is off.
     */
    fun setupChart(chartType: ChartType, legend: String, entries: List<Entry>, minValue: Float, maxValue: Float) {
        this.legend.text = legend
        val color = ContextCompat.getColor(requireContext(), R.color.chart_line)
        val set = LineDataSet(entries, getString(chartType.titleRes))
        set.setAxisDependency(YAxis.AxisDependency.RIGHT)
        set.setColor(color)
        set.setDrawCircles(false)
        set.setDrawValues(false)
        set.setDrawFilled(true)
        set.setFillColor(ContextCompat.getColor(requireContext(), R.color.chart_fill))
        chart.data = LineData(set)
        chart.axisRight.setAxisMinimum(minValue)
        chart.axisRight.setAxisMaximum(maxValue)
        chart.notifyDataSetChanged()
        chart.invalidate()
    }

    fun updateXAndYLabels(xLabel: String, yLabel: String) {
        this.xLabel.text = xLabel
        this.yLabel.text = yLabel
    }

    fun updateXAndYValues(xValue: String, yValue: String) {
        this.xValue.text = xValue
        this.yValue.text = yValue
    }

    fun drawMapPolyline(polyline: PolylineOptions, bounds: LatLngBounds) {
        map?.addPolyline(polyline)
        // Fits the camera to the bounds with TripFragment's padding, which is in pixels.
        map?.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, TripFragment.MAP_PADDING))
    }

    /**
     * The first call made while a map exists adds the marker and keeps it; later calls only move
     * it. Without a map nothing is added, so the next call tries again.
     */
    fun moveMapMarker(marker: MarkerOptions) {
        // One marker follows the selection.
        this.marker?.setPosition(marker.position) ?: run { this.marker = map?.addMarker(marker) }
    }

    companion object {
        private const val ARG_ACTIVITY = "activity"

        @JvmStatic
        fun newInstance(activity: Activity) = TripDetailFragment().apply {
            // The trip travels as a Serializable argument and is read back in onCreate, so it
            // survives recreation of the fragment.
            arguments = Bundle().apply { putSerializable(ARG_ACTIVITY, activity) }
        }
    }
}
