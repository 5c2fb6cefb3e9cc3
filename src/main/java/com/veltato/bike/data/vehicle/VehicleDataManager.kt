/*
 * Keeps the stored vehicle row and the current trip activity in step with live readings, and picks
 * its behaviour from the vehicle model or from the runtime type of the data object.
 * createVehicleData builds the model's data object, seeded with totals summed from earlier trips,
 * and resets the fuel, charge and refill state that later updates compare against. Each updateTrip
 * call runs a coroutine that writes the vehicle row, the trip and the alerts, and for some models
 * also writes low-fuel, refill, low-charge or recharge activities; finishTrip then stamps the end
 * time. collectData, getCollectingDataHeader and readData share one column layout per model, so a
 * row written by collectData can be parsed back into a TripLiveSampling by readData.
 */
package com.veltato.bike.data.vehicle

import android.util.Log
import com.dralelix.dquidpmp2.core.PMP2
import com.veltato.bike.data.VehicleDataBeverly
import com.veltato.bike.data.VehicleDataBeverlyEuro5
import com.veltato.bike.data.VehicleDataMP3
import com.veltato.bike.data.VehicleDataMP3Navi
import com.veltato.bike.data.VehicleDataMP3_500_Euro5
import com.veltato.bike.data.VehicleDataMedley
import com.veltato.bike.data.VehicleDataMedleyEuro5
import com.veltato.bike.data.VehicleDataP197_PMP3
import com.veltato.bike.data.events.AppNotificationEvent
import com.veltato.bike.data.notification.AppAlertManager
import com.veltato.bike.data.vehicle.VehicleModel.Model.BEVERLY
import com.veltato.bike.data.vehicle.VehicleModel.Model.BEVERLY_E5
import com.veltato.bike.data.vehicle.VehicleModel.Model.MEDLEY
import com.veltato.bike.data.vehicle.VehicleModel.Model.MEDLEY_E5
import com.veltato.bike.data.vehicle.VehicleModel.Model.MP3_300_E5
import com.veltato.bike.data.vehicle.VehicleModel.Model.MP3_MAXI_E5
import com.veltato.bike.data.vehicle.VehicleModel.Model.MP3_NAVI
import com.veltato.bike.data.vehicle.VehicleModel.Model.MP3_NAVI_400
import com.veltato.bike.data.vehicle.VehicleModel.Model.P197
import com.veltato.bike.data.vehicle.trip.TripLiveSampling
import com.veltato.bike.database.AppDatabase
import com.veltato.bike.database.entities.Activity
import com.veltato.bike.database.entities.Activity.Type.LOW_FUEL
import com.veltato.bike.database.entities.Activity.Type.LOW_SOC
import com.veltato.bike.database.entities.Activity.Type.RECHARGED
import com.veltato.bike.database.entities.Activity.Type.REFILLED
import com.veltato.bike.database.entities.Vehicle
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Implements OnCommandListener so that the VehicleDataMP3Navi objects built in createVehicleData
 * can take this manager as their listener.
 */
class VehicleDataManager : BaseVehicleDataManager(), VehicleDataMP3Navi.OnCommandListener {
    private val TAG = VehicleDataManager::class.simpleName
    /**
     * Charge level at the previous reading, which updateBatteryLevelActivity compares each new
     * reading against; while it is null, the next counted reading only seeds it. createVehicleData
     * overwrites it with the stored vehicle's soc.
     */
    var lastSOC: Double? = 0.0
    /**
     * Fuel level at the previous reading, used by updateFuelLevelActivity in the same way as
     * lastSOC; a null value makes the next counted reading only seed it.
     */
    var lastFuelLevel: Int? = 0
    /**
     * Shared by the recharge check and the refill check: once either one records its activity, no
     * further RECHARGED or REFILLED activity is written until createVehicleData clears this flag.
     */
    var refillChecked = false
    /**
     * lowSocShown and lowFuelShown each let their low-level activity and alert fire once; a
     * detected recharge or refill clears the matching flag, so a later drop can alert again.
     */
    var lowSocShown = false
    var lowFuelShown = false
    /**
     * Set when the CHARGE_NOW or CHARGE_LATER tip is posted. This class never clears them, so
     * unless something outside resets them, each tip is posted at most once for the life of this
     * manager.
     */
    var chargeNowTipShown = false
    var chargeLaterTipShown = false
    /**
     * Trip distance threshold in kilometres, compared with tripDistanceKm and updatedValue. 0.020
     * km is 20 m, and every trip write in this class is skipped below it.
     */
    val MIN_DISTANCE_FOR_VALID_TRIP = 0.020

    /**
     * 4 * 10 = 40. The fuel and battery activity checks return at once until mDataReceivedCounter
     * reaches 40, so early readings neither raise alerts nor seed lastSOC or lastFuelLevel.
     */
    private val SKIP_READ_NUMBER = 4 * 10
    val valueFormatter: DecimalFormat

    init {
        val symbols = DecimalFormatSymbols()
        symbols.decimalSeparator = '.'
        valueFormatter = DecimalFormat("#.###", symbols)
    }

    /**
     * Adds up updatedValue, tripEnergyCons and tripRecoveredEnergy over the TRIP activities that
     * getAllByVehicleNotLive returns for the serial, puts them with the unit flags into a new data
     * map, and returns the data object for the model. For example, trips of 3.5 km and 1.5 km give
     * a totalAppDistanceKm of 5.0. This when is used as a value and has no else, so every Model
     * value needs a branch here.
     */
    override fun createVehicleData(vehicle: Vehicle, vehicleModel: VehicleModel, pmp2: PMP2?): BaseVehicleData {

        var totalAppDistanceKm = 0.0
        var totalAppEnergyConsumption = 0.0
        var totalAppEnergyRecovered = 0.0
        val activities: List<Activity> = mActivityDao.getAllByVehicleNotLive(vehicle.serial)
        // Only TRIP activities are added; other types such as LOW_FUEL or RECHARGED are skipped.
        for (i in activities.indices) {
            if (activities[i].type == Activity.Type.TRIP) {
                totalAppDistanceKm += activities[i].updatedValue
                totalAppEnergyConsumption += activities[i].tripEnergyCons
                totalAppEnergyRecovered += activities[i].tripRecoveredEnergy
            }
        }

        val map: MutableMap<String, Any> = HashMap()
        // The vehicle stores imperial flags, so they are negated here: an isImperialDistance of
        // false gives an isMetric of true.
        map["isMetric"] = !vehicle.isImperialDistance
        map["isCelsius"] = !vehicle.isImperialTemperature

        map["totalAppDistanceKm"] = totalAppDistanceKm


        val model = VehicleModel.Model.fromVehicleModel(vehicleModel)

        // fromVehicleModel turns the stored model into the same Model value that readData switches
        // on, so both methods choose the same layout for a vehicle.
        val result =  when (model) {
            MEDLEY -> VehicleDataMedley()
            BEVERLY -> VehicleDataBeverly()
            MP3_300_E5 -> VehicleDataMP3()
            MEDLEY_E5 -> VehicleDataMedleyEuro5()
            BEVERLY_E5 -> VehicleDataBeverlyEuro5()
            MP3_MAXI_E5 -> VehicleDataMP3_500_Euro5()
            // Both navigator models share one data class and get this manager as its command
            // listener.
            MP3_NAVI -> VehicleDataMP3Navi(this)
            MP3_NAVI_400 -> VehicleDataMP3Navi(this)
            // Only P197 data gets the energy totals; the other models get just the unit flags and
            // the distance total.
            P197 -> {
                map[VehicleDataP197_PMP3.DATAKEY_TOTAL_APP_ENERGY] = totalAppEnergyConsumption
                map[VehicleDataP197_PMP3.DATAKEY_TOTAL_APP_RECOVERED_ENERGY] = totalAppEnergyRecovered
                VehicleDataP197_PMP3()
            }
        }
        result.data = map

        // Starts a new comparison baseline: the stored fuel level and soc become the previous
        // readings, and refillChecked is cleared so that one recharge or refill can be detected
        // again.
        lastFuelLevel = vehicle.fuelLevel
        lastSOC = vehicle.soc
        refillChecked = false


        return result
    }

    /**
     * Builds a TRIP activity whose id is the current epoch milliseconds, an underscore and the
     * TRIP code. It is not saved here; the updateTrip overloads write it only once its distance
     * reaches MIN_DISTANCE_FOR_VALID_TRIP.
     */
    override fun startTrip(vehicle: Vehicle): Activity {
        Log.d(TAG, "startTrip")
        return Activity(System.currentTimeMillis().toString() + "_" + Activity.Type.TRIP.code, vehicle.serial, vehicle.userId, Activity.Type.TRIP)
    }

    /**
     * Chooses the matching updateVehicle and updateTrip overloads from the runtime type of
     * vehicleData, then runs the alerts and the model-specific checks. The call returns before any
     * database write happens, and an unhandled data type throws inside the coroutine, not to the
     * caller.
     */
    override fun updateTrip(activity: Activity?, vehicle: Vehicle, vehicleModel: IVehicleModel, vehicleData: BaseVehicleData) {
        // Database updates run on Dispatchers.IO
        MainScope().launch(Dispatchers.IO) {
            Log.d(TAG, "updateDatabase")

            // The first matching branch wins, so if one of these data classes extends another,
            // reordering the branches changes which one runs.
            when {
                vehicleData is VehicleDataMedley -> {
                    updateVehicle(vehicle, vehicleData)
                    updateTrip(vehicle, activity, vehicleData.tripDistanceKm,
                        vehicleData.avgConsumptionKml, vehicleData.tripEvaluation, null)
                    updateAlerts(vehicle, false, false)

                    // Low-fuel and refill activities are written only by this branch and the next
                    // two; the later branches skip them.
                    updateFuelLevelActivity(vehicle, vehicleData.fuelLevel)
                }
                vehicleData is VehicleDataMedleyEuro5 -> {
                    updateVehicle(vehicle, vehicleData)
                    updateTrip(vehicle, activity, vehicleData.tripDistanceKm,
                        vehicleData.avgConsumptionKml, vehicleData.tripEvaluation, null)
                    updateAlerts(vehicle, false, false)

                    updateFuelLevelActivity(vehicle, vehicleData.fuelLevel)
                }
                vehicleData is VehicleDataBeverlyEuro5 -> {
                    updateVehicle(vehicle, vehicleData)
                    updateTrip(vehicle, activity, vehicleData.tripDistanceKm,
                        vehicleData.avgConsumptionKml, vehicleData.tripEvaluation,
                        vehicleData.tractionControlCounter)
                    updateAlerts(vehicle, false, false)

                    updateFuelLevelActivity(vehicle, vehicleData.fuelLevel)
                }
                vehicleData is VehicleDataBeverly -> {
                    updateVehicle(vehicle, vehicleData)
                    updateTrip(vehicle, activity, vehicleData.tripDistanceKm,
                        vehicleData.avgConsumptionKml, vehicleData.tripEvaluation,
                        vehicleData.tractionControlCounter)
                    updateAlerts(vehicle, false, false)
                }
                vehicleData is VehicleDataMP3 -> {
                    updateVehicle(vehicle, vehicleData)
                    updateTrip(vehicle, activity, vehicleData.tripDistanceKm,
                        vehicleData.avgConsumptionKml, vehicleData.tripEvaluation,
                        vehicleData.tractionControlCounter)
                    updateAlerts(vehicle, false, false)
                }
                vehicleData is VehicleDataMP3_500_Euro5 -> {
                    updateVehicle(vehicle, vehicleData)
                    updateTrip(vehicle, activity, vehicleData.tripDistanceKm,
                        vehicleData.avgConsumptionKml, vehicleData.tripEvaluation, null)
                    updateAlerts(vehicle, false, false)
                }
                // The P197 path uses the energy-based updateTrip overload and additionally checks
                // the low external temperature flag and the charge-level activities.
                vehicleData is VehicleDataP197_PMP3 -> {
                    updateVehicle(vehicle, vehicleData)
                    updateTrip(vehicle, vehicleData, activity)
                    updateAlerts(vehicle, false, false)
                    checkExternalTemperatureAlarm(vehicleData.isLowExternalTemp)

                    updateBatteryLevelActivity(vehicle, vehicleData)
                }
                // tractionControlCounter is passed as 0, and this overload saves the trip only
                // when its distance has changed.
                vehicleData is VehicleDataMP3Navi -> {
                    updateVehicle(vehicle, vehicleData)
                    updateTrip(vehicle, vehicleData, activity, vehicleData.tripDistanceKm, vehicleData.tripEvaluation, 0)
                    updateAlerts(vehicle, false, false)
                    checkServiceAlert(vehicle, vehicleModel)
                }
                else -> throw RuntimeException("vehicleData type not handled")
            }

            // Runs after whichever branch matched; it is not reached when the else branch throws.
            checkServiceAlert(vehicle, vehicleModel)
        }
    }

    /**
     * Copies the unit settings and the readings this data type exposes onto the vehicle row, then
     * writes the row. Each overload copies only its own fields, so any column an overload does not
     * set keeps its stored value.
     */
    private fun updateVehicle(vehicle: Vehicle, vehicleData: VehicleDataMedley) {
        Log.d(TAG, "updateVehicle VehicleDataMedley")
        vehicle.isImperialDistance = distanceUnit == DistanceUnit.IMPERIAL
        vehicle.isImperialTemperature = temperatureUnit == TemperatureUnit.FAHRENHEIT
        vehicle.totalMileage = vehicleData.odometerKm
        vehicle.fuelLevel = vehicleData.fuelLevel
        vehicle.batteryLevel = vehicleData.batteryLevel
        vehicle.hasNavigator = vehicleData.hasNavigator
        mVehicleDao.update(vehicle)
    }

    private fun updateVehicle(vehicle: Vehicle, vehicleData: VehicleDataMedleyEuro5) {
        Log.d(TAG, "updateVehicle VehicleDataMedleyEuro5")
        vehicle.isImperialDistance = distanceUnit == DistanceUnit.IMPERIAL
        vehicle.isImperialTemperature = temperatureUnit == TemperatureUnit.FAHRENHEIT
        vehicle.totalMileage = vehicleData.odometerKm
        vehicle.fuelLevel = vehicleData.fuelLevel
        vehicle.batteryLevel = vehicleData.batteryLevel
        vehicle.hasNavigator = vehicleData.hasNavigator
        mVehicleDao.update(vehicle)
    }

    private fun updateVehicle(vehicle: Vehicle, vehicleData: VehicleDataBeverlyEuro5) {
        Log.d(TAG, "updateVehicle VehicleDataBeverlyEuro5")
        vehicle.isImperialDistance = distanceUnit == DistanceUnit.IMPERIAL
        vehicle.isImperialTemperature = temperatureUnit == TemperatureUnit.FAHRENHEIT
        vehicle.totalMileage = vehicleData.odometerKm
        vehicle.fuelLevel = vehicleData.fuelLevel
        vehicle.batteryLevel = vehicleData.batteryLevel
        vehicle.hasNavigator = vehicleData.hasNavigator
        mVehicleDao.update(vehicle)
    }

    /**
     * Unlike the three overloads above, this one leaves totalMileage and fuelLevel alone, so those
     * columns keep whatever was stored before.
     */
    private fun updateVehicle(vehicle: Vehicle, vehicleData: VehicleDataBeverly) {
        Log.d(TAG, "updateVehicle VehicleDataBeverly")
        vehicle.isImperialDistance = distanceUnit == DistanceUnit.IMPERIAL
        vehicle.isImperialTemperature = temperatureUnit == TemperatureUnit.FAHRENHEIT
        vehicle.batteryLevel = vehicleData.batteryLevel
        vehicle.hasNavigator = vehicleData.hasNavigator
        mVehicleDao.update(vehicle)
    }

    private fun updateVehicle(vehicle: Vehicle, vehicleData: VehicleDataMP3) {
        Log.d(TAG, "updateVehicle VehicleDataMP3")
        vehicle.isImperialDistance = distanceUnit == DistanceUnit.IMPERIAL
        vehicle.isImperialTemperature = temperatureUnit == TemperatureUnit.FAHRENHEIT
        vehicle.batteryLevel = vehicleData.batteryLevel
        vehicle.hasNavigator = vehicleData.hasNavigator
        mVehicleDao.update(vehicle)
    }

    private fun updateVehicle(vehicle: Vehicle, vehicleData: VehicleDataMP3_500_Euro5) {
        Log.d(TAG, "updateVehicle VehicleDataMP3")
        vehicle.isImperialDistance = distanceUnit == DistanceUnit.IMPERIAL
        vehicle.isImperialTemperature = temperatureUnit == TemperatureUnit.FAHRENHEIT
        vehicle.batteryLevel = vehicleData.batteryLevel
        vehicle.hasNavigator = vehicleData.hasNavigator
        mVehicleDao.update(vehicle)
    }

    /**
     * The fullest overload: besides mileage and battery level, it stores the soc, the charge
     * count, the last charge date, the battery capacity and the total evaluation.
     */
    private fun updateVehicle(vehicle: Vehicle, vehicleData: VehicleDataP197_PMP3) {
        Log.d(TAG, "updateVehicle VehicleDataP197")
        vehicle.isImperialDistance = distanceUnit == DistanceUnit.IMPERIAL
        vehicle.isImperialTemperature = temperatureUnit == TemperatureUnit.FAHRENHEIT

        vehicle.totalMileage = vehicleData.odometerKm
        vehicle.batteryLevel = vehicleData.batteryLevel
        vehicle.totalEvaluation = vehicleData.totalEvaluation
        vehicle.soc = vehicleData.soc
        vehicle.chargesNumber = vehicleData.chargesNumber
        vehicle.lastDateForCharge = vehicleData.lastDateForCharge.toDouble()
        vehicle.hasNavigator = vehicleData.hasNavigator

        vehicle.batteryCapacity = vehicleData.batteryCapacity

        mVehicleDao.update(vehicle)
    }

    /**
     * Writes through AppDatabase.INSTANCE.vehicle() instead of mVehicleDao, and it does not copy
     * the fuel level.
     */
    private fun updateVehicle(vehicle: Vehicle, vehicleData: VehicleDataMP3Navi) {
        Log.d(TAG, "updateVehicle")
        vehicle.isImperialDistance = distanceUnit == DistanceUnit.IMPERIAL
        vehicle.isImperialTemperature = temperatureUnit == TemperatureUnit.FAHRENHEIT
        vehicle.totalMileage = vehicleData.odometerKm
        vehicle.batteryLevel = vehicleData.batteryLevel
        vehicle.hasNavigator = vehicleData.hasNavigator
        AppDatabase.INSTANCE.vehicle().update(vehicle)
    }

    /**
     * Used only for VehicleDataMP3Navi. When the distance equals the stored updatedValue, nothing
     * is changed or written, so repeated identical readings cause no database work. The average
     * consumption is taken from vehicleData, not from a parameter.
     */
    private fun updateTrip(vehicle: Vehicle, vehicleData: VehicleDataMP3Navi,
                           activity: Activity?,
                           distance: Double,
                           tripEvaluation: Double,
                           tractionControlCounter: Int) {
        if (activity == null) {
            return
        }
        // This is an exact Double comparison: 1.234 followed by 1.234 is skipped, while 1.234
        // followed by 1.235 updates every field and the timestamp.
        if (distance != activity.updatedValue) {
            Log.d(TAG, "updateTrip")
            activity.updatedValue = distance
            activity.avgTripFuelConsumption = vehicleData.avgConsumptionKml
            activity.updateTimestamp = System.currentTimeMillis()
            activity.ecoLevelTrip = tripEvaluation
            activity.tractionControlCounter = tractionControlCounter
            // Below 0.020 km the in-memory activity still changes but is not written, so a later
            // call that crosses the threshold saves the values gathered so far.
            if (distance >= MIN_DISTANCE_FOR_VALID_TRIP) {
                AppDatabase.INSTANCE.activity().insertOrUpdate(activity)
            }
        }
    }

    /**
     * Energy-based update for P197 data. It rewrites every field and the timestamp on each call,
     * whether or not anything changed, and it is the only updateTrip overload that is not private.
     */
    fun updateTrip(vehicle: Vehicle,
                   vehicleData: VehicleDataP197_PMP3,
                   activity: Activity?) {
        if (activity == null) {
            return
        }
        Log.d(TAG, "updateTrip")
        activity.updatedValue = vehicleData.tripDistanceKm
        activity.avgTripEnergyConsumption =  vehicleData.tripEnergyAvgConsumption
        activity.ecoLevelTrip = vehicleData.tripEvaluation
        activity.tripEnergyCons =  vehicleData.tripEnergyConsumption
        activity.tripEarnedKm = vehicleData.tripEarnedKm
        activity.tripRecoveredEnergy =  vehicleData.tripEnergyRecovered
        activity.updateTimestamp = System.currentTimeMillis()

        // A P197 trip shorter than 0.020 km is never written by this method.
        if (vehicleData.tripDistanceKm >= MIN_DISTANCE_FOR_VALID_TRIP) {
            mActivityDao.insertOrUpdate(activity)
        }
    }

    /**
     * Fuel-based update used by every model except P197 and the navigator models.
     */
    private fun updateTrip(vehicle: Vehicle,
                           activity: Activity?,
                           distance: Double,
                           avgFuelConsKml: Double,
                           tripEvaluation: Double,
                           tripTractionControlCounter: Int?) {
        if (activity == null) {
            return
        }
        Log.d(TAG, "updateTrip")
        activity.updatedValue = distance
        activity.avgTripFuelConsumption = avgFuelConsKml
        activity.updateTimestamp = System.currentTimeMillis()
        activity.ecoLevelTrip = tripEvaluation
        // Models without a traction counter pass null, which keeps the activity's existing counter
        // instead of overwriting it.
        if (tripTractionControlCounter != null) {activity.tractionControlCounter = tripTractionControlCounter}

        if (distance >= MIN_DISTANCE_FOR_VALID_TRIP) {
            mActivityDao.insertOrUpdate(activity)
        }
    }

    /**
     * Closes the trip only once, because the endTimestamp null check leaves the end time alone on
     * a second call. For P197 data the charge tips are checked even when activity is null.
     */
    override fun finishTrip(vehicle: Vehicle, activity: Activity?, vehicleData: BaseVehicleData?) {
        if (activity != null && activity.endTimestamp == null) {
            Log.d(TAG, "finishTrip")
            val now = System.currentTimeMillis()
            activity.endTimestamp = now
            activity.updateTimestamp = now
            // Uses update rather than insertOrUpdate; a trip under 0.020 km gets its end time only
            // in memory.
            if (activity.updatedValue >= MIN_DISTANCE_FOR_VALID_TRIP) {
                mActivityDao.update(activity)
            }
        }
        if (vehicleData is VehicleDataP197_PMP3) {
            checkChargeTipsAlert(vehicleData.batteryTemperature, vehicleData.externalTemperatureCelsius)
        }
    }

    /**
     * Checks the external temperature first: at 5 or below, CHARGE_NOW is posted once. A battery
     * temperature of 42 or more can post CHARGE_LATER only when the first branch is not taken. For
     * example, an external temperature of 3 with a battery temperature of 45 posts CHARGE_NOW on
     * the first call and CHARGE_LATER on the next, because chargeNowTipShown is set by then.
     */
    fun checkChargeTipsAlert(batteryTemp: Double, externalTemp: Double) {
        if (externalTemp <= 5 && !chargeNowTipShown) {
            chargeNowTipShown = true
            EventBus.getDefault().post(AppNotificationEvent.Event(AppAlertManager.NotificationType.CHARGE_NOW))
        } else if (batteryTemp >= 42 && !chargeLaterTipShown) {
            chargeLaterTipShown = true
            EventBus.getDefault().post(AppNotificationEvent.Event(AppAlertManager.NotificationType.CHARGE_LATER))
        }
    }

    /**
     * Writes LOW_SOC and RECHARGED activities by comparing successive charge readings. It is
     * synchronized on this manager because overlapping updateTrip coroutines can call it while it
     * reads and writes lastSOC, lowSocShown and refillChecked.
     */
    @Synchronized
    private fun updateBatteryLevelActivity(vehicle: Vehicle, vehicleData: VehicleDataP197_PMP3) {
        // Skips the first 40 counted readings completely, including the seeding of lastSOC.
        if (mDataReceivedCounter < SKIP_READ_NUMBER) {
            return
        }
        // Copying the mutable property into a local val lets Kotlin smart-cast it to non-null for
        // the arithmetic below.
        val lastSOC = this.lastSOC
        if (lastSOC == null) {
            this.lastSOC = vehicleData.soc
            return
        }
        // Low charge means a soc of 5 or below while mode is below 6. It is recorded and alerted
        // only once, until a recharge clears lowSocShown.
        if (!lowSocShown &&
            vehicleData.soc <= 5 &&
            vehicleData.mode < 6) {

            val now = System.currentTimeMillis()
            val activity = Activity(now.toString() + "_" + LOW_SOC.code, vehicle.serial, vehicle.userId, LOW_SOC)
            activity.soc = vehicleData.soc
            mActivityDao.insert(activity)

            lowSocShown = true
            EventBus.getDefault().post(AppNotificationEvent.Event(AppAlertManager.NotificationType.LOW_SOC))
        } else {
            // This branch is also reached while the low alert is already shown. A recharge is a
            // rise of more than 5 since the previous reading: 20 then 26 counts, but 20 then 25
            // does not. Because lastSOC follows every reading, a slow rise such as 20, 23, 26
            // never counts.
            if (!refillChecked &&
                vehicleData.soc > lastSOC + 5) {
                val now = System.currentTimeMillis()
                val activity = Activity(now.toString() + "_" + RECHARGED.code, vehicle.serial, vehicle.userId, RECHARGED)
                activity.soc = vehicleData.soc
                mActivityDao.insert(activity)

                // Re-arms the low-charge alert and blocks further recharge or refill activities
                // until createVehicleData clears refillChecked.
                lowSocShown = false
                refillChecked = true
            }
        }
        // Updated on every reading that passes the skip check, including readings that raised an
        // alert.
        this.lastSOC = vehicleData.soc
    }

    /**
     * Works like updateBatteryLevelActivity but on Int fuel levels: LOW_FUEL is written at exactly
     * 0, and REFILLED on a rise of more than 1 since the previous reading, so 3 then 5 counts but
     * 3 then 4 does not. It shares refillChecked with the charge check, so a recharge also blocks
     * refill detection.
     */
    @Synchronized
    private fun updateFuelLevelActivity(vehicle: Vehicle, fuelLevel: Int) {
        if (mDataReceivedCounter < SKIP_READ_NUMBER) {
            return
        }
        val lastFuelLevel = this.lastFuelLevel
        if (lastFuelLevel == null) {
            this.lastFuelLevel = fuelLevel
            return
        }
        // Only an exact 0 triggers the alert; a level of 1 never does.
        if (!lowFuelShown && fuelLevel == 0) {

            val now = System.currentTimeMillis()
            val activity = Activity(now.toString() + "_" + LOW_FUEL.code, vehicle.serial, vehicle.userId, LOW_FUEL)
            activity.fuelLevel = fuelLevel
            mActivityDao.insert(activity)

            lowFuelShown = true
            EventBus.getDefault().post(AppNotificationEvent.Event(AppAlertManager.NotificationType.LOW_FUEL))
        } else {
            if (!refillChecked &&
                fuelLevel > lastFuelLevel + 1) {
                val now = System.currentTimeMillis()

                val activity = Activity(now.toString() + "_" + REFILLED.code, vehicle.serial, vehicle.userId, REFILLED)
                activity.fuelLevel = fuelLevel
                mActivityDao.insert(activity)

                lowFuelShown = false
                refillChecked = true
            }
        }
        this.lastFuelLevel = fuelLevel
    }

    /**
     * Returns one sample row: the current epoch milliseconds, unformatted, followed by the current
     * data object's values passed through valueFormatter. Each value's position must stay in step
     * with getCollectingDataHeader for the same data type and with the indexes readData uses for
     * the matching model, or saved rows will parse into the wrong fields.
     */
    override fun collectData(): ArrayList<String> {
        Log.d(TAG, "collectData")
        // Throws IllegalStateException when vehicleData is null instead of producing an empty row.
        val data = vehicleData ?: throw IllegalStateException("Vehicle data cannot be null")

        // If one data class extends another, the first matching branch decides which column layout
        // is produced, so branch order matters when adding types.
        return when {
            data is VehicleDataMedley -> arrayListOf(
                System.currentTimeMillis().toString(),
                valueFormatter.format(data.tripDistanceKm),
                valueFormatter.format(data.speedometerKmHFiltered),
                valueFormatter.format(data.rpmFiltered),
                valueFormatter.format(data.consumptionKmlFiltered),
                valueFormatter.format(data.avgConsumptionKml),
                valueFormatter.format(data.gasFiltered),
                valueFormatter.format(data.accelerationFiltered),
                valueFormatter.format(data.batteryLevel),
                valueFormatter.format(data.warningLamp),
                valueFormatter.format(data.engineAlarm),
                valueFormatter.format(data.urgentService),
                valueFormatter.format(data.oilPressureAlarm),
                valueFormatter.format(data.fuelLevel),
                valueFormatter.format(data.coolantTemperatureCelsius),
                valueFormatter.format(data.externalTemperatureCelsius),
                valueFormatter.format(data.odometerKm)
            )
            data is VehicleDataMedleyEuro5 -> arrayListOf(
                System.currentTimeMillis().toString(),
                valueFormatter.format(data.tripDistanceKm),
                valueFormatter.format(data.speedometerKmHFiltered),
                valueFormatter.format(data.rpmFiltered),
                valueFormatter.format(data.consumptionKmlFiltered),
                valueFormatter.format(data.avgConsumptionKml),
                valueFormatter.format(data.gasFiltered),
                valueFormatter.format(data.accelerationFiltered),
                valueFormatter.format(data.batteryLevel),
                valueFormatter.format(data.warningLamp),
                valueFormatter.format(data.engineAlarm),
                valueFormatter.format(data.urgentService),
                valueFormatter.format(data.oilPressureAlarm),
                valueFormatter.format(data.fuelLevel),
                valueFormatter.format(data.coolantTemperatureCelsius),
                valueFormatter.format(data.externalTemperatureCelsius),
                valueFormatter.format(data.odometerKm)
            )
            data is VehicleDataBeverly -> arrayListOf(
                System.currentTimeMillis().toString(),
                valueFormatter.format(data.tripDistanceKm),
                valueFormatter.format(data.speedometerKmHFiltered),
                valueFormatter.format(data.rpmFiltered),
                valueFormatter.format(data.consumptionKmlFiltered),
                valueFormatter.format(data.avgConsumptionKml),
                valueFormatter.format(data.gasFiltered),
                valueFormatter.format(data.accelerationFiltered),
                valueFormatter.format(data.tractionControlLevel),
                valueFormatter.format(data.batteryLevel),
                valueFormatter.format(data.warningLamp),
                valueFormatter.format(data.engineAlarm),
                valueFormatter.format(data.urgentService),
                valueFormatter.format(data.coolantTemperatureCelsius),
                valueFormatter.format(data.slipFiltered)
            )
            data is VehicleDataBeverlyEuro5 -> arrayListOf(
                System.currentTimeMillis().toString(),
                valueFormatter.format(data.tripDistanceKm),
                valueFormatter.format(data.speedometerKmHFiltered),
                valueFormatter.format(data.rpmFiltered),
                valueFormatter.format(data.consumptionKmlFiltered),
                valueFormatter.format(data.avgConsumptionKml),
                valueFormatter.format(data.gasFiltered),
                valueFormatter.format(data.accelerationFiltered),
                valueFormatter.format(data.batteryLevel),
                valueFormatter.format(data.warningLamp),
                valueFormatter.format(data.engineAlarm),
                valueFormatter.format(data.urgentService),
                valueFormatter.format(data.oilPressureAlarm),
                valueFormatter.format(data.fuelLevel),
                valueFormatter.format(data.coolantTemperatureCelsius),
                valueFormatter.format(data.externalTemperatureCelsius),
                valueFormatter.format(data.odometerKm),
                valueFormatter.format(data.tractionControlLevel)
            )
            data is VehicleDataMP3 -> arrayListOf(
                System.currentTimeMillis().toString(),
                valueFormatter.format(data.tripDistanceKm),
                valueFormatter.format(data.speedometerKmHFiltered),
                valueFormatter.format(data.rpmFiltered),
                valueFormatter.format(data.consumptionKmlFiltered),
                valueFormatter.format(data.avgConsumptionKml),
                valueFormatter.format(data.gasFiltered),
                valueFormatter.format(data.accelerationFiltered),
                valueFormatter.format(data.tractionControlLevel),
                valueFormatter.format(data.batteryLevel),
                valueFormatter.format(data.warningLamp),
                valueFormatter.format(data.engineAlarm),
                valueFormatter.format(data.urgentService),
                valueFormatter.format(data.coolantTemperatureCelsius),
                valueFormatter.format(data.slipFiltered)
            )
            data is VehicleDataMP3_500_Euro5 -> arrayListOf(
                System.currentTimeMillis().toString(),
                valueFormatter.format(data.tripDistanceKm),
                valueFormatter.format(data.speedometerKmHFiltered),
                valueFormatter.format(data.rpmFiltered),
                valueFormatter.format(data.consumptionKmlFiltered),
                valueFormatter.format(data.avgConsumptionKml),
                valueFormatter.format(data.gasFiltered),
                valueFormatter.format(data.accelerationFiltered),
                valueFormatter.format(data.batteryLevel),
                valueFormatter.format(data.warningLamp),
                valueFormatter.format(data.engineAlarm),
                valueFormatter.format(data.urgentService),
                valueFormatter.format(data.coolantTemperatureCelsius),
                valueFormatter.format(data.slipFiltered)
            )
            // The P197 row has 23 columns and no rpm or acceleration, so its indexes differ from
            // the fuel layouts; for example, soc is column 6.
            data is VehicleDataP197_PMP3 -> arrayListOf(
                System.currentTimeMillis().toString(),
                valueFormatter.format(data.tripDistanceKm),
                valueFormatter.format(data.speedometerKmHFiltered),
                valueFormatter.format(data.instantEnergyConsumption),
                valueFormatter.format(data.tripEnergyAvgConsumption),
                valueFormatter.format(data.gasFiltered),
                valueFormatter.format(data.soc),
                valueFormatter.format(data.tripEnergyConsumption),
                valueFormatter.format(data.tripEnergyRecovered),
                valueFormatter.format(data.batteryCurrentAh),
                valueFormatter.format(data.instantPower),
                valueFormatter.format(data.batteryLevel),
                valueFormatter.format(data.ecuWariningLamp),
                valueFormatter.format(data.alarmRaw),
                valueFormatter.format(data.urgentAlarmRaw),
                valueFormatter.format(data.externalTemperatureCelsius),
                valueFormatter.format(data.limitation),
                valueFormatter.format(data.mode),
                valueFormatter.format(data.chargesNumber),
                valueFormatter.format(data.brakeLevel),
                valueFormatter.format(data.batteryTemperature),
                valueFormatter.format(data.odometerKm),
                valueFormatter.format(data.batteryCapacity)
            )
            data is VehicleDataMP3Navi -> arrayListOf(
                System.currentTimeMillis().toString(),
                valueFormatter.format(data.tripDistanceKm),
                valueFormatter.format(data.speedometerKmHFiltered),
                valueFormatter.format(data.rpmFiltered),
                valueFormatter.format(data.consumptionKmlFiltered),
                valueFormatter.format(data.avgConsumptionKml),
                valueFormatter.format(data.gasFiltered),
                valueFormatter.format(data.accelerationFiltered),
                valueFormatter.format(data.batteryLevel),
                valueFormatter.format(data.warningLamp),
                valueFormatter.format(data.engineAlarm),
                valueFormatter.format(data.urgentService),
                valueFormatter.format(data.coolantTemperatureCelsius),
                valueFormatter.format(data.odometerKm)
            )
            else -> throw IllegalStateException("Unhandled vehicle data $vehicleData")
        }
    }

    /**
     * Gives the column names for collectData's row of the same data type, in the same order. A
     * null vehicleData falls through to the else branch and throws.
     */
    override fun getCollectingDataHeader(): ArrayList<String> {
        Log.d(TAG, "getCollectingDataHeader")
        // Each name lines up by position with the TripLiveSampling field that readData fills; for
        // example, for P197 column 7 is "energy" and readData stores data[7] in energy.
        return when (val data = vehicleData) {
            is VehicleDataMedley -> arrayListOf(
                "ts",
                "distance",
                "speed",
                "rpm",
                "consumption",
                "avgConsumption",
                "gas",
                "acceleration",
                "batteryVoltage",
                "EcuWarningLamp",
                "MilLamp",
                "EcuUrgentServiceFlag",
                "OilAlarm",
                "FuelLevel",
                "engineTemp",
                "externalTemp",
                "odometer"
                )
            is VehicleDataMedleyEuro5 -> arrayListOf(
                "ts",
                "distance",
                "speed",
                "rpm",
                "consumption",
                "avgConsumption",
                "gas",
                "acceleration",
                "batteryVoltage",
                "EcuWarningLamp",
                "MilLamp",
                "EcuUrgentServiceFlag",
                "OilAlarm",
                "FuelLevel",
                "engineTemp",
                "externalTemp",
                "odometer"
            )
            is VehicleDataBeverlyEuro5 -> arrayListOf(
                "ts",
                "distance",
                "speed",
                "rpm",
                "consumption",
                "avgConsumption",
                "gas",
                "acceleration",
                "batteryVoltage",
                "EcuWarningLamp",
                "MilLamp",
                "EcuUrgentServiceFlag",
                "OilAlarm",
                "FuelLevel",
                "engineTemp",
                "externalTemp",
                "odometer",
                "traction"
            )
            is VehicleDataBeverly -> arrayListOf(
                "ts",
                "distance",
                "speed",
                "rpm",
                "consumption",
                "avgConsumption",
                "gas",
                "acceleration",
                "traction",
                "batteryVoltage",
                "EcuWarningLamp",
                "MilLamp",
                "EcuUrgentServiceFlag", "engineTemp",
                "wheelSlip"
            )
            is VehicleDataMP3 -> arrayListOf(
                "ts",
                "distance",
                "speed",
                "rpm",
                "consumption",
                "avgConsumption",
                "gas",
                "acceleration",
                "traction",
                "batteryVoltage",
                "EcuWarningLamp",
                "MilLamp",
                "EcuUrgentServiceFlag",
                "engineTemp",
                "wheelSlip"
            )
            is VehicleDataMP3_500_Euro5 -> arrayListOf(
                "ts",
                "distance",
                "speed",
                "rpm",
                "consumption",
                "avgConsumption",
                "gas",
                "acceleration",
                "batteryVoltage",
                "EcuWarningLamp",
                "MilLamp",
                "EcuUrgentServiceFlag",
                "engineTemp",
                "wheelSlip"
            )
            is VehicleDataP197_PMP3 -> arrayListOf(
                "ts",
                "distance",
                "speed",
                "consumption",
                "avgConsumption",
                "gas",
                "soc",
                "energy",
                "energyRecovered",
                "batteryCurrent",
                "power",
                "batteryVoltage",
                "EcuWarningLamp",
                "MilLamp",
                "EcuUrgentServiceFlag",
                "externalTemp",
                "limitation",
                "mode",
                "ChargeNumber",
                "brakeLevel",
                "batteryTemp",
                "odometer",
                "batteryCapacity"
            )
            is VehicleDataMP3Navi -> arrayListOf(
                "ts",
                "distance",
                "speed",
                "rpm",
                "consumption",
                "avgConsumption",
                "gas",
                "acceleration",
                "batteryVoltage",
                "EcuWarningLamp",
                "MilLamp",
                "ecuUrgentServiceFlag",
                "engineTemp",
                "odometer"
            )
            else -> throw IllegalStateException("Unhandled vehicle data $vehicleData")
        }

    }

    /**
     * Parses one saved row back into a TripLiveSampling. The layout comes from the current
     * vehicleModel rather than from the data object, and models sharing a layout share a branch. A
     * row shorter than the layout throws IndexOutOfBoundsException, and a non-numeric cell throws
     * NumberFormatException.
     */
    override fun readData(data: List<String>): TripLiveSampling {
        // Throws NullPointerException when vehicleModel is not set.
        val model: VehicleModel.Model = VehicleModel.Model.fromVehicleModel(vehicleModel!!)
        return when(model) {
            MEDLEY, MEDLEY_E5 -> {
                TripLiveSampling().apply {
                    // Column 0 is the raw millisecond timestamp written by collectData, so it is
                    // parsed as a Long; every other column is a formatted number read as a Double.
                    timestamp = data[0].toLong()
                    distance = data[1].toDouble()
                    speed = data[2].toDouble()
                    rpm = data[3].toDouble()
                    consumption = data[4].toDouble()
                    avgConsumption = data[5].toDouble()
                    gas = data[6].toDouble()
                    acceleration = data[7].toDouble()
                    batteryVoltage = data[8].toDouble()
                    ecuWarningLamp = data[9].toDouble()
                    milLamp = data[10].toDouble()
                    serviceWarning = data[11].toDouble()
                    oilAlarm = data[12].toDouble()
                    fuelLevel = data[13].toDouble()
                    engineTemp = data[14].toDouble()
                    externalTemp = data[15].toDouble()
                    odometer = data[16].toDouble()
                }
            }
            // These two models share the 15-column layout that collectData writes for their data
            // types, with traction at index 8 and wheelSlip at index 14.
            BEVERLY, MP3_300_E5 -> {
                TripLiveSampling().apply {
                    timestamp = data[0].toLong()
                    distance = data[1].toDouble()
                    speed = data[2].toDouble()
                    rpm = data[3].toDouble()
                    consumption = data[4].toDouble()
                    avgConsumption = data[5].toDouble()
                    gas = data[6].toDouble()
                    acceleration = data[7].toDouble()
                    traction = data[8].toDouble()
                    batteryVoltage = data[9].toDouble()
                    ecuWarningLamp = data[10].toDouble()
                    milLamp = data[11].toDouble()
                    serviceWarning = data[12].toDouble()
                    engineTemp = data[13].toDouble()
                    wheelSlip = data[14].toDouble()
                }
            }
            BEVERLY_E5 -> {
                TripLiveSampling().apply {
                    timestamp = data[0].toLong()
                    distance = data[1].toDouble()
                    speed = data[2].toDouble()
                    rpm = data[3].toDouble()
                    consumption = data[4].toDouble()
                    avgConsumption = data[5].toDouble()
                    gas = data[6].toDouble()
                    acceleration = data[7].toDouble()
                    batteryVoltage = data[8].toDouble()
                    ecuWarningLamp = data[9].toDouble()
                    milLamp = data[10].toDouble()
                    serviceWarning = data[11].toDouble()
                    oilAlarm = data[12].toDouble()
                    fuelLevel = data[13].toDouble()
                    engineTemp = data[14].toDouble()
                    externalTemp = data[15].toDouble()
                    odometer = data[16].toDouble()
                    // Traction is the last column here, at index 17 after odometer, which matches
                    // collectData's order for this model.
                    traction = data[17].toDouble()

                }
            }
            MP3_MAXI_E5 -> {
                TripLiveSampling().apply {
                    timestamp = data[0].toLong()
                    distance = data[1].toDouble()
                    speed = data[2].toDouble()
                    rpm = data[3].toDouble()
                    consumption = data[4].toDouble()
                    avgConsumption = data[5].toDouble()
                    gas = data[6].toDouble()
                    acceleration = data[7].toDouble()
                    batteryVoltage = data[8].toDouble()
                    ecuWarningLamp = data[9].toDouble()
                    milLamp = data[10].toDouble()
                    serviceWarning = data[11].toDouble()
                    engineTemp = data[12].toDouble()
                    wheelSlip = data[13].toDouble()
                }
            }
            MP3_NAVI, MP3_NAVI_400 -> {
                TripLiveSampling().apply {
                    timestamp = data[0].toLong()
                    distance = data[1].toDouble()
                    speed = data[2].toDouble()
                    rpm = data[3].toDouble()
                    consumption = data[4].toDouble()
                    avgConsumption = data[5].toDouble()
                    gas = data[6].toDouble()
                    acceleration = data[7].toDouble()
                    batteryVoltage = data[8].toDouble()
                    ecuWarningLamp = data[9].toDouble()
                    milLamp = data[10].toDouble()
                    serviceWarning = data[11].toDouble()
                    engineTemp = data[12].toDouble()
                    odometer = data[13].toDouble()
                }
            }
            // P197 rows have no rpm or acceleration, so every column from consumption onward sits
            // one index earlier than in the fuel layouts.
            P197 -> {
                TripLiveSampling().apply {
                    timestamp = data[0].toLong()
                    distance = data[1].toDouble()
                    speed = data[2].toDouble()
                    consumption = data[3].toDouble()
                    avgConsumption = data[4].toDouble()
                    gas = data[5].toDouble()
                    soc = data[6].toDouble()
                    energy = data[7].toDouble()
                    energyRecovered  = data[8].toDouble()
                    batteryCurrent = data[9].toDouble()
                    power = data[10].toDouble()
                    batteryVoltage = data[11].toDouble()
                    ecuWarningLamp = data[12].toDouble()
                    milLamp = data[13].toDouble()
                    serviceWarning = data[14].toDouble()
                    externalTemp = data[15].toDouble()
                    limitation = data[16].toDouble()
                    mode = data[17].toDouble()
                    chargeNumber = data[18].toDouble()
                    brakeLevel = data[19].toDouble()
                    batteryTemperature = data[20].toDouble()
                    odometer = data[21].toDouble()
                }
            }
            else -> {
                throw RuntimeException("vehicleData type not handled")
            }
        }
    }

    override fun onCommandReceived(command: VehicleDataMP3Navi.OnCommandListener.Command) {
    }
}
