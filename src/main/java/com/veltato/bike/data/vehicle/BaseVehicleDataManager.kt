package com.veltato.bike.data.vehicle

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import com.dralelix.dquidpmp2.core.PMP2
import com.dralelix.sdk.core.DQData
import com.dralelix.sdk.core.DQProperty
import com.veltato.bike.VeltatoApplication
import com.veltato.bike.data.DataManager
import com.veltato.bike.data.events.AppNotificationEvent
import com.veltato.bike.data.notification.AppAlertManager
import com.veltato.bike.data.vehicle.trip.TripCoordinate
import com.veltato.bike.data.vehicle.trip.TripData
import com.veltato.bike.data.vehicle.trip.TripLiveSampling
import com.veltato.bike.database.AppDatabase
import com.veltato.bike.database.entities.Activity
import com.veltato.bike.database.entities.Vehicle
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Drives one dashboard session (startSession, a sample per onFrame/onProperties, endSession),
 * keeps the trip's data and position files, converts figures to the rider's units and raises the
 * service and temperature alerts. Subclasses decode per model.
 */
abstract class BaseVehicleDataManager {

    var vehicleData: BaseVehicleData? = null
    var vehicleModel: VehicleModel? = null

    protected val mActivityDao get() = AppDatabase.INSTANCE.activity()
    protected val mVehicleDao get() = AppDatabase.INSTANCE.vehicle()

    /** Samples received since the data object was created. */
    protected var mDataReceivedCounter = 0

    private var sessionVehicle: Vehicle? = null
    private var sessionActivity: Activity? = null
    private var locationListener: LocationListener? = null

    // Each alert is raised at most once per data object.
    private var serviceAlertShown = false
    private var lowExternalTempShown = false
    private var engineAlertShown = false
    private var batteryAlertShown = false

    abstract fun createVehicleData(vehicle: Vehicle, vehicleModel: VehicleModel, pmp2: PMP2?): BaseVehicleData
    abstract fun startTrip(vehicle: Vehicle): Activity
    abstract fun updateTrip(activity: Activity?, vehicle: Vehicle, vehicleModel: IVehicleModel, vehicleData: BaseVehicleData)
    abstract fun finishTrip(vehicle: Vehicle, activity: Activity?, vehicleData: BaseVehicleData?)
    abstract fun collectData(): ArrayList<String>
    abstract fun getCollectingDataHeader(): ArrayList<String>
    abstract fun readData(data: List<String>): TripLiveSampling

    //region SESSION
    /** Called by the connector once connected: a new data object and trip, and position recording. */
    fun startSession(vehicle: Vehicle, model: VehicleModel, pmp2: PMP2?): Activity {
        vehicleData?.stopRefresh()
        vehicleData = createVehicleData(vehicle, model, pmp2)
        vehicleModel = model
        mDataReceivedCounter = 0
        serviceAlertShown = false
        lowExternalTempShown = false
        engineAlertShown = false
        batteryAlertShown = false
        val activity = startTrip(vehicle)
        sessionVehicle = vehicle
        sessionActivity = activity
        startLocationRecording(activity)
        return activity
    }

    /** A raw PMP3 frame. */
    fun onFrame(data: UByteArray) {
        val vehicleData = vehicleData ?: return
        vehicleData.updateData(data)
        onSampleReceived(vehicleData)
    }

    /** A set of PMP2 properties from the vendor SDK. */
    fun onProperties(properties: Map<DQProperty, List<DQData>>) {
        val vehicleData = vehicleData ?: return
        vehicleData.updateData(properties)
        onSampleReceived(vehicleData)
    }

    private fun onSampleReceived(vehicleData: BaseVehicleData) {
        val vehicle = sessionVehicle ?: return
        val activity = sessionActivity ?: return
        mDataReceivedCounter++
        updateTrip(activity, vehicle, vehicleModel!!, vehicleData)
        val file = getDataFile(activity)
        if (!file.exists()) {
            file.parentFile?.mkdirs()
            file.writeText(getCollectingDataHeader().joinToString(",") + "\n")
        }
        file.appendText(collectData().joinToString(",") + "\n")
    }

    /** Called by the connector on disconnection. */
    fun endSession() {
        val vehicle = sessionVehicle ?: return
        stopLocationRecording()
        finishTrip(vehicle, sessionActivity, vehicleData)
        vehicleData?.stopRefresh()
        vehicleData = null
        sessionVehicle = null
        sessionActivity = null
    }

    // Each fix is kept as "timestamp,lat,lon,alt", on the clock of the data rows.
    @SuppressLint("MissingPermission")
    private fun startLocationRecording(activity: Activity) {
        val context = VeltatoApplication.instance
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        val file = getPositionFile(activity)
        val listener = LocationListener { location ->
            file.parentFile?.mkdirs()
            file.appendText("${System.currentTimeMillis()},${location.latitude},${location.longitude},${location.altitude}\n")
        }
        locationManager(context).requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_INTERVAL_MS, 0f, listener, Looper.getMainLooper())
        locationListener = listener
    }

    private fun stopLocationRecording() {
        locationListener?.let { locationManager(VeltatoApplication.instance).removeUpdates(it) }
        locationListener = null
    }

    private fun locationManager(context: Context) = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    //endregion

    //region UNITS
    // Live flags decoded from the dashboard while connected, otherwise the associated vehicle's;
    // the models with dataUnitsFromAppSettings() follow the app setting instead.
    private val isMetric: Boolean
        get() = if (unitsFromAppSettings()) appSettingMetric()
        else vehicleData?.isMetricMeasure ?: (DataManager.getAssociatedVehicle()?.isImperialDistance != true)

    private val isCelsius: Boolean
        get() = if (unitsFromAppSettings()) appSettingMetric()
        else vehicleData?.isCelsiusTemp ?: (DataManager.getAssociatedVehicle()?.isImperialTemperature != true)

    private fun unitsFromAppSettings() =
        (vehicleModel ?: DataManager.getAssociatedVehicleModel())?.dataUnitsFromAppSettings() == true

    private fun appSettingMetric() = VeltatoApplication.instance
        .getSharedPreferences(PREFS_SETTINGS, Context.MODE_PRIVATE).getBoolean(PREF_METRIC_UNITS, true)

    @get:JvmName("distanceUnitProperty")
    val distanceUnit: DistanceUnit
        get() = if (isMetric) DistanceUnit.METRIC else DistanceUnit.IMPERIAL

    @get:JvmName("speedUnitProperty")
    val speedUnit: SpeedUnit
        get() = if (isMetric) SpeedUnit.METRIC else SpeedUnit.IMPERIAL

    // Imperial gallons, or US ones for a US locale.
    @get:JvmName("fuelConsumptionUnitProperty")
    val fuelConsumptionUnit: FuelConsumptionUnit
        get() = when {
            isMetric -> FuelConsumptionUnit.METRIC
            Locale.getDefault().country == "US" -> FuelConsumptionUnit.IMPERIAL_US
            else -> FuelConsumptionUnit.IMPERIAL
        }

    @get:JvmName("temperatureUnitProperty")
    val temperatureUnit: TemperatureUnit
        get() = if (isCelsius) TemperatureUnit.CELSIUS else TemperatureUnit.FAHRENHEIT

    @get:JvmName("energyConsumptionUnitProperty")
    val energyConsumptionUnit: EnergyConsumptionUnit
        get() = if (isMetric) EnergyConsumptionUnit.METRIC else EnergyConsumptionUnit.IMPERIAL

    val altitudeUnit: AltitudeUnit
        get() = if (isMetric) AltitudeUnit.METRIC else AltitudeUnit.IMPERIAL

    fun getDistanceUnit(): DistanceUnit = distanceUnit
    fun getSpeedUnit(): SpeedUnit = speedUnit
    fun getFuelConsumptionUnit(): FuelConsumptionUnit = fuelConsumptionUnit
    fun getTemperatureUnit(): TemperatureUnit = temperatureUnit
    fun getEnergyConsumptionUnit(): EnergyConsumptionUnit = energyConsumptionUnit

    fun distanceFromMetricToCurrentUnit(value: Double): Double = distanceUnit.fromMetric(value)
    fun speedFromMetricToCurrentUnit(valueInKm: Double): Double = speedUnit.fromMetric(valueInKm)
    fun fuelConsumptionFromMetricToCurrentUnit(value: Double): Double = fuelConsumptionUnit.fromMetric(value)
    fun energyConsumptionFromMetricToCurrentUnit(value: Double): Double = energyConsumptionUnit.fromMetric(value)
    fun temperatureFromCelsiusToCurrentUnit(value: Double): Double = temperatureUnit.fromCelsius(value)
    //endregion

    //region SERVICE AND ALERTS
    /**
     * Null when the mileage is unknown. The first service is at getFirstServiceKm(), then one every
     * getOtherServiceKm(): at 12500 km with 1000/10000 the next is at 21000, 8500 km away.
     */
    fun getKilometersToNextService(vehicle: Vehicle, vehicleModel: IVehicleModel): Double? {
        val mileage = vehicle.totalMileage ?: return null
        val first = vehicleModel.getFirstServiceKm()
        val other = vehicleModel.getOtherServiceKm()
        return if (mileage < first) first - mileage else other - (mileage - first) % other
    }

    /** An engine alarm or a failing battery records its activity and alert once per data object. */
    @Synchronized
    fun updateAlerts(vehicle: Vehicle, isEngineAlarm: Boolean, isBatteryKo: Boolean) {
        if (isEngineAlarm && !engineAlertShown) {
            engineAlertShown = true
            recordAlert(vehicle, Activity.Type.ENGINE_CHECK, AppAlertManager.NotificationType.ENGINE_ISSUE)
        }
        if (isBatteryKo && !batteryAlertShown) {
            batteryAlertShown = true
            recordAlert(vehicle, Activity.Type.BATTERY_KO, AppAlertManager.NotificationType.BATTERY_ISSUE)
        }
    }

    private fun recordAlert(vehicle: Vehicle, type: Activity.Type, notification: AppAlertManager.NotificationType) {
        mActivityDao.insert(Activity(System.currentTimeMillis().toString() + "_" + type.code, vehicle.serial, vehicle.userId, type))
        EventBus.getDefault().post(AppNotificationEvent.Event(notification))
    }

    /** The service counts as due within SERVICE_DUE_KM of it. */
    @Synchronized
    fun checkServiceAlert(vehicle: Vehicle, vehicleModel: IVehicleModel) {
        val kmToNextService = getKilometersToNextService(vehicle, vehicleModel) ?: return
        if (!serviceAlertShown && kmToNextService <= SERVICE_DUE_KM) {
            serviceAlertShown = true
            EventBus.getDefault().post(AppNotificationEvent.Event(AppAlertManager.NotificationType.SERVICE_CHECK))
        }
    }

    @Synchronized
    fun checkExternalTemperatureAlarm(isLow: Boolean) {
        if (isLow && !lowExternalTempShown) {
            lowExternalTempShown = true
            EventBus.getDefault().post(AppNotificationEvent.Event(AppAlertManager.NotificationType.LOW_EXTERNAL_TEMP))
        }
    }
    //endregion

    //region TRIP FILES
    /** One data row per sample after a header line. */
    fun getDataFile(activity: Activity): File = File(tripsDir(), "${activity.id}.csv")

    private fun getPositionFile(activity: Activity): File = File(tripsDir(), "${activity.id}_gps.csv")

    private fun tripsDir() = File(VeltatoApplication.instance.filesDir, TRIPS_DIR)

    /**
     * Reads a trip back: its samples through readData and one position per sample, interpolated
     * between the recorded fixes by timestamp.
     */
    fun loadTripDetail(activity: Activity): TripData {
        // The associated vehicle is at hand; another one is looked up.
        val vehicle = DataManager.getAssociatedVehicle()?.takeIf { it.serial == activity.vehicleSerial }
            ?: mVehicleDao.getBySerial(activity.vehicleSerial)
        val model = DataManager.getVehicleModel(vehicle) ?: DataManager.getAssociatedVehicleModel()!!
        // readData parses by the manager's model, so it is the trip's for the time of the reading.
        val sessionModel = vehicleModel
        vehicleModel = model
        val samples = try {
            getDataFile(activity).takeIf { it.exists() }?.readLines()?.drop(1)
                ?.filter { it.isNotBlank() }?.map { readData(it.split(',')) }
        } finally {
            vehicleModel = sessionModel
        }
        val positions = getPositionFile(activity).takeIf { it.exists() }?.readLines()
            ?.filter { it.isNotBlank() }?.map { line ->
                val cells = line.split(',')
                cells[0].toLong() to TripCoordinate(cells[1].toDouble(), cells[2].toDouble(), cells[3].toDouble())
            }
        return TripData(model, samples, if (samples != null && !positions.isNullOrEmpty()) interpolate(positions, samples) else null)
    }

    // Before the first fix and after the last one the nearest fix is used.
    private fun interpolate(fixes: List<Pair<Long, TripCoordinate>>, samples: List<TripLiveSampling>): List<TripCoordinate> {
        var k = 0
        return samples.map { sample ->
            val t = sample.timestamp
            while (k < fixes.size - 1 && fixes[k + 1].first <= t) k++
            val (t0, a) = fixes[k]
            val next = fixes.getOrNull(k + 1)
            if (next == null || t <= t0) a else {
                val (t1, b) = next
                val f = (t - t0).toDouble() / (t1 - t0)
                TripCoordinate(
                    a.latitude + (b.latitude - a.latitude) * f,
                    a.longitude + (b.longitude - a.longitude) * f,
                    a.altitude + (b.altitude - a.altitude) * f
                )
            }
        }
    }

    /** Deletes the trip's row and files off the main thread. */
    fun deleteTripDetail(activity: Activity) {
        MainScope().launch(Dispatchers.IO) {
            mActivityDao.delete(activity)
            getDataFile(activity).delete()
            getPositionFile(activity).delete()
        }
    }
    //endregion

    companion object {
        const val TRIPS_DIR = "trips"
        /** App setting for the models whose units come from the app (true = metric, the default). */
        const val PREFS_SETTINGS = "app_settings"
        const val PREF_METRIC_UNITS = "metric_units"
        private const val SERVICE_DUE_KM = 100.0
        private const val LOCATION_INTERVAL_MS = 1000L
    }
}
