/*
 * Builds the trip statistics tab from stored trip activities for the associated vehicle and hands
 * the results to TabStatisticsFragment. start observes a LiveData of trip activities. Each
 * emission runs updateTripActivities, which takes up to 30 trips, converts their values to the
 * user's units, then calls setStatistics and the setup*Graph methods. Those methods size the Y
 * axis through getMinYChartValue and getMaxYChartValue. Model id "p197" gets four charts and
 * earned-distance/range figures; other models get three charts and time/speed figures. EventBus
 * connection events toggle whether activities may be deleted, so registerEvents and
 * unregisterEvents must be paired.
 */
package com.veltato.bike.ui.vehicle.statistics.tabs.graphs

import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.appdoit.utils.date.XRDateUtils
import com.github.mikephil.charting.data.Entry
import com.veltato.bike.R
import com.veltato.bike.connection.event.ConnectionEvent
import com.veltato.bike.data.DataManager
import com.veltato.bike.data.vehicle.BaseVehicleDataManager
import com.veltato.bike.data.vehicle.DistanceUnit
import com.veltato.bike.data.vehicle.EnergyConsumptionUnit
import com.veltato.bike.data.vehicle.FuelConsumptionUnit
import com.veltato.bike.data.vehicle.SpeedUnit
import com.veltato.bike.data.vehicle.VehicleModel
import com.veltato.bike.database.AppDatabase
import com.veltato.bike.database.entities.Activity
import com.veltato.bike.database.livedata.ActivityLiveData
import java.text.DecimalFormat
import kotlin.math.min
import kotlin.math.roundToInt
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TabStatisticsPresenter(private val view: TabStatisticsFragment) {
    private val TAG = "TabStatisticsPresenter"

    /**
     * Read once in init, so getGraphCount and every "p197" branch use the model known when the
     * presenter was built, not any later change.
     */
    private var associatedVehicleModel: VehicleModel? = null

    private var MAX_DISTANCE_KM_P197 = 100f
    private var MAX_DISTANCE_MI_P197 = 65f
    private var MAX_CONSUMPTION_WHKM_P197 = 90f
    private var MAX_CONSUMPTION_WHMI_P197 = 150f
    private var MAX_SPEED_KMH_P197 = 60f
    private var MAX_SPEED_MPH_P197 = 35f

    private var MAX_DISTANCE_KM = 120f
    private var MAX_DISTANCE_MI = 80f
    private var MAX_CONSUMPTION_KML = 50f
    private var MAX_CONSUMPTION_MPG = 120f
    private var MAX_SPEED_KMH = 120f
    private var MAX_SPEED_MPH = 80f
    private val activityProvider: ActivityLiveData
    private var distanceFormatter = DecimalFormat("0.0")

    init {
        val factory = ViewModelProvider(view)
        // ViewModelProvider is scoped to the fragment, so the same ActivityLiveData instance is
        // returned for as long as that fragment's ViewModel store lives.
        activityProvider = factory.get(ActivityLiveData::class.java)
        associatedVehicleModel = DataManager.getAssociatedVehicleModel()
    }

    /**
     * Holder for one summary figure: a localized label, its value (a formatted string in every
     * call here) and a unit symbol, which may be empty.
     */
    class Statistic<T>(val label: String, var value: T, val unit: String)

    /**
     * getViewLifecycleOwner throws if the fragment has no view yet, so start must run after the
     * view is created; the observer then stops with the view's lifecycle.
     */
    fun start() {
        activityProvider.getAllTripActivities(
            AppDatabase.INSTANCE.activity(),
            DataManager.getAssociatedVehicleSerial()
                ?: ""
        ).observe(view.getViewLifecycleOwner(), Observer { updateTripActivities(it) })
        /**
         * Sets the initial delete state from the current connection; after that the EventBus
         * handlers keep it in sync. No connector counts as disconnected.
         */
        val connector = DataManager.getDashboardConnector()
        val isConnected = connector != null && connector.isConnected()
        view.setDeleteActivitiesEnabled(!isConnected)
    }

    fun registerEvents() {
        EventBus.getDefault().register(this)
    }

    /**
     * Must match the chart indices used below: index 3 (battery share) is only set up for "p197",
     * so other models show indices 0 to 2.
     */
    fun getGraphCount(): Int {
        return if (associatedVehicleModel?.modelId == "p197") {
            4
        } else {
            3
        }
    }

    fun getChartBackgroundResId(): Int {
        return R.drawable.bg_stat_chart
    }

    fun getStatisticItemsCount(): Int {
        return 2
    }

    fun getMainColor(): Int {
        return ContextCompat.getColor(view.requireContext(), R.color.appColorPrimary)
    }

    /**
     * The four handlers run on the main thread and only flip the delete button. Both connection
     * families (Pmp2 and Pmp3) are treated alike: connected disables deleting, disconnected
     * enables it.
     */
    @Suppress("UNUSED_PARAMETER")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDisconnected(events: ConnectionEvent.Pmp2.OnDisconnected) {
        view.setDeleteActivitiesEnabled(true)
    }

    @Suppress("UNUSED_PARAMETER")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDisconnected(events: ConnectionEvent.Pmp3.OnDisconnected) {
        view.setDeleteActivitiesEnabled(true)
    }

    @Suppress("UNUSED_PARAMETER")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConnected(events: ConnectionEvent.Pmp2.OnConnected) {
        view.setDeleteActivitiesEnabled(false)
    }

    @Suppress("UNUSED_PARAMETER")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConnected(events: ConnectionEvent.Pmp3.OnConnected) {
        view.setDeleteActivitiesEnabled(false)
    }

    fun unregisterEvents() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Repeats the connection check from start so that deletion is refused while connected even if
     * the button state is stale; with no connector it always deletes.
     */
    fun deleteAllStatistics() {
        val connector = DataManager.getDashboardConnector()
        if (connector == null || connector.isConnected().not()) {
            DataManager.deleteAllActivitiesForCurrentVehicle();
        }
    }

    /**
     * Rebuilds every chart series and both summary figures from scratch on each LiveData emission.
     * An empty list gives empty series, zero totals and the fallback axis bounds.
     */
    private fun updateTripActivities(tripActivityList: List<Activity>) {
        Log.d(TAG, "updateTripActivities: " + tripActivityList.size)
        val vehicleDataManager: BaseVehicleDataManager = DataManager.getVehicleDataManager()
        val distanceUnit = DataManager.getVehicleDataManager().distanceUnit
        val speedUnit = DataManager.getVehicleDataManager().speedUnit
        val fuelConsumptionUnit = DataManager.getVehicleDataManager().fuelConsumptionUnit
        val energyConsumptionUnit = DataManager.getVehicleDataManager().energyConsumptionUnit
        val distanceEntry = ArrayList<Entry>()
        val averageSpeedEntry = ArrayList<Entry>()
        val averageFuelConsumptionEntry = ArrayList<Entry>()
        val averageEnergyConsumptionEntry = ArrayList<Entry>()
        val socEntry = ArrayList<Entry>()
        var timeSpent: Long = 0
        var distanceSpent = 0.0
        var rangeEarned = 0.0
        var consumption = 0.0
        var counter = 0
        // Takes the first 30 items of the list as delivered and reverses them. With 45 items,
        // indices 0 to 29 are used: index 29 is plotted at x = 1 and index 0 at x = 30.
        val maxTripCount = 30
        for (item in tripActivityList.subList(
            0,
            Math.min(maxTripCount, tripActivityList.size)
        ).reversed()) {
            counter++
            timeSpent += (item.endTimestamp ?: item.updateTimestamp) - item.timestamp
            distanceSpent += item.updatedValue
            val value = vehicleDataManager.distanceFromMetricToCurrentUnit(
                item.updatedValue
            ).toFloat()
            distanceEntry.add(Entry(counter.toFloat(), value))
            // Milliseconds to hours. For example, 1,800,000 ms is 0.5 h, so a trip with
            // updatedValue 10 has a metric average of 20 before conversion. A zero or negative
            // duration plots 0 instead of dividing.
            val hours =
                ((item.endTimestamp ?: item.updateTimestamp) - item.timestamp) / (1000 * 60 * 60).toFloat()
            val averageSpeed =
                if (hours > 0) item.updatedValue / hours else 0.0
            val speedValue =
                vehicleDataManager.speedFromMetricToCurrentUnit(averageSpeed).toFloat()
            averageSpeedEntry.add(Entry(counter.toFloat(), speedValue))
            // Only "p197" trips feed the energy and battery-share series and the earned-range
            // totals; every other model feeds only the fuel series, so the unused lists stay
            // empty.
            if (associatedVehicleModel?.modelId == "p197") {
                rangeEarned += item.tripEarnedKm
                consumption += item.tripEnergyCons
                val consumptionValue =
                    vehicleDataManager.energyConsumptionFromMetricToCurrentUnit(item.avgTripEnergyConsumption).toFloat()
                averageEnergyConsumptionEntry.add(
                    Entry(
                        counter.toFloat(),
                        consumptionValue
                    )
                )
                // When no associated vehicle or capacity is available, 49.5 is used. With that
                // value the divisor is 44.55, so a tripEnergyCons of 4.455 gives 10.2.
                val capacity: Double = DataManager.getAssociatedVehicle()?.batteryCapacity ?: 49.5
                // share of the usable battery (90%) spent on the trip, capped at 100
                val socValue: Float = min(
                    100.0,
                    item.tripEnergyCons / (capacity * 0.9) * 102
                ).toFloat()
                socEntry.add(Entry(counter.toFloat(), socValue))
            } else {
                val consumptionValue =
                    vehicleDataManager.fuelConsumptionFromMetricToCurrentUnit(item.avgTripFuelConsumption).toFloat()
                averageFuelConsumptionEntry.add(
                    Entry(
                        counter.toFloat(),
                        consumptionValue
                    )
                )
            }
        }
        // For "p197", the first figure is the summed tripEarnedKm converted and shown with one
        // decimal. The second is capacity divided by consumption per distance, clamped and
        // rounded.
        if (associatedVehicleModel?.modelId == "p197") {
            view.setStatistics(
                Statistic(
                    view.requireContext().getString(R.string.statistics_statistics_app_earned_distance),
                    distanceFormatter.format(
                        vehicleDataManager.distanceFromMetricToCurrentUnit(rangeEarned)
                    ),
                    vehicleDataManager.distanceUnit.symbol
                ),
                Statistic<String>(
                    view.requireContext().getString(R.string.statistics_statistics_app_range_avg),
                    vehicleDataManager.distanceFromMetricToCurrentUnit(
                        min(
                            300.0,
                            (if (distanceSpent > 0) consumption / distanceSpent else 0.0).let {
                                (DataManager.getAssociatedVehicle()
                                    ?.batteryCapacity ?: 49.5) / Math.max(1.0, it)
                            }
                        )
                    ).roundToInt().toString(),
                    vehicleDataManager.distanceUnit.symbol
                )
            )
        } else {
            // Other models show total trip time, passed as whole seconds, and overall average
            // speed. The speed is total distance over total hours, not the mean of per-trip
            // speeds: 30 units over 5,400,000 ms is 1.5 h, so 20.
            view.setStatistics(
                Statistic<String>(
                    view.requireContext().getString(R.string.statistics_statistics_app_trip_time),
                    XRDateUtils.convertSecondsToHHMMSS(timeSpent / 1000),
                    ""
                ),
                Statistic<String>(
                    view.requireContext().getString(R.string.statistics_statistics_app_average_speed),
                    vehicleDataManager.speedFromMetricToCurrentUnit(
                        if (timeSpent > 0) distanceSpent / (timeSpent.toFloat() / (1000 * 60 * 60)) else 0.0
                    ).roundToInt().toString(),
                    vehicleDataManager.speedUnit.symbol
                )
            )
        }

        // Chart index 0 is distance, 1 is consumption (fuel or energy), 2 is speed and 3 is
        // battery share; the view places each series by these indices.
        setupDistanceGraph(distanceUnit, distanceEntry)

        setupSpeedGraph(speedUnit, averageSpeedEntry)

        if (associatedVehicleModel?.modelId == "p197") {
            setupEnergyConsumptionGraph(energyConsumptionUnit, averageEnergyConsumptionEntry)
            setupSocGraph(socEntry)
        } else {
            setupFuelConsumptionGraph(fuelConsumptionUnit, averageFuelConsumptionEntry)
        }
    }

    fun createFakeTrips(): List<Activity> {
        val mockData: MutableList<Activity> = ArrayList()
        var add = 20
        for (i in 0..29) {
            val activity =
                Activity(
                    "1578665142798_trip",
                    "3000CC78AB0395CC",
                    "b07c2b4e8a744745928b772ac43d69e1",
                    Activity.Type.TRIP
                )
            activity.avgTripEnergyConsumption = 5.0 + i
            activity.avgTripFuelConsumption = (i * 2).toDouble()
            activity.ecoLevelTrip = 0.0
            activity.endTimestamp = null
            activity.fuelLevel = 0
            activity.isAlarmOn = false
            activity.soc = 0.0
            activity.startingValue = 0.0
            activity.timestamp = 1578665142733L
            activity.tripEarnedKm = 12.0
            activity.tripEnergyCons = 11.0 + i
            activity.tripRecoveredEnergy = 0.0
            activity.updateTimestamp = 1578665988033L
            if (i in 0..10) {
                activity.updatedValue = (i * 10).toDouble()
            }
            if (i in 11..19) {
                activity.updatedValue = (i * 10 - add).toDouble()
                add += 20
            }
            if (i in 20..29) {
                activity.updatedValue = (i * 10 - 180).toDouble()
            }
            mockData.add(activity)
        }
        return mockData
    }

    fun setupDistanceGraph(
        distanceUnit: DistanceUnit,
        distanceEntry: ArrayList<Entry>
    ) {
        // For an empty list both entries stay null, so the axis falls back to 0 and a
        // unit-dependent maximum (120 for metric, 80 otherwise).
        var distanceMinEntry: Entry? = null
        distanceEntry.let {
            distanceMinEntry = it.minByOrNull { it.y }
        }

        var distanceMaxEntry: Entry? = null
        distanceEntry.let {
            distanceMaxEntry = it.maxByOrNull { it.y }
        }

        val distanceChartMinValue =
            distanceMinEntry?.let { getMinYChartValue(it.y) } ?: 0F
        // The identity comparison works because DistanceUnit.METRIC is a single shared constant;
        // any other unit takes the imperial fallback.
        val distanceChartMaxValue =
            distanceMaxEntry?.let { getMaxYChartValue(it.y) }
                ?: if (distanceUnit === DistanceUnit.METRIC) MAX_DISTANCE_KM else MAX_DISTANCE_MI
        view.setupChart(
            0,
            view.getString(R.string.statistics_graph_distance_title),
            view.getString(R.string.statistics_graph_distance_subtitle),
            distanceUnit.symbol,
            distanceEntry,
            distanceChartMinValue,
            distanceChartMaxValue
        )
    }

    /**
     * Same bounds logic as the distance chart, with 120 or 80 as the empty-list maximum. Chart
     * index 2 is used here although this chart is set up second.
     */
    fun setupSpeedGraph(
        speedUnit: SpeedUnit,
        averageSpeedEntry: ArrayList<Entry>
    ) {
        var speedMinEntry: Entry? = null
        averageSpeedEntry.let {
            speedMinEntry = it.minByOrNull { it.y }

        }
        var speedMaxEntry: Entry? = null
        averageSpeedEntry.let {
            speedMaxEntry = it.maxByOrNull { it.y }
        }
        val speedChartMinValue =
            speedMinEntry?.let { getMinYChartValue(it.y) } ?: 0F
        val speedChartMaxValue =
            speedMaxEntry?.let { getMaxYChartValue(it.y) }
                ?: if (speedUnit === SpeedUnit.METRIC) MAX_SPEED_KMH else MAX_SPEED_MPH
        view.setupChart(
            2,
            view.getString(R.string.statistics_graph_average_speed_title),
            view.getString(R.string.statistics_graph_average_speed_subtitle),
            speedUnit.symbol,
            averageSpeedEntry,
            speedChartMinValue,
            speedChartMaxValue
        )
    }

    /**
     * Used only for models other than "p197". With no entries the maximum is 50 for metric and 120
     * otherwise.
     */
    fun setupFuelConsumptionGraph(
        consumptionUnit: FuelConsumptionUnit,
        averageFuelConsumptionEntry: ArrayList<Entry>
    ) {
        var consumptionMinEntry: Entry? = null
        averageFuelConsumptionEntry.let {
            consumptionMinEntry = it.minByOrNull { it.y }

        }

        var consumptionMaxEntry: Entry? = null
        averageFuelConsumptionEntry.let {
            consumptionMaxEntry = it.maxByOrNull { it.y }
        }

        val consumptionChartMinValue =
            consumptionMinEntry?.let { getMinYChartValue(it.y) } ?: 0F
        val consumptionChartMaxValue =
            consumptionMaxEntry?.let { getMaxYChartValue(it.y) } ?: if (consumptionUnit === FuelConsumptionUnit.METRIC) MAX_CONSUMPTION_KML else MAX_CONSUMPTION_MPG
        view.setupChart(
            1,
            view.getString(R.string.statistics_graph_average_consumption_title),
            view.getString(R.string.statistics_graph_average_consumption_subtitle),
            consumptionUnit.symbol,
            averageFuelConsumptionEntry,
            consumptionChartMinValue,
            consumptionChartMaxValue
        )
    }

    /**
     * Used only for "p197" and shares chart index 1 with the fuel chart. With no entries the
     * maximum is 90 for metric and 150 otherwise.
     */
    fun setupEnergyConsumptionGraph(
        consumptionUnit: EnergyConsumptionUnit,
        averageEnergyConsumptionEntry: ArrayList<Entry>
    ) {
        var consumptionMinEntry: Entry? = null
        averageEnergyConsumptionEntry.let {
            consumptionMinEntry = it.minByOrNull { it.y }

        }

        var consumptionMaxEntry: Entry? = null
        averageEnergyConsumptionEntry.let {
            consumptionMaxEntry = it.maxByOrNull { it.y }
        }

        val consumptionChartMinValue =
            consumptionMinEntry?.let { getMinYChartValue(it.y) } ?: 0F

        val consumptionChartMaxValue =
            consumptionMaxEntry?.let { getMaxYChartValue(it.y) } ?: if (consumptionUnit === EnergyConsumptionUnit.METRIC) MAX_CONSUMPTION_WHKM_P197 else MAX_CONSUMPTION_WHMI_P197
        view.setupChart(
            1,
            view.getString(R.string.statistics_graph_average_consumption_title),
            view.getString(R.string.statistics_graph_average_consumption_subtitle),
            consumptionUnit.symbol,
            averageEnergyConsumptionEntry,
            consumptionChartMinValue,
            consumptionChartMaxValue
        )
    }

    /**
     * Values are percentages already capped at 100 in updateTripActivities. The empty-list maximum
     * is 100, but a maximum of 100 from data goes through getMaxYChartValue and becomes 125.
     */
    fun setupSocGraph(
        socEntry: ArrayList<Entry>
    ) {

        var socMinEntry: Entry? = null
        socEntry.let {
            socMinEntry = it.minByOrNull { it.y }
        }

        var socMaxEntry: Entry? = null
        socEntry.let {
            socMaxEntry = it.maxByOrNull { it.y }
        }

        val socChartMinValue =
            socMinEntry?.let { getMinYChartValue(it.y) } ?: 0F
        val socChartMaxValue =
            socMaxEntry?.let { getMaxYChartValue(it.y) } ?: 100F

        view.setupChart(
            3,
            view.getString(R.string.statistics_graph_soc_title),
            view.getString(R.string.statistics_graph_soc_subtitle),
            "%",
            socEntry,
            socChartMinValue,
            socChartMaxValue
        )
    }

    /**
     * Rounds the largest value up to a fixed band ceiling, leaving headroom: 45 becomes 55 and 100
     * becomes 125. Zero or negative maxima become 1.5.
     */
    fun getMaxYChartValue(maxValue: Float): Float {
        return when {
            maxValue < 1.2 -> 1.5f
            maxValue >= 1.2 && maxValue < 6 -> 6f
            maxValue >= 6 && maxValue < 10 -> 15f
            maxValue >= 10 && maxValue < 30 -> 35f
            maxValue >= 30 && maxValue < 50 -> 55f
            maxValue >= 50 && maxValue < 90 -> 95f
            maxValue >= 90 && maxValue < 120 -> 125f
            maxValue >= 120 && maxValue < 150 -> 155f
            maxValue >= 150 && maxValue < 180 -> 185f
            maxValue >= 180 && maxValue < 210 -> 215f
            // Above the fixed bands, the value is floored to a multiple of 50 and then 55 is
            // added: 210 becomes 255 and 250 becomes 305.
            maxValue >= 210 -> {
                ((maxValue / 50).toInt() * 50 + 55).toFloat()
            }
            else -> {
                // Only reached when maxValue is NaN, because every comparison with NaN is false.
                100f
            }
        }
    }

    /**
     * Non-negative minima pin the axis at 0, and small negatives down to about -1.2 widen to -1.5.
     * Anything at or below -1.2 is used as is, with no padding, so -3 stays -3.
     */
    fun getMinYChartValue(minValue: Float): Float {
        return when {
            minValue > -1.2 -> {
                if (minValue < 0) -1.5f else 0f
            }
            minValue <= -1.2 -> {
                // show min value
                minValue
            }
            else -> {
                // no min value
                0F
            }
        }
    }
}
