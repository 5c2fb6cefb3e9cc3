/*
 * Decodes a fixed-layout byte frame into engine, speed, temperature, battery, fuel, odometer and
 * alarm values, then derives trip figures from them. updateData reads each field by byte offset
 * and bit mask, then calls updateValues and calculateValues. updateValues assembles the odometer
 * and copies the speed. calculateValues covers distance, averages, acceleration, consumption and
 * the trip score. Hourly consumption comes straight from the frame, not from a lookup table.
 * onLowLatencyDataRefresh holds the exponential filters whose outputs calculateValues reads.
 */
package com.veltato.bike.data

import android.util.Log
import com.veltato.bike.data.vehicle.BaseVehicleData
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Decodes raw data frames received from the vehicle and calculates trip data.
 * Access to vehicle data is forwarded to this class
 */
class VehicleDataBeverlyEuro5 : BaseVehicleData() {

    override val hasUI: Boolean get() = false
    override val navigatorInfoPopupBackgroundCode: Int get() = 13

    var coolantTemperatureCelsius: Double = 0.0
        private set
    var externalTemperatureCelsius: Double = 0.0
        private set

    /**
     * Reports 0.0 while isInDebounceTime is true.
     */
    val batteryLevel get() = if (!isInDebounceTime) batteryLevelRaw else 0.0
    /**
     * Stays -1 until the first frame arrives, then holds 0..15 from the low nibble of byte 18.
     */
    var fuelLevel: Int = -1
        private set
    private var consumptionLh = 0.0
    private var consumptionKml = 0.0
    var consumptionKmlFiltered = 0.0
        private set
    private var acceleration = 0.0
    var accelerationFiltered = 0.0
        private set
    private var consumedLiters = 0.0
    var avgConsumptionKml = 0.0
        private set
    var gasFiltered = 0.0
        private set
    var rpmFiltered = 0.0
        private set
    /**
     * Read only by the warning-lamp part of the engine alarm check.
     */
    private var rpmFiltered2 = 0.0
    var tractionControlLevel = 0
        private set
    /**
     * Counts changes of the traction level from exactly 1 to exactly 2.
     */
    var tractionControlCounter = 0
        private set
    var isOilAlarm = false
        private set
    var isEngineAlarm = false
        private set
    var engineAlarm : Int = 0
    var urgentService : Int = 0
    var warningLamp : Int = 0
    var oilPressureAlarm: Int = 0
        private set
    var tripEvaluation = 0.0
        private set
    internal var tripDistanceTotalAppKm = 0.0

    private var mSpeedometerPrev = 0.0

    private var gas: Double = 0.0
    private var rpm: Double = 0.0
    private var odometer1 = 0
    private var odometer2 = 0
    private var odometer3 = 0
    /**
     * Three-byte big-endian value from bytes 11 to 13, assembled in updateValues.
     */
    var odometerKm: Double = 0.0
        private set


    private var batteryLevelRaw: Double = 0.0
    val isBatteryLevelKo get() = !isInDebounceTime && isBatteryLevelKoRaw
    private var isBatteryLevelKoRaw = false

    private var coolantTemperature: Double = 0.0
    private var externalTemperature: Double = 0.0

    private var engineErrorCount = 0
    private var oilErrorCount = 0
    private var batteryErrorCount = 0

    override fun setData(properties: Map<String, Any>) {
        super.setData(properties)
    }

    /**
     * The frame needs at least 21 bytes. A shorter one throws an index error partway through,
     * after some fields have been updated but before updateValues and calculateValues run.
     */
    override fun updateData(data: UByteArray) {
        super.updateData(data)
        Log.d(TAG, "updateData")

        // scomposizione dati ricevuti e condizioni allarme
        rpm = ((data[1].toInt() and 0xFF) + 256 * (data[0].toInt() and 0xFF)).toDouble() // in RPM
        gas = (data[2].toInt() and 0xFF).toDouble();
        // Each unit is 0.05 l/h, so 40 gives 2.0 l/h; calculateValues zeroes it when the engine is
        // idle.
        consumptionLh = 0.05 * (data[3].toInt() and 0xFF);

        // The level is bits 5 and 6 of byte 4 (0..3), and the counter rises only when the previous
        // level was 1 and the new level is 2.
        if (tractionControlLevel == 1 && (((data[4].toInt() and 0xFF) and 0x60) shr 5) == 2) tractionControlCounter++
        tractionControlLevel = ((data[4].toInt() and 0xFF) and 0x60) shr 5

        // Offset of 40, so a raw 130 reads as 90.
        coolantTemperature = (data[5].toInt() and 0xFF) - 40.0

        // Tenths of a volt, so 125 reads as 12.5 V.
        batteryLevelRaw = 0.1 * (data[6].toInt() and 0xFF)
        // KO needs 31 consecutive readings under 11.1 V.
        batteryErrorCount = if (batteryLevelRaw < 11.1) batteryErrorCount + 1 else 0
        isBatteryLevelKoRaw = batteryErrorCount > ERROR_MAX_CONSECUTIVE_COUNT

        // A clear bit 0 means metric units, and a clear bit 1 means Celsius.
        metricMeasure = ((((data[8].toInt() and 0xFF) and 0x01) shr 0) == 0)
        isCelsiusTemp = ((((data[8].toInt() and 0xFF) and 0x02) shr 1) == 0)

        // Big-endian hundredths; for example, 0x13 and 0x88 give 5000, which is 50.0.
        speedometer = 0.01 * (256 * (data[9].toInt() and 0xFF) + (data[10].toInt() and 0xFF))

        odometer1 = data[11].toInt() and 0xFF
        odometer2 = data[12].toInt() and 0xFF
        odometer3 = data[13].toInt() and 0xFF

        // Offset of 20, so a raw 45 reads as 25.
        externalTemperature = (data[17].toInt() and 0xFF) - 20.0

        fuelLevel = (data[18].toInt() and 0xFF) and 0x0F
        // Byte 19 packs three flags: bit 3 for engine alarm, bit 0 for oil pressure and bit 6 for
        // warning lamp. Bit 0 of byte 20 is urgent service.
        engineAlarm = ((data[19].toInt() and 0xFF) and 0x08) shr 3
        oilPressureAlarm = ((data[19].toInt() and 0xFF) and 0x01)
        warningLamp = ((data[19].toInt() and 0xFF) and 0x40) shr 6
        urgentService = ((data[20].toInt() and 0xFF) and 0x01)

        updateValues()
        calculateValues(false)
    }

    private fun updateValues() {
        // For example, bytes 0x01, 0x00 and 0x10 give 65536 + 16 = 65552.
        odometerKm = (odometer1 * 65536 + odometer2 * 256 + odometer3).toDouble()

        speedometerKmH = speedometer

        if (isCelsiusTemp) {
            externalTemperatureCelsius = externalTemperature
            coolantTemperatureCelsius = coolantTemperature
        } else {
            externalTemperatureCelsius = externalTemperature
            coolantTemperatureCelsius = coolantTemperature
        }
    }

    /**
     * The only call here passes false; true replaces speed, rpm, gas, external temperature and
     * consumption with sine-based test values.
     */
    private fun calculateValues(isSimulating: Boolean) {
        if (isSimulating) {

            val oscillator1HzSpeed = sin(mTripTimeSec / 40)
            speedometerKmH = abs(100 * oscillator1HzSpeed)

            rpm = 60 * speedometerKmH

            val oscillator03HzGas = sin(mTripTimeSec / 4)
            gas = max(0.0, min(200 * oscillator03HzGas, 100.0))

            externalTemperatureCelsius = 25.0

            consumptionLh = (0.3 + speedometerKmHFiltered / 300 + (speedometerKmHFiltered * speedometerKmHFiltered / 2000)) / 3 * SIMULATE_MULTIPLIER_CONSUMPTION
        }
        if (mUpdateDeltaTimeSec > 0) {
            // Converts the km/h change per second to g, clamped to ±1.1; for example, 36 to 45
            // km/h in 1 s gives about 0.25.
            acceleration = (speedometer - mSpeedometerPrev) / mUpdateDeltaTimeSec / 3.6 / 9.81
        }
        acceleration = min(1.1, acceleration)
        acceleration = max(-1.1, acceleration)

        mSpeedometerPrev = speedometer

        // Integrates the filtered speed over the elapsed update time.
        tripDistanceKm += (speedometerKmHFiltered * mUpdateDeltaTimeSec) / 3600.0
        tripDistanceTotalAppKm = tripDistanceTotalAppStartKm + tripDistanceKm

        avgSpeedKmH = if (mTripTimeSec >= 1) tripDistanceKm / (mTripTimeSec / 3600.0) else 0.0


        // Latches: nothing in this class clears isEngineAlarm once it is set.
        if (engineAlarm == 1 || urgentService == 1 || (warningLamp == 1 && rpmFiltered2 > 1500)) {
            isEngineAlarm = true
        }

        // Overrides the frame's consumption whenever filtered rpm is 100 or less.
        if (rpmFiltered <= 100) {
            consumptionLh = 0.0
        }

        // The 0.1 floor avoids dividing by zero; with zero consumption, any speed above 6 km/h
        // hits the 60 cap.
        consumptionKml = speedometerKmHFiltered / max(0.1, consumptionLh)
        consumptionKml = min(60.0, consumptionKml)

        consumedLiters += consumptionLh * mUpdateDeltaTimeSec / 3600.0

        // Requires 0.0003 l burned before averaging, so early readings never divide by a near-zero
        // volume.
        avgConsumptionKml = if (consumedLiters >= 0.0003) tripDistanceKm / consumedLiters else 0.0

        // average consumption mapped to a score between 0 and 10
        tripEvaluation = (max(0.0, min(120.0, 1.6 * avgConsumptionKml + 0.042 * avgConsumptionKml * avgConsumptionKml))) / 120 * 10;
    }

    /**
     * Same filter scheme as the raw readings use elsewhere, with the newest sample weighted by
     * each K constant; no slip is filtered here.
     */
    override fun onLowLatencyDataRefresh() {
        super.onLowLatencyDataRefresh()

        gasFiltered = gasFiltered * (1 - K_GAS) + gas * K_GAS;
        if (gasFiltered > 99.5) {
            gasFiltered = 100.0
        }

        speedometerKmHFiltered = speedometerKmHFiltered * (1 - K_SPEED) + speedometerKmH * K_SPEED;

        rpmFiltered = rpmFiltered * (1 - K_RPM) + rpm * K_RPM;
        rpmFiltered2 = rpmFiltered * 0.9 + rpm * 0.09999999999999999;

        consumptionKmlFiltered = consumptionKmlFiltered * (1 - K_FUEL) + consumptionKml * K_FUEL;

        accelerationFiltered = accelerationFiltered * (1.0 - K_ACC) + acceleration * K_ACC;
    }

    /**
     * Callback for eight directional commands, in short and long variants.
     */
    interface OnCommandListener {
        enum class Command { UP, LEFT, DOWN, RIGHT, LONG_UP, LONG_LEFT, LONG_DOWN, LONG_RIGHT }

        fun onCommandReceived(command: Command)
    }

    companion object {
        private val TAG = VehicleDataBeverlyEuro5::class.java.name
        private const val K_SPEED = 0.35
        private const val K_RPM = 0.30
        private const val K_GAS = 0.3
        private const val K_FUEL = 0.06
        /**
         * The acceleration filter follows raw acceleration at 15 % per refresh.
         */
        private const val K_ACC = 0.15
        private const val SIMULATE_MULTIPLIER_CONSUMPTION = 2.5
        /**
         * Battery KO needs more than this many consecutive low readings, which means 31.
         */
        private const val ERROR_MAX_CONSECUTIVE_COUNT = 30
    }

    var commandListener: OnCommandListener? = null
}
