/*
 * Turns property samples from the SDK into speed, engine, battery and alarm readings, then derives
 * trip figures from them. updateData applies each sample by property name, copies the rear speed
 * into speedometerKmH and runs calculateValues. calculateValues integrates distance and computes
 * averages, acceleration, slip and fuel use, with fuel taken from a throttle–rpm table that
 * setData loads. onLowLatencyDataRefresh owns the exponential filters, and calculateValues reads
 * their outputs, so derived figures follow the most recent refresh. setData must run before
 * updateData because matrix is lateinit.
 */
package com.veltato.bike.data

import com.dralelix.sdk.core.DQData
import com.dralelix.sdk.core.DQProperty
import com.veltato.bike.VeltatoApplication
import com.veltato.bike.data.vehicle.BaseVehicleData
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Receives vehicle data from the DraleLix SDK and calculates trip data.
 * Access to vehicle data is forwarded to this class
 */
class VehicleDataBeverly : BaseVehicleData() {

    override val hasUI: Boolean get() = false
    override val navigatorInfoPopupBackgroundCode: Int get() = 13

    private var consumptionLh = 0.0
    private var consumptionKml = 0.0
    var consumptionKmlFiltered = 0.0
        private set
    private var acceleration = 0.0
    var accelerationFiltered = 0.0
        private set
    private var slip = 0.0
    var slipFiltered = 0.0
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
    /**
     * Scales the rear speed before it is compared with frontSpeed in the slip formula; slip stays
     * 0 while this is 0 or less.
     */
    private var wheelRatio = 0.0
    private var frontSpeed = 0.0
    var throttleFiltered = 0.0
        private set
    var tractionControlLevel = 0
        private set
    /**
     * Counts changes of the level from exactly 1 to exactly 2, not the time spent at level 2.
     */
    var tractionControlCounter = 0
        private set

    var isEngineAlarm = false
        private set
    var engineAlarm = 0
        private set
    var warningLamp = 0
        private set
    var urgentService = 0
        private set

    var tripEvaluation = 0.0
        private set
    /**
     * Start value from the base class plus this trip's integrated distance, refreshed on each
     * calculateValues run.
     */
    internal var tripDistanceTotalAppKm = 0.0

    private var mSpeedometerPrev = 0.0

    private var gas: Double = 0.0
    private var rpm: Double = 0.0
    /**
     * Reports 0.0 instead of the last reading while isInDebounceTime is true; isBatteryLevelKo is
     * suppressed the same way.
     */
    val batteryLevel get() = if (!isInDebounceTime) batteryLevelRaw else 0.0
    private var batteryLevelRaw: Double = 0.0
    var coolantTemperatureCelsius: Double = 0.0
        private set
    val isBatteryLevelKo get() = !isInDebounceTime && isBatteryLevelKoRaw
    private var isBatteryLevelKoRaw = false
    private var batteryErrorCount = 0

    override fun setData(properties: Map<String, Any>) {
        super.setData(properties)
        // calculateValues reads matrix on every update, so this must run before the first
        // updateData or the lateinit access throws.
        matrix = readMatrixFromCsv(VeltatoApplication.instance, "benzina_beverly_350.csv")
    }

    override fun updateData(properties: Map<DQProperty, List<DQData>>) {
        super.updateData(properties)

        for (k in properties.keys) {
            // Samples are applied in list order, so plain assignments keep the last sample, while
            // the battery run and the traction counter see every sample.
            for (data in properties[k]!!) {
                when (k.name) {
                    "front_speed" -> frontSpeed = if (data.doubleValue > 500) 0.0 else data.doubleValue
                    "WHEEL_SPEED_REAR" -> speedometer = if (data.doubleValue <= 500) data.doubleValue else 0.0
                    "WHEEL_RATIO" -> wheelRatio = data.doubleValue
                    "ANG_FAR" -> gas = data.doubleValue
                    "RPM" -> {
                        rpm = data.doubleValue
                    }

                    "ASRINFO" -> {
                        // Compares with the previous level before overwriting it: 1 then 2 counts
                        // once, and 2 then 2 does not count.
                        if (tractionControlLevel == 1 && data.doubleValue.toInt() == 2) {
                            tractionControlCounter++
                        }
                        tractionControlLevel = data.doubleValue.toInt()
                    }

                    "TH2OC" -> {
                        coolantTemperatureCelsius = data.doubleValue
                    }

                    "VBATC" -> {
                        batteryLevelRaw = data.doubleValue
                        // Reads the raw level, as batteryLevel is 0 during debounce. Any reading
                        // of 11.1 V or more resets the run.
                        batteryErrorCount = if (batteryLevelRaw < 11.1) batteryErrorCount + 1 else 0
                        isBatteryLevelKoRaw = batteryErrorCount > ERROR_MAX_CONSECUTIVE_COUNT
                    }

                    "ECU_URGENT_SERVICE_FLAG" -> {
                        urgentService = data.doubleValue.toInt()
                    }

                    "MIL_LAMP" -> {
                        engineAlarm = data.doubleValue.toInt()
                    }

                    "ECU_WARNING_LAMP" -> {
                        warningLamp = data.doubleValue.toInt()
                    }

                }
            }
        }
        // Copies the new rear speed first, so the next low-latency refresh filters the fresh
        // value.
        updateValues()
        calculateValues(false)
    }

    private fun updateValues() {
        speedometerKmH = speedometer
    }

    /**
     * The only call here passes false; true replaces speed, rpm, gas, consumption and coolant with
     * sine-based test values driven by mTripTimeSec.
     */
    private fun calculateValues(isSimulating: Boolean) {
        val bevReductionRatio = 0.72f

        if (isSimulating) {
            val oscillator1HzSpeed = sin(mTripTimeSec / 40)
            speedometerKmH = abs(100 * oscillator1HzSpeed)

            rpm = 60 * speedometerKmH

            val oscillator03HzGas = sin(mTripTimeSec / 4)
            gas = max(0.0, min(200 * oscillator03HzGas, 100.0))

            consumptionLh = (0.3 + speedometerKmHFiltered / 300 + (speedometerKmHFiltered * speedometerKmHFiltered / 2000)) / 3 * SIMULATE_MULTIPLIER_CONSUMPTION
            coolantTemperatureCelsius = 100.0
        }
        if (mUpdateDeltaTimeSec > 0) {
            // Converts the km/h change per second to m/s² and divides by 9.81; for example, 36 to
            // 45 km/h in 1 s gives about 0.25, clamped to ±1.1 below.
            acceleration = (speedometer - mSpeedometerPrev) / mUpdateDeltaTimeSec / 3.6 / 9.81
        }
        acceleration = min(1.1, acceleration)
        acceleration = max(-1.1, acceleration)

        // Stored after use, so the next update takes its difference from this sample.
        mSpeedometerPrev = speedometer

        // Uses the filtered speed; 60 km/h over 0.5 s adds 60 × 0.5 / 3600 ≈ 0.0083 km.
        tripDistanceKm += (speedometerKmHFiltered * mUpdateDeltaTimeSec) / 3600.0
        tripDistanceTotalAppKm = tripDistanceTotalAppStartKm + tripDistanceKm

        avgSpeedKmH = if (mTripTimeSec >= 1) tripDistanceKm / (mTripTimeSec / 3600.0) else 0.0

        // Once any condition holds, isEngineAlarm stays true, because nothing in this class sets
        // it back to false.
        if (engineAlarm == 1 || urgentService == 1 || (warningLamp == 1 && rpmFiltered2 > 1500)) {
            isEngineAlarm = true
        }

        // The lookup uses throttleFiltered on the throttleArray axis and rpmFiltered on the
        // rpmArray axis. The result is scaled by 60, divided by 1e6 and by bevReductionRatio, then
        // multiplied by half the filtered rpm.
        val mmcPerMinute = matrixComputation2(throttleFiltered, rpmFiltered, matrix, throttleArray, rpmArray) * 60
        consumptionLh = (mmcPerMinute / 1000000 / bevReductionRatio) * rpmFiltered / 2
        // An idle or stopped engine reads as zero consumption, whatever the table returns.
        if (rpmFiltered <= 100) {
            consumptionLh = 0.0
        }

        // The 0.1 floor avoids dividing by zero. For example, 50 km/h at 2 l/h gives 25, and with
        // zero consumption any speed above 6 km/h hits the 60 cap.
        consumptionKml = speedometerKmHFiltered / max(0.1, consumptionLh)
        consumptionKml = min(60.0, consumptionKml)

        consumedLiters += consumptionLh * mUpdateDeltaTimeSec / 3600.0

        // Requires at least 0.0003 l burned before averaging, so early readings never divide by a
        // near-zero volume.
        avgConsumptionKml = if (consumedLiters >= 0.0003) tripDistanceKm / consumedLiters else 0.0

        // average consumption mapped to a score between 0 and 7
        tripEvaluation = (max(0.0, min(120.0, 1.6 * avgConsumptionKml + 0.042 * avgConsumptionKml * avgConsumptionKml))) / 120 * 7

        // Percentage by which the scaled rear speed exceeds the front speed. With rear 50, ratio 1
        // and front 45, slip is 10; negative values become 0.
        slip = if (speedometer > 4 && wheelRatio > 0) max(0.0, ((speedometer * wheelRatio - frontSpeed) / (speedometer * wheelRatio) * 100)) else 0.0
    }

    /**
     * Each filter moves a fixed share toward the latest raw value on every call; with K_SPEED
     * 0.35, a filtered 40 and a raw 60 give 47.
     */
    override fun onLowLatencyDataRefresh() {
        super.onLowLatencyDataRefresh()

        gasFiltered = gasFiltered * (1 - K_GAS) + gas * K_GAS
        // Snaps to 100 because the filter only approaches a steady full throttle gradually.
        if (gasFiltered > 99.5) {
            gasFiltered = 100.0
        }

        speedometerKmHFiltered = speedometerKmHFiltered * (1 - K_SPEED) + speedometerKmH * K_SPEED

        rpmFiltered = rpmFiltered * (1 - K_RPM) + rpm * K_RPM
        rpmFiltered2 = rpmFiltered * 0.9 + rpm * 0.09999999999999999

        consumptionKmlFiltered = consumptionKmlFiltered * (1 - K_FUEL) + consumptionKml * K_FUEL

        accelerationFiltered = accelerationFiltered * (1.0 - K_ACC) + acceleration * K_ACC

        slipFiltered = slipFiltered * (1.0 - K_SLIP) + slip * K_SLIP

        // 50 % gives 41.5; the 1..82 output matches the span of throttleArray.
        throttleFiltered = gasFiltered / 100 * 81 + 1 // bin % = 81 , bin0=1

    }

    companion object {
        private val TAG = VehicleDataBeverly::class.java.name

        private const val SIMULATE_MULTIPLIER_CONSUMPTION = 2.5
        /**
         * Battery KO needs more than this many consecutive low readings, which means 31.
         */
        private const val ERROR_MAX_CONSECUTIVE_COUNT = 30

        /**
         * Weight given to the newest sample in each filter; a smaller weight means smoother,
         * slower values.
         */
        private const val K_SPEED = 0.35
        private const val K_RPM = 0.30
        private const val K_GAS = 0.3
        private const val K_FUEL = 0.06
        private const val K_ACC = 0.05
        private const val K_SLIP = 0.1

        /**
         * Throttle axis of matrix, on the same 1..82 scale as throttleFiltered.
         */
        private val throttleArray = doubleArrayOf(
        1.0, 2.0, 3.0, 4.0, 5.0,
        6.0, 8.0, 10.0, 12.0, 16.0,
        20.0, 24.0, 28.0, 32.0, 40.0,
        48.0, 56.0, 64.0, 72.0, 82.0)

        /**
         * Rpm axis of matrix, against which rpmFiltered is looked up.
         */
        private val rpmArray = doubleArrayOf(
        1300.0, 1400.0, 1500.0, 1600.0, 1700.0,
        1800.0, 1900.0, 2000.0, 2250.0, 2500.0,
        2750.0, 3000.0, 3500.0, 4000.0, 4500.0,
        5000.0, 5500.0, 6000.0, 6250.0, 6500.0,
        6750.0, 7000.0, 7250.0, 7500.0, 7750.0,
        8000.0, 8250.0, 8500.0, 8750.0, 9000.0,
        9250.0, 9500.0) }

    /**
     * Fuel table read from the named CSV file in setData and passed to matrixComputation2 with the
     * two axis arrays.
     */
    lateinit var matrix: Array<DoubleArray>
}
