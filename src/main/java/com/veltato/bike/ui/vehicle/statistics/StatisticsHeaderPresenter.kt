/*
 * Fills a three-slot statistics header for the associated vehicle from two database LiveData
 * streams. start() gets ActivityLiveData and VehicleLiveData view models scoped to the fragment
 * and observes trip activities and the vehicle record on the fragment's view lifecycle. It then
 * labels the slots for the vehicle's model group. Activity emissions are cached, totalled and
 * averaged, then converted to the user's units. Vehicle emissions set the name and odometer slot
 * and re-render the cached activity values. start() needs the fragment's view to exist and
 * associatedVehicleModel to be non-null, otherwise the !! throws.
 */
package com.veltato.bike.ui.vehicle.statistics

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.veltato.bike.R
import com.veltato.bike.data.DataManager
import com.veltato.bike.data.vehicle.VehicleModel
import com.veltato.bike.data.vehicle.VehicleModel.Model
import com.veltato.bike.database.AppDatabase
import com.veltato.bike.database.entities.Activity
import com.veltato.bike.database.entities.Vehicle
import com.veltato.bike.database.livedata.ActivityLiveData
import com.veltato.bike.database.livedata.VehicleLiveData
import java.text.DecimalFormat
import kotlin.math.roundToInt

class StatisticsHeaderPresenter(private val view: StatisticsHeaderFragment) {
    private val TAG = "StatisticsHeaderPresenter"

    /**
     * Both formatters render one decimal place, so 12.34 becomes "12.3". They are vars, so callers
     * can swap the pattern before data arrives.
     */
    var distanceFormatter = DecimalFormat("0.0")
    var avgConsumptionFormatter = DecimalFormat("0.0")

    /**
     * Read once at construction. A null here makes start(), updateActivitiesData and
     * updateVehicleData throw at their !! model lookups.
     */
    var associatedVehicleModel: VehicleModel? = DataManager.associatedVehicleModel
    private lateinit var activityDataProvider: ActivityLiveData
    private lateinit var vehicleDataProvider: VehicleLiveData

    /**
     * Read once at construction and used as the serial for both database queries. It falls back to
     * an empty string when no vehicle is associated.
     */
    var assoiciatedVehicleSerial: String = DataManager.associatedVehicleSerial ?: ""

    private var activityLiveData: LiveData<List<Activity>>? = null
    private var activityLiveDataObserver: Observer<List<Activity>>? = null

    private var vehicleLiveData: LiveData<Vehicle>? = null
    private var vehicleLiveDataObserver: Observer<Vehicle>? = null

    /**
     * Holds the latest activity emission and stays null until the first one arrives.
     * updateVehicleData uses it to re-render activity-derived slots after a vehicle update.
     */
    private var activityList: List<Activity>? = null

    /**
     * Matches the slot indices 0, 1 and 2 that setupItem and updateItem address.
     */
    val viewCount: Int
        get() = 3

    fun start() {
        val currentUser = DataManager.currentUser
        // With no current user, the vehicle query receives an empty user id.
        val userId = currentUser?.id ?: ""
        // Activity
        activityDataProvider =
            ViewModelProvider(view).get(ActivityLiveData::class.java)
        // Scoping the provider to the fragment returns the same view model instance on repeated
        // calls for that fragment.
        vehicleDataProvider = ViewModelProvider(
            view
        ).get(VehicleLiveData::class.java)
        activityLiveData = activityDataProvider.getAllTripActivities(
            AppDatabase.INSTANCE.activity(), assoiciatedVehicleSerial
        )
        // Update local state
        activityLiveDataObserver = Observer<List<Activity>> { activityList: List<Activity> ->
            this.activityList = activityList
            updateActivitiesData(activityList)
        }
        // Observing on viewLifecycleOwner stops delivery once the fragment's view is destroyed.
        // Each call to start() registers a fresh observer.
        activityLiveData!!.observe(view.viewLifecycleOwner, activityLiveDataObserver!!)
        // Vehicle
        vehicleLiveData = vehicleDataProvider.getVehicle(
            AppDatabase.INSTANCE.vehicle(), assoiciatedVehicleSerial, userId
        )
        // Update local state
        vehicleLiveDataObserver = Observer<Vehicle> { vehicle: Vehicle ->
            updateVehicleData(
                vehicle
            )
        }
        vehicleLiveData!!.observe(view.viewLifecycleOwner, vehicleLiveDataObserver!!)
        // Set up the header items for the vehicle model
        when (Model.fromVehicleModel(associatedVehicleModel!!)) {
            // Combustion group: slot 0 holds the vehicle's own odometer, slot 1 the distance
            // summed from app trips, and slot 2 the average fuel consumption.
            Model.MEDLEY, Model.MEDLEY_E5, Model.BEVERLY_E5, Model.MP3_NAVI, Model.MP3_NAVI_400 -> {
                view.setupItem(
                    0,
                    R.drawable.ic_distance,
                    view.getString(R.string.home_widget_authenticated_info_distance_vehicle)
                )
                view.setupItem(
                    1,
                    R.drawable.ic_distance,
                    view.getString(R.string.home_widget_authenticated_info_distance_app)
                )
                view.setupItem(
                    2,
                    R.drawable.ic_avg_cons,
                    view.getString(R.string.home_widget_authenticated_info_average_consumption)
                )
            }
            // Same slot layout as the combustion group, but slot 2 uses the electric icon and
            // later receives energy consumption instead of fuel.
            Model.P197 -> {
                view.setupItem(
                    0,
                    R.drawable.ic_distance,
                    view.getString(R.string.home_widget_authenticated_info_distance_vehicle)
                )
                view.setupItem(
                    1,
                    R.drawable.ic_distance,
                    view.getString(R.string.home_widget_authenticated_info_distance_app)
                )
                view.setupItem(
                    2,
                    R.drawable.ic_stats_avg_cons_elettrica,
                    view.getString(R.string.home_widget_authenticated_info_average_consumption)
                )
            }
            // This group has no odometer slot. App distance moves to slot 0, average consumption
            // to slot 1, and total consumed fuel fills slot 2.
            Model.BEVERLY, Model.MP3_300_E5, Model.MP3_MAXI_E5 -> {
                view.setupItem(
                    0,
                    R.drawable.ic_distance,
                    view.getString(R.string.home_widget_authenticated_info_distance_app)
                )
                view.setupItem(
                    1,
                    R.drawable.ic_avg_cons,
                    view.getString(R.string.home_widget_authenticated_info_average_consumption)
                )
                view.setupItem(
                    2,
                    R.drawable.ic_stats_consumed_fuel,
                    view.getString(R.string.home_widget_authenticated_info_consumed_fuel)
                )
            }
            else -> {}
        }
    }

    private fun updateActivitiesData(activityList: List<Activity>) {
        Log.d(TAG, "updateTripActivities: " + activityList.size)
        // Totals start at zero. An empty list therefore yields zero distance and averages, which
        // display as "0.0".
        var allTripsDistance = 0.0
        var allTripConsumedLiters = 0.0
        var allTripEnergyCons = 0.0
        for (i in activityList.indices) {
            allTripsDistance += activityList[i].updatedValue
            allTripConsumedLiters += activityList[i].consumedLiters
            allTripEnergyCons += activityList[i].tripEnergyCons
        }
        // Computed as distance per liter, e.g. 120 / 4 = 30. With zero liters the average is 0
        // rather than a division by zero.
        val avgFuel: Double =
            if (allTripConsumedLiters > 0.0) allTripsDistance / allTripConsumedLiters else 0.0
        // Computed as energy per distance, the opposite orientation to avgFuel, e.g. 6 / 120 =
        // 0.05. A zero distance gives 0.
        val avgEnergy: Double = if (allTripsDistance > 0.0) allTripEnergyCons / allTripsDistance else 0.0
        // Averages are formed in metric units first; only the results are converted to the user's
        // current units.
        val allTripsDistanceUnit: Double = DataManager
            .vehicleDataManager
            .distanceFromMetricToCurrentUnit(allTripsDistance)
        val avgFuelUnit: Double = DataManager
            .vehicleDataManager
            .fuelConsumptionFromMetricToCurrentUnit(avgFuel)
        val avgEnergyUnit: Double = DataManager
            .vehicleDataManager
            .energyConsumptionFromMetricToCurrentUnit(avgEnergy)
        when (Model.fromVehicleModel(associatedVehicleModel!!)) {
            Model.MEDLEY, Model.MEDLEY_E5, Model.BEVERLY_E5, Model.MP3_NAVI, Model.MP3_NAVI_400 -> {
                // Slot 0 is not written here for this group because updateVehicleData owns the
                // odometer value.
                view.updateItem(
                    1,
                    distanceFormatter.format(allTripsDistanceUnit),
                    DataManager.vehicleDataManager.distanceUnit.symbol
                )
                view.updateItem(
                    2,
                    avgConsumptionFormatter.format(avgFuelUnit),
                    DataManager.vehicleDataManager.fuelConsumptionUnit.symbol
                )
            }
            Model.P197 -> {
                view.updateItem(
                    1,
                    distanceFormatter.format(allTripsDistanceUnit),
                    DataManager.vehicleDataManager.distanceUnit.symbol
                )
                view.updateItem(
                    2,
                    avgConsumptionFormatter.format(avgEnergyUnit),
                    DataManager
                        .vehicleDataManager.energyConsumptionUnit.symbol
                )
            }
            Model.BEVERLY, Model.MP3_300_E5, Model.MP3_MAXI_E5 -> {
                view.updateItem(
                    0,
                    distanceFormatter.format(allTripsDistanceUnit),
                    DataManager.vehicleDataManager.distanceUnit.symbol
                )
                view.updateItem(
                    1,
                    avgConsumptionFormatter.format(avgFuelUnit),
                    DataManager.vehicleDataManager.fuelConsumptionUnit.symbol
                )
                // Total liters are shown without unit conversion, formatted with the one-decimal
                // consumption formatter and labelled from the liters string resource.
                view.updateItem(
                    2,
                    avgConsumptionFormatter.format(allTripConsumedLiters),
                    view.getString(R.string.liters)
                )
            }
            else -> {}
        }
    }

    private fun updateVehicleData(vehicle: Vehicle) {
        // The name is set for every model, including those outside the listed groups.
        view.updateVehicleName(vehicle.name)
        when (Model.fromVehicleModel(associatedVehicleModel!!)) {
            Model.MEDLEY, Model.MEDLEY_E5, Model.BEVERLY_E5, Model.MP3_NAVI, Model.MP3_NAVI_400, Model.P197 -> {
                // A null totalMileage counts as 0. The value is converted to the current unit and
                // rounded to a whole number, e.g. 1234.6 becomes "1235". The empty-string prefix
                // turns it into text.
                view.updateItem(
                    0,
                    ("" + DataManager
                        .vehicleDataManager
                        .distanceFromMetricToCurrentUnit(vehicle.totalMileage ?: 0.0).roundToInt()),
                    DataManager.vehicleDataManager.distanceUnit.symbol
                )
            }
            else -> {}
        }

        // Update data from activity list, if ready
        if (activityList != null) updateActivitiesData(activityList!!)
    }

    /**
     * A constant color resource id for the header's main color.
     */
    val mainColor: Int
        get() = R.color.appColorPrimary

    /**
     * A constant drawable resource id for the header background.
     */
    val backgroundResId: Int
        get() = R.drawable.bg_header_guest
}
