/*
 * Decodes a raw unsigned byte frame from a vehicle into engine, fuel, temperature, odometer and
 * alarm readings, then derives trip distance, fuel consumption and a trip score. updateData parses
 * the bytes into raw fields, updateValues copies them into the displayed values, and
 * calculateValues integrates them over the inherited update delta time. onLowLatencyDataRefresh
 * separately smooths speed, rpm, gas, consumption and acceleration with exponential filters.
 * Because calculateValues reads those filtered values, its results depend on how often each path
 * runs.
 */
package com.veltato.bike.data

import android.util.Log
import com.veltato.bike.data.vehicle.BaseVehicleData
import kotlin.math.max
import kotlin.math.min

class VehicleDataMedleyEuro5 : BaseVehicleData() {

    override val hasUI: Boolean = false

    var fuelLevel = -1
        private set
    var odometerKm = 0.0
        private set
    /**
     * Reads true only after more than 30 consecutive frames below 11.1, and only once the
     * inherited debounce time is over.
     */
    var isBatteryLevelKo = false
        get() = !isInDebounceTime && field
        private set
    /**
     * Latched: calculateValues only ever sets this to true, so one alarm frame keeps it on.
     */
    var isEngineAlarm = false
        private set
    var externalTemperatureCelsius = 0.0
        private set
    var coolantTemperatureCelsius = 0.0
        private set
    var engineAlarm = 0
    var warningLamp = 0
    var urgentService = 0

    var rpmFiltered = 0.0
        private set
    var batteryLevel = 0.0
        get() = if (!isInDebounceTime) field else 0.0
        private set
    var isOilAlarm = false
        private set
    var tripEvaluation = 0.0
        private set
    var consumptionKmlFiltered = 0.0
        private set
    var avgConsumptionKml = 0.0
        private set
    var accelerationFiltered = 0.0
        private set
    var gasFiltered = 0.0
        private set

    var commandListener: OnCommandListener? = null

    private var mSpeedometerPrev = 0.0
    private var rpm  = 0.0
    private var gas = 0.0
    private var rpmFiltered2 = 0.0
    private var consumptionLh = 0.0
    private var consumedLiters = 0.0
    private var coolantTemperature = 0.0
    private var consumptionKml = 0.0
    private var acceleration = 0.0
    private var batteryErrorCount = 0
    private var engineErrorCount = 0
    internal var tripDistanceTotalAppKm = 0.0
    var oilPressureAlarm = 0
        private set
    private var externalTemperature = 0.0
    private var oilErrorCount = 0
    private var slip = 0.0
    private var odometer1 = 0
    private var odometer2 = 0
    private var odometer3 = 0
    override val navigatorInfoPopupBackgroundCode: Int = 13

    private val isEngineAlarmCondition: Boolean
        get() = engineAlarm == 1 || urgentService == 1 || (warningLamp == 1 && rpmFiltered2 > 1500)

    override fun setData(properties: Map<String, Any>) {
        super.setData(properties)
    }

    override fun updateData(data: UByteArray) {
        super.updateData(data)
        Log.d(TAG, "updateData")

        // Big-endian pair: bytes 0x0B and 0xB8 give 11*256+184 = 3000.
        rpm = data[1].toDouble() + data[0].toDouble() * 256
        // A full byte of 255 scales to 102, which is above the 100 that the simulation clamps to.
        gas = data[2].toDouble() * 0.4
        consumptionLh = data[3].toDouble() * 0.05
        // Offset by 40, so byte 130 gives 90.
        coolantTemperature = data[4].toDouble() - 40.0
        batteryLevel = data[5].toDouble() * 0.1

        // This reads the received value, since the getter gives 0.0 during debounce time. Any
        // reading of 11.1 or more resets it to zero.
        batteryErrorCount = when {
            data[5].toDouble() * 0.1 < 11.1 -> batteryErrorCount + 1
            else -> 0
        }
        // Strictly greater than, so the 31st consecutive low reading is the first to set the flag.
        isBatteryLevelKo = batteryErrorCount > ERROR_MAX_CONSECUTIVE_COUNT

        // byte 7
        metricMeasure = (data[7].toInt() and 0x01) == 0
        // Bit 1 clear means Celsius, as bit 0 clear means metric.
        isCelsiusTemp = ((data[7].toInt() and 0x02) shr 1) == 0

        // byte 8,9
        speedometer = (data[9].toDouble() + data[8].toDouble() * 256) * 0.01

        // byte 10,11,12
        odometer1 = data[10].toInt()
        odometer2 = data[11].toInt()
        odometer3 = data[12].toInt()
        externalTemperature = data[16].toDouble() - 20.0

        // Lower nibble only, range 0 to 15.
        fuelLevel = data[17].toInt() and 15

        // Bit 3 of byte 18; oil pressure is bit 0 and the warning lamp bit 6.
        engineAlarm = (data[18].toInt() and 0x08) shr 3
        oilPressureAlarm = data[18].toInt() and 0x01
        warningLamp = (data[18].toInt() and 0x40) shr 6
        urgentService = data[19].toInt() and 0x01

        // updateValues runs first so that speedometerKmH holds this frame's speed before the trip
        // values are derived.
        updateValues()
        calculateValues(false)
    }

    private fun updateValues() {
        // 24-bit big-endian odometer from bytes 10 to 12: bytes 0, 1, 0 give 256 km.
        odometerKm = (odometer3 + odometer2 * 256 + odometer1 * 65536).toDouble()
        speedometerKmH = speedometer

        if (isCelsiusTemp) {
            externalTemperatureCelsius = externalTemperature
            coolantTemperatureCelsius = coolantTemperature
        } else {
            // values are taken as received, without unit conversion
            externalTemperatureCelsius = externalTemperature
            coolantTemperatureCelsius = coolantTemperature
        }
    }

    private fun calculateValues(isSimulating: Boolean) {
        if (isSimulating) {
            // variables calculades si esta en simulacio
            speedometerKmH = Math.abs(100 * Math.sin(mTripTimeSec / 40))
            rpm = speedometerKmH * 60
            gas = Math.max(0.0, Math.min(200 * Math.sin(mTripTimeSec / 4), 100.0))
            externalTemperatureCelsius = 25.0
            consumptionLh =
                (speedometerKmHFiltered / 300 + 0.3 + speedometerKmHFiltered * speedometerKmHFiltered / 2000) / 3 *
                        SIMULATE_MULTIPLIER_CONSUMPTION
        }

        if (mUpdateDeltaTimeSec > 0) {
            // Converts km/h per second to g: a rise from 0 to 36 km/h in 1 s is 10 m/s², about
            // 1.02 g. With a zero delta the previous value is kept.
            acceleration = (speedometer - mSpeedometerPrev) / mUpdateDeltaTimeSec / 3.6 / 9.81
        }
        if (acceleration > 1.1) acceleration = 1.1
        if (acceleration < -1.1) acceleration = -1.1

        mSpeedometerPrev = speedometer

        // Integrates filtered speed: 36 km/h for 1 s adds 0.01 km.
        tripDistanceKm += speedometerKmHFiltered * mUpdateDeltaTimeSec / 3600
        tripDistanceTotalAppKm = tripDistanceTotalAppStartKm + tripDistanceKm
        avgSpeedKmH = if (mTripTimeSec < 1) 0.0 else tripDistanceKm / (mTripTimeSec / 3600)

        if (isEngineAlarmCondition) {
            isEngineAlarm = true
        }

        // At 100 rpm or less, fuel flow is treated as zero.
        if (rpmFiltered <= 100) consumptionLh = 0.0

        // The 0.1 floor avoids division by zero: 60 km/h at 3 L/h gives 20 km/L, and results are
        // capped at 60.
        consumptionKml = speedometerKmHFiltered / max(0.1, consumptionLh)
        if (consumptionKml > 60) consumptionKml = 60.0
        consumedLiters += (consumptionLh * mUpdateDeltaTimeSec / 3600)

        // Below this amount of fuel the average would be too large, so it reads 0.
        if (consumedLiters >= 0.0003)
            avgConsumptionKml = tripDistanceKm / consumedLiters
        else
            avgConsumptionKml = 0.0

        // Maps average km/L to a 0 to 10 score: 20 km/L gives 0.033*400+22 = 35.2, and 35.2/120*10
        // ≈ 2.93.
        tripEvaluation = max(0.0, min(120.0, 0.033 * avgConsumptionKml * avgConsumptionKml + 1.1 * avgConsumptionKml))/ 120 * 10
    }

    override fun onLowLatencyDataRefresh() {
        super.onLowLatencyDataRefresh()

        // Each refresh moves the filtered value 30% of the way toward the raw one, and values
        // above 99.5 snap to 100.
        gasFiltered =  K_GAS *  gas + (1 - K_GAS) * gasFiltered
        if (gasFiltered > 99.5) gasFiltered = 100.0

        speedometerKmHFiltered = K_SPEED * speedometerKmH + (1 - K_SPEED) * speedometerKmHFiltered

        rpmFiltered = K_RPM * rpm + (1 - K_RPM) * rpmFiltered
        // Uses the rpmFiltered just updated above.
        rpmFiltered2 = 0.09999999999999999 * rpm + 0.9 * rpmFiltered
        consumptionKmlFiltered = K_FUEL * consumptionKml + (1 - K_FUEL) * consumptionKmlFiltered
        accelerationFiltered = K_ACC * acceleration + (1 - K_ACC) * accelerationFiltered
    }

    /**
     * Callback carrying one of eight directions, as a short or long press.
     */
    interface OnCommandListener {
        enum class Command {
            UP,
            LEFT,
            DOWN,
            RIGHT,
            LONG_UP,
            LONG_LEFT,
            LONG_DOWN,
            LONG_RIGHT
        }

        fun onCommandReceived(command: Command)
    }

    companion object {
        private val TAG = VehicleDataMedleyEuro5::class.java.name
        private const val K_SPEED = 0.35
        private const val K_RPM = 0.3
        private const val K_GAS = 0.3
        private const val K_FUEL = 0.06
        private const val K_SLIP = 0.10
        private const val SIMULATE_MULTIPLIER_CONSUMPTION = 2.5
        private const val K_ACC = 0.15
        /**
         * Compared with >, so 31 consecutive failures are needed.
         */
        private const val ERROR_MAX_CONSECUTIVE_COUNT = 30
    }
}
