/*
 * Loads one recorded trip, picks the chart types that fit its vehicle model, draws the GPS route
 * on the map and gives the fragment chart series built from the sampled data. onMapReady must run
 * first, because it sets the lateinit tripData, vehicleModel, chartTypeList and zoomLevels that
 * the other methods read. Each chart entry carries its sample index in Entry.data. Selecting an
 * entry uses that index to place the map marker on the matching interpolated coordinate, and to
 * select the same sample again when the chart type changes. Zoom state lives in zoomLevels, where
 * the X scale is shared by all chart types and the Y scale is kept per type.
 */
package com.veltato.bike.ui.vehicle.statistics.tabs.activities.trip

import android.graphics.Color
import android.util.Log
import com.appdoit.utils.date.XRDateUtils
import com.github.mikephil.charting.data.Entry
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.veltato.bike.R
import com.veltato.bike.data.DataManager
import com.veltato.bike.data.vehicle.AccelerationUnit
import com.veltato.bike.data.vehicle.CurrentUnit
import com.veltato.bike.data.vehicle.PercentageUnit
import com.veltato.bike.data.vehicle.RPMUnit
import com.veltato.bike.data.vehicle.VehicleModel
import com.veltato.bike.data.vehicle.trip.TripCoordinate
import com.veltato.bike.data.vehicle.trip.TripData
import com.veltato.bike.data.vehicle.trip.TripLiveSampling
import com.veltato.bike.database.entities.Activity
import java.text.DecimalFormat

/**
 * Presenter bound to one TripDetailFragment and to the stored Activity whose trip it shows; it
 * holds no trip state until onMapReady runs.
 */
class TripDetailPresenter(
    private val view: TripDetailFragment,
    private val activity: Activity
) {

    private companion object {
        /**
         * Upper Y bound used when a series has no entries, and also the fallthrough of
         * getMaxYChartValue, reached only by NaN, since every comparison with NaN is false.
         */
        private const val DEFAULT_Y_VALUE = 100F
    }

    private val TAG = "TripDetailPresenter"

    private lateinit var tripData: TripData
    private lateinit var vehicleModel: VehicleModel.Model
    private lateinit var chartTypeList: List<TripDetailFragment.ChartType>

    /**
     * Maps each chart type to its (scaleX, scaleY) pair; it is filled with (1f, 1f) for every type
     * of the current model by initZoomLevels.
     */
    private lateinit var zoomLevels: HashMap<TripDetailFragment.ChartType, Pair<Float, Float>>

    var currentChartType: TripDetailFragment.ChartType? = null

    /**
     * Index into the full sample series of the last selected entry, with -1 meaning nothing is
     * selected; it is kept across chart switches so the same sample stays selected.
     */
    private var lastDataEntryIndexSelected: Int = -1

    /**
     * The order here matters: chartTypeList must be set before initZoomLevels and selectGraphAt
     * read it, and selectGraphAt(0, 0, 1f, 1f) draws the first chart while storing unit zoom for
     * it before the fragment is told the data is loaded.
     */
    fun onMapReady() {
        tripData = DataManager.getVehicleDataManager().loadTripDetail(activity)
        Log.d(
            TAG,
            "tripDetail: vehicleModel: ${tripData.vehicleModel.modelId} trip data: ${tripData.dataSamplingList?.size}"
        )
        vehicleModel = VehicleModel.Model.fromVehicleModel(tripData.vehicleModel)
        // The when is used as an expression over the model enum with no else branch, so it must
        // stay exhaustive; a new model constant needs its own branch or the code will not compile.
        chartTypeList = when (vehicleModel) {
            VehicleModel.Model.MP3_MAXI_E5 -> mp3E5ChartTypeList
            VehicleModel.Model.MP3_300_E5 -> mp3ChartTypeList
            VehicleModel.Model.P197 -> p197ChartTypeList
            VehicleModel.Model.BEVERLY -> beverlyChartTypeList
            VehicleModel.Model.BEVERLY_E5 -> beverlyE5ChartTypeList
            VehicleModel.Model.MEDLEY -> medleyChartTypeList
            VehicleModel.Model.MEDLEY_E5 -> medleyChartTypeList
            VehicleModel.Model.MP3_NAVI -> mp3NaviChartTypeList
            VehicleModel.Model.MP3_NAVI_400 -> mp3NaviChartTypeList
        }
        initZoomLevels()
        drawTripOnMap(tripData.interpolatedPositionSamplingList)
        view.onChartListReady(chartTypeList)
        selectGraphAt(0, 0, 1f, 1f)
        view.onDataLoaded()
    }

    /**
     * An out-of-range position does nothing at all, but prevPosition must be a valid index,
     * because it is read with a plain list get. The zoom of the chart being left is saved before
     * the new chart is drawn, and the new chart then becomes currentChartType.
     */
    fun selectGraphAt(
        position: Int,
        prevPosition: Int,
        zoomX: Float,
        zoomY: Float
    ) {
        chartTypeList.getOrNull(position)?.apply {
            saveZoomLevels(
                chartType = chartTypeList[prevPosition],
                scaleX = zoomX,
                scaleY = zoomY
            )
            drawChart(this, tripData)
            currentChartType = this
        }
    }

    fun initZoomLevels() {
        zoomLevels = hashMapOf()
        chartTypeList.forEach {
            zoomLevels[it] = Pair(1f, 1f)
        }
    }

    /**
     * The X scale is written to every chart type, but the Y scale only to chartType; the other
     * types keep their stored Y, or 1f if they have none, for example after resetZoomLevels.
     * Example: with RPM at (1f, 4f), saveZoomLevels(SPEED, 2f, 3f) gives SPEED (2f, 3f) and RPM
     * (2f, 4f).
     */
    fun saveZoomLevels(
        chartType: TripDetailFragment.ChartType,
        scaleX: Float,
        scaleY: Float
    ) {
        chartTypeList.forEach {
            zoomLevels[it] = Pair(
                scaleX,
                if (it == chartType) scaleY
               else zoomLevels[it]?.second ?: 1f
            )
        }
    }


    /**
     * Falls back to unit zoom when the type has no entry, which is the case for every type after
     * resetZoomLevels.
     */
    fun getZoomLevels(
        chartType: TripDetailFragment.ChartType
    ) = zoomLevels[chartType] ?: Pair(1f, 1f)

    /**
     * Empties the map instead of refilling it; getZoomLevels then answers (1f, 1f) until the next
     * save.
     */
    fun resetZoomLevels() {
        zoomLevels.clear()
    }

    /**
     * Builds one Entry per sample, with x in seconds since the first sample. For example,
     * timestamps 1000 ms and 3500 ms give x = 0 and x = 2.5. If dataSamplingList is null the
     * method returns before touching the view. The coordinate for a sample is taken at the same
     * index in the interpolated position list, so a shorter GPS list only yields null coordinates
     * for the later samples.
     */
    fun drawChart(chartType: TripDetailFragment.ChartType, tripDetail: TripData) {
        Log.d(TAG, "drawChart: $chartType")
        val dataList = tripDetail.dataSamplingList ?: return

        Log.d(TAG, "DATA LIST: ${tripDetail.dataSamplingList?.size}")
        val chartDataList = ArrayList<Entry>()

        // The 0L fallback is only taken for an empty list, where the loop below never runs.
        val initialTimestamp = dataList.firstOrNull()?.timestamp ?: 0L
        val gpsDataList = tripDetail.interpolatedPositionSamplingList

        var index = 0
        dataList.forEach {
            val xTime =
                ((it.timestamp - initialTimestamp) / 1000f)// convert to seconds

            val value = calculateValueForGraph(chartType, it, gpsDataList?.getOrNull(index))
            val entry = Entry(xTime, value)
            // onDataEntrySelected reads this back with an Int cast to find the sample and its
            // coordinate.
            entry.data = index // entry index on the full series
            chartDataList.add(entry)
            index++
        }

        // search max and min for the chart
        val maxYEntry = chartDataList.maxByOrNull { it.y }
        val minYEntry = chartDataList.minByOrNull { it.y }

        // With no entries, the axis falls back to the range 0 to 100; otherwise the extremes are
        // padded by the bucket rules of getMaxYChartValue and getMinYChartValue.
        val maxValue = maxYEntry?.let { getMaxYChartValue(it.y)} ?: DEFAULT_Y_VALUE
        val minValue = minYEntry?.let { getMinYChartValue(it.y)} ?: 0F

        view.setupChart(chartType, getYUnitLegend(chartType), chartDataList, minValue, maxValue)

        view.updateXAndYLabels(
            view.getString(R.string.trip_detail_current_x_label),
            view.getString(R.string.trip_detail_current_y_label)
        )

        // Every chart type is built from the same dataSamplingList, so an index saved on one chart
        // is valid on another series of the same trip; re-selecting it refreshes the marker and
        // the value labels for the new type.
        if (lastDataEntryIndexSelected > -1) {
            val entry = chartDataList[lastDataEntryIndexSelected]
            // this save the index of the entry
            onDataEntrySelected(
                entry = entry,
                chartType = chartType
            )
        } else {
            // Dashes are shown while no entry has been selected yet.
            view.updateXAndYValues(xValue = "--", yValue = "--")
        }

    }

    /**
     * Axis unit label: some symbols come from the user's unit settings through the vehicle data
     * manager, others are fixed strings. MODE, BRAKE_LEVEL, TRACTION_STATUS and any unlisted type
     * get an empty label.
     */
    fun getYUnitLegend(chartType: TripDetailFragment.ChartType): String {
        val unit = when (chartType) {
            TripDetailFragment.ChartType.SPEED -> DataManager.getVehicleDataManager().speedUnit.symbol
            TripDetailFragment.ChartType.RPM ->  "RPM"
            TripDetailFragment.ChartType.ENERGY ->  "Wh"
            TripDetailFragment.ChartType.RECOVERED_ENERGY ->  "Wh"
            TripDetailFragment.ChartType.INSTANT_ENERGY_CONS ->  DataManager.getVehicleDataManager().energyConsumptionUnit.symbol
            TripDetailFragment.ChartType.INSTANT_FUEL_CONS -> DataManager.getVehicleDataManager().fuelConsumptionUnit.symbol
            TripDetailFragment.ChartType.AVG_ENERGY_CONS ->  DataManager.getVehicleDataManager().energyConsumptionUnit.symbol
            TripDetailFragment.ChartType.AVG_FUEL_CONS ->  DataManager.getVehicleDataManager().fuelConsumptionUnit.symbol
            TripDetailFragment.ChartType.ALTITUDE -> DataManager.getVehicleDataManager().altitudeUnit.symbol
            TripDetailFragment.ChartType.GAS_OPENING -> PercentageUnit.METRIC.symbol
            TripDetailFragment.ChartType.MODE ->  ""
            TripDetailFragment.ChartType.ACCELERATION -> "g"
            TripDetailFragment.ChartType.BRAKE_LEVEL -> ""
            TripDetailFragment.ChartType.WHEEL_SLIP -> "%"
            TripDetailFragment.ChartType.TRACTION_STATUS -> ""
            TripDetailFragment.ChartType.CURRENT ->  "A"
            TripDetailFragment.ChartType.SOC ->  PercentageUnit.METRIC.symbol
            TripDetailFragment.ChartType.ENGINE_TEMP -> DataManager.getVehicleDataManager().temperatureUnit.symbol
            TripDetailFragment.ChartType.POWER -> "kW"
            TripDetailFragment.ChartType.DISTANCE -> DataManager.getVehicleDataManager().distanceUnit.symbol
            else -> ""
        }

        return unit
    }

    /**
     * Turns one sample into the Y value for the given chart type, converting it to the user's
     * units where a converter is called; the result of every branch is converted to Float at the
     * end. Power is divided by 1000, so 2500 becomes 2.5. Altitude comes from the paired
     * coordinate and is 0 when there is none. Unlisted types plot 0.
     */
    fun calculateValueForGraph(
        chartType: TripDetailFragment.ChartType,
        data: TripLiveSampling,
        coordinate: TripCoordinate?
    ): Float {
        val vehicleDataManager = DataManager.getVehicleDataManager()

        return when (chartType) {
            TripDetailFragment.ChartType.SPEED -> vehicleDataManager.speedFromMetricToCurrentUnit(
                valueInKm = data.speed
            )
            TripDetailFragment.ChartType.RPM -> data.rpm
            TripDetailFragment.ChartType.ENERGY ->
                vehicleDataManager.energyConsumptionFromMetricToCurrentUnit(data.energy)
            TripDetailFragment.ChartType.RECOVERED_ENERGY ->
                vehicleDataManager.energyConsumptionFromMetricToCurrentUnit(data.energyRecovered)
            TripDetailFragment.ChartType.INSTANT_FUEL_CONS -> vehicleDataManager.fuelConsumptionFromMetricToCurrentUnit(
                data.consumption
            )
            TripDetailFragment.ChartType.INSTANT_ENERGY_CONS -> vehicleDataManager.energyConsumptionFromMetricToCurrentUnit(
                data.consumption
            )
            TripDetailFragment.ChartType.AVG_FUEL_CONS -> vehicleDataManager.fuelConsumptionFromMetricToCurrentUnit(
                data.avgConsumption
            )
            TripDetailFragment.ChartType.AVG_ENERGY_CONS ->  vehicleDataManager.energyConsumptionFromMetricToCurrentUnit(
                data.avgConsumption
            )
            TripDetailFragment.ChartType.ALTITUDE -> vehicleDataManager.altitudeUnit.fromMetric(coordinate?.altitude ?: 0.0)
            TripDetailFragment.ChartType.GAS_OPENING ->  data.gas
            TripDetailFragment.ChartType.MODE -> data.mode
            TripDetailFragment.ChartType.ACCELERATION -> data.acceleration
            TripDetailFragment.ChartType.BRAKE_LEVEL -> data.brakeLevel
            TripDetailFragment.ChartType.WHEEL_SLIP -> data.wheelSlip
            TripDetailFragment.ChartType.TRACTION_STATUS -> data.traction
            TripDetailFragment.ChartType.CURRENT -> data.batteryCurrent
            TripDetailFragment.ChartType.SOC -> data.soc
            TripDetailFragment.ChartType.ENGINE_TEMP ->
                vehicleDataManager.temperatureFromCelsiusToCurrentUnit(data.engineTemp)
            TripDetailFragment.ChartType.POWER -> (data.power.toFloat() / 1000f) // Prints chart in kW
            TripDetailFragment.ChartType.DISTANCE  ->  vehicleDataManager.distanceFromMetricToCurrentUnit(data.distance)
            else -> 0.0f
        }.toFloat()

    }

    /**
     * Returns early on a null or empty list; otherwise LatLngBounds.Builder.build would throw,
     * because it needs at least one included point. The bounds cover every route point and are
     * handed to the fragment together with the red geodesic polyline.
     */
    private fun drawTripOnMap(gpsData: List<TripCoordinate>?) {
        if (gpsData.isNullOrEmpty()) return

        val builder = LatLngBounds.Builder()
        var dataPolyline = PolylineOptions().width(20f).color(Color.RED).geodesic(true)

        gpsData.forEach {
            val coordinate = LatLng(it.latitude, it.longitude)
            builder.include(coordinate)
            dataPolyline.add(coordinate)
        }
        val bounds = builder.build()

        view.drawMapPolyline(dataPolyline, bounds)
    }

    /**
     * A null entry, meaning nothing was picked, is ignored and keeps the previous selection. The
     * marker is moved only when an interpolated coordinate exists at the entry's index, while the
     * labels are always updated. The x value is cut to whole seconds by toLong, so 2.9 becomes 2
     * before it is formatted.
     */
    fun onDataEntrySelected(entry: Entry?, chartType: TripDetailFragment.ChartType?) {
        if (entry == null) return

        lastDataEntryIndexSelected = entry.data as Int
        // take coordinate on the map
        tripData.interpolatedPositionSamplingList?.getOrNull(lastDataEntryIndexSelected)?.let {
            // draw the map marker based on the selected entry
            moveMarkerOnMap(coord = LatLng(it.latitude, it.longitude))
        }

        view.updateXAndYValues(
            XRDateUtils.convertSecondsToHHMMSS(entry.x.toLong()),
            truncateYValue(entry.y, chartType)
        )
    }

    /**
     * Formats a Y value with the decimal places chosen per type: three for distance; one for
     * consumption, wheel slip, current and power; none for the rest. Acceleration is printed with
     * Float's default text. The "0" pattern rounds half-even, so 2.5 shows as "2" and 3.5 as "4".
     */
    fun truncateYValue(yValue: Float, chartType: TripDetailFragment.ChartType?): String {
        val vehDataManager = DataManager.getVehicleDataManager()
        return when (chartType) {
            TripDetailFragment.ChartType.DISTANCE       -> "${digits3Format.format(yValue)} ${vehDataManager.distanceUnit.symbol}"
            TripDetailFragment.ChartType.SPEED          -> "${digits0Format.format(yValue)} ${vehDataManager.speedUnit.symbol}"
            TripDetailFragment.ChartType.ENERGY         -> "${digits0Format.format(yValue)} Wh"
            TripDetailFragment.ChartType.RPM            -> "${digits0Format.format(yValue)} ${RPMUnit.METRIC.symbol}"
            TripDetailFragment.ChartType.RECOVERED_ENERGY -> "${digits0Format.format(yValue)} Wh"
            TripDetailFragment.ChartType.INSTANT_FUEL_CONS ->
                "${digits1Format.format(yValue)} ${vehDataManager.fuelConsumptionUnit.symbol}"
            TripDetailFragment.ChartType.INSTANT_ENERGY_CONS ->
                "${digits1Format.format(yValue)} ${vehDataManager.energyConsumptionUnit.symbol}"
            TripDetailFragment.ChartType.AVG_FUEL_CONS ->
                "${digits1Format.format(yValue)} ${vehDataManager.fuelConsumptionUnit.symbol}"
            TripDetailFragment.ChartType.AVG_ENERGY_CONS ->
                "${digits1Format.format(yValue)} ${vehDataManager.energyConsumptionUnit.symbol}"
            TripDetailFragment.ChartType.ALTITUDE ->  "${digits0Format.format(yValue)} ${vehDataManager.altitudeUnit.symbol}"

            TripDetailFragment.ChartType.GAS_OPENING ->
                "${digits0Format.format(yValue)} ${PercentageUnit.METRIC.symbol}"
            TripDetailFragment.ChartType.ACCELERATION ->
                "$yValue ${AccelerationUnit.METRIC.symbol}"
            TripDetailFragment.ChartType.WHEEL_SLIP ->
                "${digits1Format.format(yValue)} ${PercentageUnit.METRIC.symbol}"
            TripDetailFragment.ChartType.CURRENT -> "${digits1Format.format(yValue)} ${CurrentUnit.METRIC.symbol}"
            TripDetailFragment.ChartType.SOC -> "${digits0Format.format(yValue)} ${PercentageUnit.METRIC.symbol}"
            TripDetailFragment.ChartType.ENGINE_TEMP ->
                "${digits0Format.format(yValue)} ${vehDataManager.temperatureUnit.symbol}"
            TripDetailFragment.ChartType.POWER -> "${digits1Format.format(yValue)} kW"
            else                                        -> digits0Format.format(yValue)
        }

    }

    /**
     * A new MarkerOptions is built for each selection and passed to the fragment.
     */
    private fun moveMarkerOnMap(coord: LatLng) {
        val marker = MarkerOptions().position(coord)

        view.moveMapMarker(marker)
    }

    /**
     * Deletes the stored trip first, then finishes the hosting activity; if the fragment is no
     * longer attached, view.activity is null and nothing is finished.
     */
    fun onDeleteTrip() {
        DataManager.getVehicleDataManager().deleteTripDetail(activity)
        view.activity?.finish()
    }

    fun start() {

    }

    fun stop() {

    }

    /**
     * Pads the largest Y value up to a fixed ceiling chosen by bucket. For example, 1.0 gives 1.5,
     * 45 gives 55, and 250 gives (5 * 50) + 55 = 305. Negative maxima fall into the first bucket
     * and give 1.5.
     */
    fun getMaxYChartValue(maxValue: Float): Float {
        // value between 0 and 1.2
        if (maxValue < 1.2) {
            return 1.5F
        }
        if (maxValue >= 1.2 && maxValue < 6F) {
            return 6F
        }
        if (maxValue >= 6F && maxValue < 10F) {
            return 15F
        }
        if (maxValue >= 10 && maxValue < 30F) {
            return 35F
        }
        if (maxValue >= 30F && maxValue < 50F) {
            return 55F
        }
        // value between 50 and 90
        if (maxValue >= 50F && maxValue < 90F) {
            return 95F
        }
        // value between 90 and 120
        if (maxValue >= 90F && maxValue < 120F) {
            return 125F
        }
        // value between 120 and 150
        if (maxValue >= 120F && maxValue < 150F) {
            return 155F
        }
        // value between 150 and 180
        if (maxValue >= 150F && maxValue < 180F) {
            return 185F
        }
        if (maxValue >= 180F && maxValue < 210F) {
            return 215F
        }
        if (maxValue >= 210F) {
            // round down to a multiple of 50 and add 55
            return (((maxValue / 50).toInt() * 50) + 55).toFloat()
        }

        return DEFAULT_Y_VALUE
    }

    /**
     * Minima at or below -1.2 are kept as they are, for example -4 stays -4. Values between -1.2
     * and 0 widen to -1.5, for example -0.3 becomes -1.5. Zero or above pins the axis at 0.
     */
    fun getMinYChartValue(minValue: Float): Float {
        return if(minValue <= -1.2) {
             minValue
        } else if(minValue > -1.2 && minValue < 0F){
            -1.5F
        } else {
            0F
        }
    }

    /**
     * java.text.DecimalFormat patterns used by truncateYValue, rounding half-even to three, one
     * and zero decimals.
     */
    private val digits3Format = DecimalFormat("0.000")
    private val digits1Format = DecimalFormat("0.0")
    private val digits0Format = DecimalFormat("0")

    /**
     * Order in each list sets the chart positions used by selectGraphAt, so DISTANCE at index 0 is
     * the chart drawn first; MEDLEY and MEDLEY_E5 share this list.
     */
    private val medleyChartTypeList = arrayListOf<TripDetailFragment.ChartType>(
        TripDetailFragment.ChartType.DISTANCE,
        TripDetailFragment.ChartType.SPEED,
        TripDetailFragment.ChartType.RPM,
        TripDetailFragment.ChartType.INSTANT_FUEL_CONS,
        TripDetailFragment.ChartType.AVG_FUEL_CONS,
        TripDetailFragment.ChartType.GAS_OPENING,
        TripDetailFragment.ChartType.ENGINE_TEMP
    )
    private val beverlyChartTypeList = arrayListOf<TripDetailFragment.ChartType>(
        TripDetailFragment.ChartType.DISTANCE,
        TripDetailFragment.ChartType.SPEED,
        TripDetailFragment.ChartType.RPM,
        TripDetailFragment.ChartType.INSTANT_FUEL_CONS,
        TripDetailFragment.ChartType.AVG_FUEL_CONS,
        TripDetailFragment.ChartType.GAS_OPENING,
        TripDetailFragment.ChartType.ACCELERATION,
        TripDetailFragment.ChartType.ENGINE_TEMP,
        TripDetailFragment.ChartType.WHEEL_SLIP,
        TripDetailFragment.ChartType.TRACTION_STATUS
    )
    private val beverlyE5ChartTypeList = arrayListOf<TripDetailFragment.ChartType>(
        TripDetailFragment.ChartType.DISTANCE,
        TripDetailFragment.ChartType.SPEED,
        TripDetailFragment.ChartType.RPM,
        TripDetailFragment.ChartType.INSTANT_FUEL_CONS,
        TripDetailFragment.ChartType.AVG_FUEL_CONS,
        TripDetailFragment.ChartType.GAS_OPENING,
        TripDetailFragment.ChartType.ACCELERATION,
        TripDetailFragment.ChartType.ENGINE_TEMP,
        TripDetailFragment.ChartType.TRACTION_STATUS
    )
    private val mp3E5ChartTypeList = arrayListOf<TripDetailFragment.ChartType>(
        TripDetailFragment.ChartType.DISTANCE,
        TripDetailFragment.ChartType.SPEED,
        TripDetailFragment.ChartType.RPM,
        TripDetailFragment.ChartType.INSTANT_FUEL_CONS,
        TripDetailFragment.ChartType.AVG_FUEL_CONS,
        TripDetailFragment.ChartType.GAS_OPENING,
        TripDetailFragment.ChartType.ACCELERATION,
        TripDetailFragment.ChartType.ENGINE_TEMP,
        TripDetailFragment.ChartType.WHEEL_SLIP
    )
    private val mp3ChartTypeList = arrayListOf<TripDetailFragment.ChartType>(
        TripDetailFragment.ChartType.DISTANCE,
        TripDetailFragment.ChartType.SPEED,
        TripDetailFragment.ChartType.RPM,
        TripDetailFragment.ChartType.INSTANT_FUEL_CONS,
        TripDetailFragment.ChartType.AVG_FUEL_CONS,
        TripDetailFragment.ChartType.GAS_OPENING,
        TripDetailFragment.ChartType.ACCELERATION,
        TripDetailFragment.ChartType.ENGINE_TEMP,
        TripDetailFragment.ChartType.WHEEL_SLIP,
        TripDetailFragment.ChartType.TRACTION_STATUS
    )
    /**
     * Models without RPM or fuel data swap those charts for energy, recovered energy, current, SOC
     * and power.
     */
    private val p197ChartTypeList = arrayListOf<TripDetailFragment.ChartType>(
        TripDetailFragment.ChartType.DISTANCE,
        TripDetailFragment.ChartType.SPEED,
        TripDetailFragment.ChartType.ENERGY,
        TripDetailFragment.ChartType.RECOVERED_ENERGY,
        TripDetailFragment.ChartType.INSTANT_ENERGY_CONS,
        TripDetailFragment.ChartType.AVG_ENERGY_CONS,
        TripDetailFragment.ChartType.GAS_OPENING,
        TripDetailFragment.ChartType.CURRENT,
        TripDetailFragment.ChartType.SOC,
        TripDetailFragment.ChartType.POWER
    )
    /**
     * Shared by MP3_NAVI and MP3_NAVI_400.
     */
    private val mp3NaviChartTypeList = arrayListOf<TripDetailFragment.ChartType>(
        TripDetailFragment.ChartType.DISTANCE,
        TripDetailFragment.ChartType.SPEED,
        TripDetailFragment.ChartType.RPM,
        TripDetailFragment.ChartType.INSTANT_FUEL_CONS,
        TripDetailFragment.ChartType.AVG_FUEL_CONS,
        TripDetailFragment.ChartType.GAS_OPENING,
        TripDetailFragment.ChartType.ACCELERATION,
        TripDetailFragment.ChartType.ENGINE_TEMP,
    )
}
