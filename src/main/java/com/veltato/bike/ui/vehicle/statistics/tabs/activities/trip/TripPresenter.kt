/*
 * Loads one trip's stored detail and turns it into map geometry plus labelled statistic rows for
 * the trip screen. loadData does its work on the IO dispatcher inside uiScope: it fetches the
 * detail once into mTripDetail, builds a red polyline and bounds from the interpolated positions,
 * and derives averages from the activity and the sampling list. It then formats each value in the
 * user's units and chooses a row set by vehicle model. Finally it hands everything to the view in
 * uiScope's context and calls onDataLoaded after the IO block returns.
 */
package com.veltato.bike.ui.vehicle.statistics.tabs.activities.trip

import android.graphics.Color
import android.util.Log
import com.appdoit.utils.date.XRDateUtils
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import com.veltato.bike.R
import com.veltato.bike.base.BaseFragmentPresenter
import com.veltato.bike.data.DataManager
import com.veltato.bike.data.vehicle.VehicleModel
import com.veltato.bike.data.vehicle.VehicleModel.Model.*
import com.veltato.bike.data.vehicle.trip.TripData
import com.veltato.bike.database.entities.Activity
import com.veltato.bike.ui.vehicle.statistics.tabs.activities.trip.TripFragment.Item
import java.text.DecimalFormat
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reads its numbers from the given Activity and from the trip detail loaded for it, and sends the
 * results to the fragment.
 */
class TripPresenter(private val view: TripFragment,
                    private val activity: Activity) : BaseFragmentPresenter() {

    private val TAG = "TripPresenter"

    /**
     * Formats with one decimal, so 12.34 prints as "12.3"; digits0Format below prints whole
     * numbers only.
     */
    val digits1Format = DecimalFormat("0.0")
    val digits0Format = DecimalFormat("0")

    /**
     * Stays null until the first load; later loadData calls reuse it, and only the statistics are
     * computed again.
     */
    private var mTripDetail: TripData? = null

    init {
        // Registers uiScope as an observer of the fragment's lifecycle, so the scope receives the
        // fragment's lifecycle events.
        view.lifecycle.addObserver(uiScope)
    }

    /**
     * Loading starts once the map is ready; loadData can also be called again directly, and it
     * reuses the cached detail.
     */
    fun onMapReady() { loadData() }

    fun loadData() {

        Log.d(TAG, "loadData")

        // The launch runs in uiScope, but everything up to the view update runs on Dispatchers.IO.
        uiScope.launch {
            withContext(Dispatchers.IO) {

                /* TRIP detail, loaded once */
                if (mTripDetail == null) {
                    mTripDetail = DataManager.vehicleDataManager.loadTripDetail(activity)
                }
                // The `!!` needs loadTripDetail to have returned a non-null detail; the model
                // drives both the row set and the evaluation scale below.
                val vehicleModel = VehicleModel.Model.fromVehicleModel(mTripDetail!!.vehicleModel)
                var altitudeChange: Double = 0.0
                val tripBounds = LatLngBounds.builder()
                // Points go in the list's own order, and the bounds grow with each point; both are
                // passed to the view unbuilt.
                val trackPolyline = PolylineOptions()
                        .width(20.0f)
                        .color(Color.RED)
                        .geodesic(true)

                /* calculate tripBounds */
                mTripDetail!!.interpolatedPositionSamplingList?.let { list ->

                    var maxAlt = list.firstOrNull()?.altitude ?: 0.0
                    // Min and max both start from the first sample, so a single sample gives a
                    // change of 0, and an empty list gives 0.0.
                    var minAlt = list.firstOrNull()?.altitude ?: 0.0

                    list.forEach {
                        val newPos = LatLng(it.latitude, it.longitude)
                        tripBounds.include(newPos)
                        trackPolyline.add(newPos)
                        if (it.altitude > maxAlt)
                            maxAlt = it.altitude
                        if (it.altitude < minAlt)
                            minAlt = it.altitude
                    }

                    // This is the span between the highest and lowest point, not total climb:
                    // altitudes 120, 180 and 150 give 60. A null list leaves 0.0.
                    altitudeChange = maxAlt - minAlt
                }

                // 49.5 is used when there is no associated vehicle or its capacity is null.
                val batteryCapacity = DataManager.getAssociatedVehicle()?.batteryCapacity ?: 49.5
                // Trip duration in milliseconds. When endTimestamp is null, updateTimestamp is the
                // end instead.
                val tripDuration: Long = (activity.endTimestamp ?: activity.updateTimestamp) - activity.timestamp
                val tripDistance: Double = activity.updatedValue
                // Divides distance by hours: 30 over 5,400,000 ms (1.5 h) gives 20. A zero or
                // negative duration gives 0.0 rather than dividing by zero.
                val avgSpeed: Double = if (tripDuration > 0) tripDistance / (tripDuration / 3600000.0) else 0.0
                val energyConsumed: Double = activity.tripEnergyCons
                val energyRecovered: Double = activity.tripRecoveredEnergy
                val avgEnergyConsumption: Double = activity.avgTripEnergyConsumption
                val avgFuelConsumption: Double = activity.avgTripFuelConsumption
                val tripEvaluation: Double = activity.ecoLevelTrip
                val tractionControl = activity.tractionControlCounter
                // Divides consumed energy by 90% of capacity, scales by 102 and caps at 100. For
                // 22.275 over 49.5: 22.275 / 44.55 = 0.5, times 102 = 51.0.
                val batteryPercentageConsumption = min(100.0, 102 * (activity.tripEnergyCons / (batteryCapacity * 0.9)))

                var avgGasOpening = 0.0
                var avgPower = 0.0
                var avgRpm = 0.0

                // These are plain per-sample means: gas, power and rpm are summed here and then
                // divided by the sample count.
                mTripDetail!!.dataSamplingList?.let { list ->
                    list.forEach { dataSampling ->
                        avgGasOpening += dataSampling.gas
                        avgPower += dataSampling.power
                        avgRpm += dataSampling.rpm
                    }

                    list.size.let {
                        // The guard keeps the zero sums for an empty list; gas readings 40 and 60
                        // average to 50.
                        if (it > 0) {
                            avgGasOpening /= it
                            avgPower /= it
                            avgRpm /= it
                        }
                    }
                }

                Log.d(TAG, "TRIP stats: duration: $tripDuration, distance: $tripDistance, avgSpeed: $avgSpeed, energyConsumed: $energyConsumed, energyRecovered: $energyRecovered, avgGasOpening: $avgGasOpening, avgEnergyConsumption: $avgEnergyConsumption, avgPower: $avgPower")

                val vehicleDataManager = DataManager.vehicleDataManager

                // Integer division drops the leftover milliseconds, so 5,400,999 ms becomes 5400
                // seconds before formatting.
                val tripDurationStr = XRDateUtils.convertSecondsToHHMMSS(tripDuration / 1000)
                // Distance and speed are stored in metric units and converted to the user's chosen
                // unit before formatting.
                val distanceStr = (digits1Format.format(vehicleDataManager.distanceFromMetricToCurrentUnit(activity.updatedValue)) + " " + vehicleDataManager.distanceUnit.symbol)
                val avgSpeedStr = (digits0Format.format(vehicleDataManager.speedFromMetricToCurrentUnit(avgSpeed)) + " " + vehicleDataManager.speedUnit.symbol)
                // roundToInt rounds to the nearest whole number, so 49.6 shows as "50%".
                val avgGasOpeningStr = ("" + avgGasOpening.roundToInt() + "%")
                val avgConsumptionStr = (digits1Format.format(vehicleDataManager.fuelConsumptionFromMetricToCurrentUnit(avgFuelConsumption)) + " " + vehicleDataManager.fuelConsumptionUnit.symbol)
                // toInt truncates, so 2999.9 shows as "2999".
                val avgRpmStr = ("" + avgRpm.toInt())
                val elevationStr = (digits0Format.format(vehicleDataManager.altitudeUnit.fromMetric(altitudeChange)) + " " + vehicleDataManager.altitudeUnit.symbol)
                // A null traction-control counter shows as "0".
                val tractionControlStr = (tractionControl ?: 0).toString()
                val consumedEnergyStr = (digits1Format.format(energyConsumed) + " Wh")
                val recoveredEnergyStr = (digits1Format.format(energyRecovered) + " Wh")
                val avgBatteryPercentageConsumption = (digits1Format.format(batteryPercentageConsumption) + "%")
                val avgEnergyConsumptionStr = (digits1Format.format(vehicleDataManager.energyConsumptionFromMetricToCurrentUnit(avgEnergyConsumption)) + " " + vehicleDataManager.energyConsumptionUnit.symbol)
                // Power is divided by 1000 to show kW, so 4260 shows as "4.3 kW".
                val avgPowerStr = (digits1Format.format(avgPower / 1000) + " kW")

                // Since this when is an expression assigned to data, it has to cover every model,
                // so adding a model constant without a branch here will not compile. Row order
                // also differs between branches.
                val data = when (vehicleModel) {
                    MEDLEY, MEDLEY_E5 -> arrayListOf(
                            Item(view.getString(R.string.trip_detail_duration), tripDurationStr, R.drawable.ic_trip_time),
                            Item(view.getString(R.string.trip_detail_distance), distanceStr, R.drawable.ic_trip_distance),
                            Item(view.getString(R.string.trip_detail_avg_speed), avgSpeedStr, R.drawable.ic_trip_avg_speed),
                            Item(view.getString(R.string.trip_detail_avg_consumption), avgConsumptionStr, R.drawable.ic_trip_avg_consumption),
                            Item(view.getString(R.string.trip_detail_avg_rpm), avgRpmStr, R.drawable.ic_trip_avg_rpm),
                            Item(view.getString(R.string.trip_detail_avg_gas_opening), avgGasOpeningStr, R.drawable.ic_trip_avg_gas),
                            Item(view.getString(R.string.trip_detail_trip_evaluation), getTripEvaluation(tripEvaluation, vehicleModel), R.drawable.ic_trip_evaluation)
                    )
                    // Same rows as the MEDLEY branch plus traction control, but gas opening comes
                    // before rpm.
                    BEVERLY, MP3_300_E5 -> arrayListOf(
                            Item(view.getString(R.string.trip_detail_duration), tripDurationStr, R.drawable.ic_trip_time),
                            Item(view.getString(R.string.trip_detail_distance), distanceStr, R.drawable.ic_trip_distance),
                            Item(view.getString(R.string.trip_detail_avg_speed), avgSpeedStr, R.drawable.ic_trip_avg_speed),
                            Item(view.getString(R.string.trip_detail_avg_consumption), avgConsumptionStr, R.drawable.ic_trip_avg_consumption),
                            Item(view.getString(R.string.trip_detail_avg_gas_opening), avgGasOpeningStr, R.drawable.ic_trip_avg_gas),
                            Item(view.getString(R.string.trip_detail_avg_rpm), avgRpmStr, R.drawable.ic_trip_avg_rpm),
                            Item(view.getString(R.string.trip_detail_traction_control), tractionControlStr, R.drawable.ic_trip_traction_num),
                            Item(view.getString(R.string.trip_detail_trip_evaluation), getTripEvaluation(tripEvaluation, vehicleModel), R.drawable.ic_trip_evaluation)
                    )
                    // Same rows and order as MEDLEY plus traction control; it has its own branch
                    // here, and getTripEvaluation scores it on the 0–10 scale, unlike BEVERLY.
                    BEVERLY_E5 -> arrayListOf(
                            Item(view.getString(R.string.trip_detail_duration), tripDurationStr, R.drawable.ic_trip_time),
                            Item(view.getString(R.string.trip_detail_distance), distanceStr, R.drawable.ic_trip_distance),
                            Item(view.getString(R.string.trip_detail_avg_speed), avgSpeedStr, R.drawable.ic_trip_avg_speed),
                            Item(view.getString(R.string.trip_detail_avg_consumption), avgConsumptionStr, R.drawable.ic_trip_avg_consumption),
                            Item(view.getString(R.string.trip_detail_avg_rpm), avgRpmStr, R.drawable.ic_trip_avg_rpm),
                            Item(view.getString(R.string.trip_detail_avg_gas_opening), avgGasOpeningStr, R.drawable.ic_trip_avg_gas),
                            Item(view.getString(R.string.trip_detail_traction_control), tractionControlStr, R.drawable.ic_trip_traction_num),
                            Item(view.getString(R.string.trip_detail_trip_evaluation), getTripEvaluation(tripEvaluation, vehicleModel), R.drawable.ic_trip_evaluation)
                    )
                    // The only branch showing energy consumed, energy recovered, battery
                    // percentage and power. Its "avg consumption" row uses energy consumption
                    // rather than fuel, and it has no rpm or evaluation row.
                    P197 -> arrayListOf(
                            Item(view.getString(R.string.trip_detail_duration), tripDurationStr, R.drawable.ic_trip_time),
                            Item(view.getString(R.string.trip_detail_distance), distanceStr, R.drawable.ic_trip_distance),
                            Item(view.getString(R.string.trip_detail_avg_speed), avgSpeedStr, R.drawable.ic_trip_avg_speed),
                            Item(view.getString(R.string.trip_detail_consumed_energy), consumedEnergyStr, R.drawable.ic_trip_energy_cons),
                            Item(view.getString(R.string.trip_detail_recovered_energy), recoveredEnergyStr, R.drawable.ic_trip_energy_recovered),
                            Item(view.getString(R.string.trip_detail_avg_gas_opening), avgGasOpeningStr, R.drawable.ic_trip_avg_gas),
                            Item(view.getString(R.string.trip_detail_battery_percentage_consumption), avgBatteryPercentageConsumption, R.drawable.ic_trip_battery_cons),
                            Item(view.getString(R.string.trip_detail_avg_consumption), avgEnergyConsumptionStr, R.drawable.ic_trip_avg_consumption),
                            Item(view.getString(R.string.trip_detail_avg_power), avgPowerStr, R.drawable.ic_trip_avg_power)
                    )
                    // Same rows and order as the BEVERLY branch, without traction control.
                    MP3_MAXI_E5, MP3_NAVI, MP3_NAVI_400 -> arrayListOf(
                            Item(view.getString(R.string.trip_detail_duration), tripDurationStr, R.drawable.ic_trip_time),
                            Item(view.getString(R.string.trip_detail_distance), distanceStr, R.drawable.ic_trip_distance),
                            Item(view.getString(R.string.trip_detail_avg_speed), avgSpeedStr, R.drawable.ic_trip_avg_speed),
                            Item(view.getString(R.string.trip_detail_avg_consumption), avgConsumptionStr, R.drawable.ic_trip_avg_consumption),
                            Item(view.getString(R.string.trip_detail_avg_gas_opening), avgGasOpeningStr, R.drawable.ic_trip_avg_gas),
                            Item(view.getString(R.string.trip_detail_avg_rpm), avgRpmStr, R.drawable.ic_trip_avg_rpm),
                            Item(view.getString(R.string.trip_detail_trip_evaluation), getTripEvaluation(tripEvaluation, vehicleModel), R.drawable.ic_trip_evaluation)
                    )
                }
                // Switches back to uiScope's context so the view is updated there, not on the IO
                // thread.
                withContext(uiScope.coroutineContext) { view.updateTripDetail(data, mTripDetail!!, trackPolyline, tripBounds) }
            }
            // Runs only after the whole IO block, including the view update, has returned.
            view.onDataLoaded()
        }

    }

    /**
     * Truncates the score to an Int and maps it into one of four labels, with a different range
     * for each model group. For example, 6.9 becomes 6, which gives value_2 for MEDLEY but value_3
     * for BEVERLY.
     */
    private fun getTripEvaluation(tripEvaluation: Double, vehicleModel: VehicleModel.Model): String {
        var result = "-"
        when (vehicleModel) {
            // On this scale, 0–1, 2–3, 4–7 and 8–10 map to the four labels. Negative scores and
            // anything above 10 keep "-".
            MEDLEY, MEDLEY_E5, BEVERLY_E5, P197 -> {
                when (tripEvaluation.toInt()) {
                    in 0..1 -> result = view.getString(R.string.trip_detail_aggregate_trip_evaluation_value_0)
                    in 2..3 -> result = view.getString(R.string.trip_detail_aggregate_trip_evaluation_value_1)
                    in 4..7 -> result = view.getString(R.string.trip_detail_aggregate_trip_evaluation_value_2)
                    in 8..10 -> result = view.getString(R.string.trip_detail_aggregate_trip_evaluation_value_3)
                }
            }
            // On this scale, 0–1, 2–3, 4–5 and 6–7 map to the four labels. Scores of 8 and above,
            // or below 0, keep "-".
            BEVERLY, MP3_300_E5, MP3_NAVI, MP3_NAVI_400, MP3_MAXI_E5 -> {
                when (tripEvaluation.toInt()) {
                    in 0..1 -> result = view.getString(R.string.trip_detail_aggregate_trip_evaluation_value_0)
                    in 2..3 -> result = view.getString(R.string.trip_detail_aggregate_trip_evaluation_value_1)
                    in 4..5 -> result = view.getString(R.string.trip_detail_aggregate_trip_evaluation_value_2)
                    in 6..7 -> result = view.getString(R.string.trip_detail_aggregate_trip_evaluation_value_3)
                }
            }
        }
        return result
    }
}
