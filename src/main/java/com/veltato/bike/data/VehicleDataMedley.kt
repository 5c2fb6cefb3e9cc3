/*
 * Maps named properties from the SDK's DQProperty-to-DQData map onto engine, fuel, battery, oil,
 * temperature and odometer readings, then derives trip figures. Each updateData call runs the base
 * update and walks every property and every value in its list. It then runs updateValues for
 * odometer, displayed speed and temperatures, and calculateValues for acceleration, distance,
 * average speed, consumption and trip score. onLowLatencyDataRefresh runs separately and smooths
 * the raw values. calculateValues and the oil-alarm check both read those smoothed values, so they
 * use whatever the last refresh produced. Names the when does not list leave their fields
 * unchanged.
 */
package com.veltato.bike.data

import com.dralelix.sdk.core.DQData
import com.dralelix.sdk.core.DQProperty
import com.veltato.bike.data.vehicle.BaseVehicleData

class VehicleDataMedley : BaseVehicleData() {
    companion object {
        private val TAG = VehicleDataMedley::class.java.name

        private const val K_SPEED: Double = 0.35
        private const val K_RPM: Double = 0.3
        private const val K_GAS: Double = 0.3
        private const val K_FUEL: Double = 0.06
        private const val K_ACC: Double = 0.15
        private const val K_SLIP: Double = 0.1

        /**
         * The oil and battery flags set only when a run exceeds this count, that is, on the 31st
         * consecutive bad value.
         */
        private const val ERROR_MAX_CONSECUTIVE_COUNT: Int = 30
        private const val SIMULATE_MULTIPLIER_CONSUMPTION = 2.5
    }

    override val navigatorInfoPopupBackgroundCode: Int = 0x0d

    override fun setData(properties: Map<String, Any>) {
        super.setData(properties)
    }

    override fun updateData(properties: Map<DQProperty, List<DQData>>) {
        super.updateData(properties)

        // Parse data
        for (property in properties.keys) {
            // Every value in a property's list is handled in order. Plain fields keep the last
            // value, while the battery and oil runs advance once per value.
            for (dqData in properties[property]!!) {
                if (property.name != null) {
                    when (property.name) {
                        "speed_units" -> {
                            // A raw 0 selects metric here, and Celsius on the next property. Any
                            // other value selects the other unit.
                            setMetricMeasure(dqData.doubleValue.toInt() == 0)
                        }
                        "temp_units" -> {
                            setCelsiusTemp(dqData.doubleValue.toInt() == 0)
                        }
                        "RPM" -> {
                            rpm = dqData.doubleValue
                        }
                        "ANG_FAR" -> {
                            gas = dqData.doubleValue
                        }
                        "FUEL_CONSUMPTION" -> {
                            consumptionLh = dqData.doubleValue
                        }
                        "fuel_bars" -> {
                            // Stays -1 until a fuel_bars value arrives, so -1 marks that no
                            // reading has come in yet.
                            fuelLevel = dqData.doubleValue.toInt()
                        }
                        "Engine_Light_Alarm" -> {
                            warningLamp = dqData.doubleValue.toInt()
                        }
                        "URGENT_Service" -> {
                            urgentService = dqData.doubleValue.toInt()
                        }
                        "MIL" -> {
                            engineAlarm = dqData.doubleValue.toInt()
                        }
                        "battery_meter" -> {
                            batteryLevel = dqData.doubleValue
                            // Readings below 11.1 extend the run; any other reading resets it. The
                            // received value is compared, since the getter returns 0 during debounce.
                            batteryErrorCount = if (dqData.doubleValue < 11.1) batteryErrorCount + 1 else 0
                            isBatteryLevelKo = batteryErrorCount > ERROR_MAX_CONSECUTIVE_COUNT
                        }
                        "total_ODOMETER_byte_1" -> {
                            // The low and high bytes fill the two lowest slots. odometer1 is
                            // weighted 65536 in updateValues.
                            odometer1 =dqData.doubleValue.toInt()
                        }
                        "total_ODOMETER_byte_high","total_ODOMETER_byte_2"-> {
                            // Both names write the middle slot, and the low-byte names below both
                            // write the bottom slot, so either naming scheme decodes the same way.
                            odometer2 =dqData.doubleValue.toInt()
                        }
                        "total_ODOMETER_byte_low", "total_ODOMETER_byte_3" -> {
                            odometer3 =dqData.doubleValue.toInt()
                        }
                        "external_temperature" -> {
                            externalTemperature = dqData.doubleValue
                        }
                        "TH2OC" -> {
                            coolantTemperature = dqData.doubleValue
                        }
                        "Oil_pressure_alarm" -> {
                            oilPressureAlarm=dqData.doubleValue.toInt()
                        }
                        "DSB_OilAlarm" -> {
                            // A run counts only while the last filtered rpm is above 2000. A 0
                            // value or lower rpm resets it, so alarm bits at low rpm never raise
                            // isOilAlarm.
                            if (dqData.doubleValue.toInt() == 1 && rpmFiltered > 2000) oilErrorCount++
                            else oilErrorCount = 0
                            isOilAlarm = oilErrorCount > ERROR_MAX_CONSECUTIVE_COUNT
                        }
                        "WHEEL_SPEED_REAR" -> {
                            // Values above 500 are replaced by 0 rather than carried into speed,
                            // distance and acceleration.
                            speedometer = dqData.doubleValue.takeIf { it <= 500.0 } ?: 0.0
                        }
                    }
                }
            }
        }

        // Runs after all properties are applied, so odometer bytes and speed from one callback are
        // combined. Passing false skips the synthetic values.
        updateValues()
        calculateValues(false)
    }

    private fun updateValues() {
        // odometer1 2, odometer2 0 and odometer3 16 give 131072 + 0 + 16 = 131088.
        odometerKm = odometer3.toDouble() + odometer2.toDouble() * 256.0 + odometer1.toDouble() * 65536.0
        setSpeedometerKmH(speedometer)

        if (isCelsiusTemp) {
            externalTemperatureCelsius = externalTemperature
            coolantTemperatureCelsius = coolantTemperature
        } else {
            externalTemperatureCelsius = externalTemperature
            coolantTemperatureCelsius = coolantTemperature
        }
    }
    private fun calculateValues(isSimulating: Boolean) {

        if (isSimulating) {
            setSpeedometerKmH(kotlin.math.abs(100 * Math.sin(mTripTimeSec / 40.0)))
            rpm = speedometerKmH * 60.0
            gas = kotlin.math.max(0.0, kotlin.math.min(200 * Math.sin(mTripTimeSec / 4.0), 100.0))
            externalTemperatureCelsius = 25.0

            consumptionLh = (((speedometerKmHFiltered / 300.0) + 0.3 + ((speedometerKmHFiltered * speedometerKmHFiltered) / 2000.0))) / 3 * SIMULATE_MULTIPLIER_CONSUMPTION
        }

        if (mUpdateDeltaTimeSec > 0) {
            // Converts the speed change to g: 40 to 50 km/h in 1 s gives 10 / 3.6 / 9.81 ≈ 0.28,
            // clamped to ±1.1 below. With no elapsed time the previous value stays.
            acceleration = (speedometer - mSpeedometerPrev) / mUpdateDeltaTimeSec / 3.6 / 9.81
        }
        if (acceleration > 1.1) acceleration = 1.1
        if (acceleration < -1.1) acceleration = -1.1
        mSpeedometerPrev = speedometer

        // Integrates filtered speed over the step: 36 km/h for 1 s adds 0.01 km.
        setTripDistanceKm(tripDistanceKm + ((speedometerKmHFiltered * mUpdateDeltaTimeSec) / 3600.0))
        tripDistanceTotalAppKm = tripDistanceTotalAppStartKm + tripDistanceKm
        // Held at 0 for the first second of trip time, which avoids dividing by a near-zero time.
        setAvgSpeedKmH(if (mTripTimeSec >= 1.0) this.tripDistanceKm / (this.mTripTimeSec / 3600.0) else 0.0)

        // Any one condition sets the flag, and nothing in this class clears it. The warning lamp
        // counts only while rpmFiltered2 exceeds 1500.
        if (engineAlarm == 1 || urgentService == 1 || (warningLamp == 1 && rpmFiltered2 > 1500)) isEngineAlarm = true

        // Filtered rpm at or below 100 counts as engine off, so the reported L/h is zeroed.
        if(rpmFiltered<=100) consumptionLh=0.0

        // 60 km/h at 3 L/h gives 20 km/L. The 0.1 floor avoids division by zero, and the result is
        // capped at 60.
        consumptionKml = speedometerKmHFiltered /kotlin.math.max(0.1, consumptionLh)
        if (consumptionKml > 60) consumptionKml = 60.0
        consumedLiters += consumptionLh * mUpdateDeltaTimeSec / 3600.0
        // Below 0.0003 L consumed the average stays 0 instead of dividing by almost nothing.
        if (consumedLiters >= 0.0003) avgConsumptionKml = tripDistanceKm / consumedLiters
        else avgConsumptionKml = 0.0

        // An average of 20 km/L gives 1.1·20 + 0.033·400 = 35.2, which scales to 35.2 / 120 · 10 ≈
        // 2.9. The 120 cap makes 10 the top score.
        tripEvaluation = kotlin.math.max(0.0, kotlin.math.min(120.0, 1.1 * avgConsumptionKml + 0.033 * (avgConsumptionKml * avgConsumptionKml)))
        tripEvaluation = tripEvaluation / 120.0 * 10.0
    }

    /**
     * Exponential filters: each refresh moves a value toward the raw one by its K, so rpm stepping
     * from 0 to 3000 reads 900 after one refresh at K_RPM 0.3. rpmFiltered2 then blends the new
     * rpmFiltered with raw rpm at 0.9 and 0.1.
     */
    override fun onLowLatencyDataRefresh() {
        super.onLowLatencyDataRefresh()
        gasFiltered = gasFiltered * (1.0 - K_GAS) + gas * K_GAS
        // Snaps to 100 because the filter would only approach full throttle and never reach it.
        if (gasFiltered > 99.5) gasFiltered = 100.0

        speedometerKmHFiltered = speedometerKmHFiltered * (1.0 - K_SPEED) + speedometerKmH * K_SPEED
        rpmFiltered = rpmFiltered * (1.0 - K_RPM) + rpm * K_RPM
        rpmFiltered2 = rpmFiltered * 0.9 + rpm * 0.09999999999999999
        consumptionKmlFiltered = consumptionKmlFiltered * (1.0 - K_FUEL) + consumptionKml * K_FUEL
        accelerationFiltered = accelerationFiltered * (1.0 - K_ACC) + acceleration * K_ACC
    }

    interface OnCommandListener {
        enum class Command {
            UP, LEFT, DOWN, RIGHT,
            LONG_UP, LONG_LEFT, LONG_DOWN, LONG_RIGHT
        }

        fun onCommandReceived(command: Command?)
    }

    var urgentService: Int=0
    var engineAlarm: Int=0
    private var engineErrorCount: Int=0
    var oilPressureAlarm: Int=0
        private set
    private var oilErrorCount: Int=0
    var warningLamp: Int=0
    var fuelLevel: Int=-1
        private set
    private var rpm:Double=0.0
    private var rpmFiltered2:Double=0.0

    var rpmFiltered:Double=0.0
        private set

    private var  gas:Double =0.0
    var gasFiltered:Double=0.0
        private set
    private var consumptionKml:Double=0.0
    var consumptionKmlFiltered:Double=0.0
        private set
    var avgConsumptionKml:Double=0.0
        private set
    private var consumptionLh:Double=0.0

    var tripEvaluation:Double=0.0
        private set

    private var mSpeedometerPrev:Double=0.0

    private var acceleration:Double=0.0
    var accelerationFiltered:Double=0.0
        private set

    private var slip:Double=0.0

    private var coolantTemperature:Double=0.0
    var coolantTemperatureCelsius:Double=0.0
        private set

    private var externalTemperature:Double=0.0
    var externalTemperatureCelsius:Double=0.0
        private set
    var batteryLevel:Double=0.0
        get() = if (!isInDebounceTime) field else 0.0
        private set

    /**
     * Reads false during the base class's debounce period, even when the stored flag is set.
     */
    var isBatteryLevelKo: Boolean = false
        get() = !isInDebounceTime && field
        private set

    private var batteryErrorCount: Int = 0

    var odometerKm:Double=0.0
        private set
    private var odometer1:Int=0
    private var odometer2:Int=0
    private var odometer3:Int=0
    var isEngineAlarm: Boolean = false
        private set

    var isOilAlarm: Boolean = false
        private set

    var commandListener: OnCommandListener? = null

    internal var tripDistanceTotalAppKm:Double=0.0
    private var consumedLiters:Double=0.0

    override val hasUI = false


}
