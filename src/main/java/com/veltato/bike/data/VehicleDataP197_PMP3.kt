/*
 * Decodes fixed-layout telemetry frames from one vehicle into speed, battery, temperature and
 * odometer readings, then turns them into trip and lifetime energy statistics. setData seeds
 * lifetime consumption and recovery totals from a property map. updateData decodes a frame and
 * then runs calculateValues before updateValues. Because of that order, distance and energy are
 * integrated with speedometerKmHFiltered as the earlier refreshes left it, before the new speed
 * reaches setSpeedometerKmH. onLowLatencyDataRefresh smooths gas, speed, power and per-km
 * consumption between frames, and trip totals grow only while mode is below MODE_SLOW_CHARGE.
 */
package com.veltato.bike.data

import android.util.Log
import com.veltato.bike.data.vehicle.BaseVehicleData
import com.veltato.bike.data.vehicle.DistanceUnit

class VehicleDataP197_PMP3 : BaseVehicleData() {
    override val hasUI: Boolean = false
    override val navigatorInfoPopupBackgroundCode: Int = 13
    /**
     * Compared numerically with MODE_SLOW_CHARGE. Values of 6 and above (both charge modes and the
     * initial not-connected value 10) stop energy integration and zero the speed in updateValues.
     */
    var mode = MODE_NOT_CONNECTED
        private set
    /**
     * Percent decoded from byte 8 at 0.4 per count, so raw 250 gives 100.0.
     */
    var soc = 100.0
        private set
    var limitation: Double = 0.toDouble()
        private set
    var batteryTemperature: Double = 0.toDouble()
        private set
    var batteryCurrentAh: Double = 0.toDouble()
        private set
    /**
     * Reassigned on every frame in updateData from the range byte, and used as the divisor for
     * chargesNumber and the simulated charge level.
     */
    var batteryCapacity = 49.0
    var energyRecoveredTotal: Double =
        0.toDouble() // barre virtuali, per indicare la quantità di energia rigenerata totale in riferimento al consumo totale
        private set
    var residualRangeKm: Double = 0.toDouble()
        private set
    var odometerKm: Double = 0.toDouble()
        private set
    var speedSim: Double = 0.toDouble()

    // Il livello batteria vale 0 durante il tempo di debounce
    var batteryLevel: Double = 0.toDouble()
        get() = if (!isInDebounceTime) field else 0.0
        private set

    /**
     * Compares against the Celsius value that updateValues derives, whatever unit the frame
     * reports in.
     */
    val isLowExternalTemp: Boolean
        get() = externalTemperatureCelsius < 4

    var chargesNumber: Int = 0
        private set
    private var total_km_recovery: Double = 0.toDouble() // chilometri recuperati
    private var total_ah_charged: Double = 0.toDouble() // Ah caricati
    var instantPower: Double = 0.toDouble() // potenza equivalente measure in W
        private set
    var instantEnergyConsumption: Double = 0.toDouble() // consumo energetico misurato in Wh/km
        private set
    var ecuWariningLamp: Double = 0.toDouble()
        private set
    private var externalTemperature: Double = 25.0
    var externalTemperatureCelsius: Double = 25.0
        private set
    var tripEvaluation: Double = 0.toDouble() // barre virtuali, valutazione viaggio
        private set
    /**
     * The rating is truncated and then integer-divided by 17, so the 120 cap gives at most 7 bars
     * and a rating of 92.6 gives 92/17 = 5.
     */
    val ecoBarsTrip: Int
        get() = tripEvaluation.toInt() / 17

    var totalEvaluation: Double = 0.toDouble() // barre virtuali, valutazione dall'inizio dei tempi
        private set
    var totalKmEarnedApp: Double = 0.toDouble()
        internal set
    var totalEnergyConsumedApp: Double = 0.toDouble()
        internal set
    var tripEarnedKm: Double = 0.toDouble()
        private set
    var tripEnergyConsumption: Double =
        0.toDouble() // energia consumata in Wh
        private set
    var tripEnergyRecovered: Double =
        0.toDouble() // energia rigenerata in Wh
        private set
    var tripEnergyAvgConsumption: Double = 0.toDouble() // consumo medio di viaggio
        private set
    /**
     * Rebuilt on each frame as the saved start distance plus tripDistanceKm, so writes from
     * outside last only until the next frame.
     */
    internal var trip_distance_total_app: Double =
        0.toDouble() // chilometraggio percorso da app + TripDistanceTotalAppStart
    private var energy_whKm: Double = 0.toDouble() // rapporto in Wh/km
    private var energy_whKm_filt: Double = 0.toDouble() // rapporto filtrato in Wh/km
    private var energy_total_app: Double =
        0.0 // consumo totale di energia in Wh, misurato dall'applicazione + EnergyTotalAppStart
    private var energy_cons_total_app: Double =
        0.0 // consumo totale medio in Wh/km, registrato dall'applicazione
    internal var energy_recovered_total_app_start: Double = 0.0
    private var battery_power: Double = 0.toDouble() // potenza della batteria in Watt
    private var gas: Double = 0.toDouble()
    var gasFiltered: Double = 0.toDouble()
        private set
    private var emotor_torque: Double = 0.toDouble() // potenza del motore elettrico misurata in Watt
    /**
     * Three bytes of one 24-bit odometer count, most significant first, joined in updateValues.
     */
    private var mOdometer1Raw: Int = 0
    private var mOdometer2Raw: Int = 0
    private var mOdometer3Raw: Int = 0
    /**
     * Epoch seconds (currentTimeMillis / 1000) plus an estimated delay, not milliseconds.
     */
    var lastDateForCharge: Long = 0 // data utima ricarica
        internal set
    private var batteryVoltage: Double = 0.toDouble()
    /**
     * Low and high parts of the charged-Ah counter, joined in calculateValues.
     */
    internal var mTotalAhLsRaw: Double = 0.toDouble()
    internal var mTotalAhMsRaw: Double = 0.toDouble()
    var brakeLevel: Int = 0
        private set
    internal var urgentAlarmRaw: Int = 0
    internal var alarmRaw: Int = 0
    /**
     * Counts consecutive frames with a nonzero alarm, and any clean frame resets it to 0;
     * isEngineAlarm turns on after more than 30 in a row.
     */
    private var engineErrorCount: Int = 0
    var isEngineAlarm: Boolean = false
        private set
    var isIceDanger: Boolean = false
        private set
    /**
     * Both start totals are written only by setData and are added to the per-trip energy on each
     * frame.
     */
    internal var energy_total_app_start: Double = 0.toDouble()
    var total_energy_cons_whKm: Double = 0.toDouble()
    var total_km_earned: Double = 0.toDouble()

    internal override fun setData(properties: Map<String, Any>) {
        super.setData(properties)
        // Missing or non-Double values keep the previous start totals.
        val tot_cons_app = properties[DATAKEY_TOTAL_APP_ENERGY] as? Double
        if (tot_cons_app != null) {
            energy_total_app_start = tot_cons_app
        }
        val tot_recover_app = properties[DATAKEY_TOTAL_APP_RECOVERED_ENERGY] as? Double
        if (tot_recover_app != null) {
            energy_recovered_total_app_start = tot_recover_app
        }

        // Mi ricordo l'energia consumata dall'inizio dei tempi in relazione al percorso.
        var mean_cons = Math.min(
            energy_total_app_start / Math.max(TripDistanceTotalAppStartKm, 0.001),
            200.0
        )
        // Floors the mean at 0, so negative start totals cannot yield a negative rate.
        mean_cons = Math.max(0.0, mean_cons)
        // Example: 5000 Wh over 100 km gives 50 Wh/km, and 500 Wh recovered gives 10 km. The 0.001
        // km floor above caps a no-distance history at 200 Wh/km, and max(1.0) here keeps a zero
        // mean from dividing by zero.
        val total_km = energy_recovered_total_app_start / Math.max(1.0, mean_cons)

        total_energy_cons_whKm = mean_cons
        total_km_earned = total_km
    }

    /**
     * Reads bytes 1 to 17, so a frame shorter than 18 bytes throws on indexing. UByte.toInt()
     * already yields 0 to 255, so every byte is read as unsigned.
     */
    override fun updateData(data: UByteArray) {
        super.updateData(data)
        Log.d(TAG, "updateData")

        mode = MODE_POWER
        // Half a unit per count: raw 60 gives 30.
        speedometer = (data[9].toInt() and 0xFF).toDouble() * 0.5
        // Bit 0 of byte 17 clear means metric. Bit 1, shifted down by shr, clear means Celsius.
        isMetricMeasure = data[17].toInt() and 0xFF and 1 == 0
        isCelsiusTemp = data[17].toInt() and 0xFF and 2 shr 1 == 0
        mOdometer1Raw = data[12].toInt() and 0xFF
        mOdometer2Raw = data[13].toInt() and 0xFF
        mOdometer3Raw = data[14].toInt() and 0xFF
        // Both alarm fields are cleared on every frame, so the calculateValues call below always
        // resets engineErrorCount on this path.
        isIceDanger = false
        alarmRaw = 0
        urgentAlarmRaw = 0
        // Offset of 40: raw 65 gives 25 degrees in the unit selected by bit 1.
        externalTemperature = (data[11].toInt() and 0xFF) - 40.0
        gas = (data[1].toInt() and 0xFF).toDouble() * 0.5
        brakeLevel = 1
        soc = (data[8].toInt() and 0xFF).toDouble() * 0.4
        // Raw 100 is zero current. Raw 80 gives +20 (drawing), and raw 120 gives −20, which later
        // counts as recovered energy.
        batteryCurrentAh = ((data[2].toInt() and 0xFF).toDouble() - 100.0) * -1.0
        // 0.3 V per count: raw 160 gives 48 V. batteryLevel receives this voltage, not soc.
        batteryVoltage = (data[4].toInt() and 0xFF).toDouble() * 0.3
        batteryLevel = batteryVoltage
        batteryTemperature = (data[3].toInt() and 0xFF).toDouble() - 40.0
        mTotalAhLsRaw = (data[15].toInt() and 0xFF).toDouble() * 1.0
        mTotalAhMsRaw = (data[16].toInt() and 0xFF).toDouble() * 1.0
        residualRangeKm = (data[7].toInt() and 0xFF).toDouble() * 0.5
        limitation = 0.0
        // The decoded range is floored at 20, so any raw value below 20 reads as 20.
        val cycle_max_km = Math.max(20.0, (data[5].toInt() and 0xFF).toDouble() * 1.0)

        // Example: 30 km picks 1435.5. Exactly 20 or 40 matches neither test and keeps the default
        // 2376.
        batteryCapacity = 2376.0
        if (cycle_max_km > 20 && cycle_max_km < 40) {
            batteryCapacity = 1435.5
        }
        if (cycle_max_km > 40) {
            batteryCapacity = 2376.0
        }

        // calculateValues must run before updateValues, because it integrates with the filtered
        // speed from earlier refreshes before the new speed is set.
        this.calculateValues()
        this.updateValues()
    }

    /**
     * Builds a synthetic drive instead of decoding bytes, then applies the same distance, energy,
     * rating and charge steps as calculateValues.
     */
    private fun simulateValues() {
        externalTemperature = 50.0
        mode = MODE_POWER
        brakeLevel = 2
        batteryTemperature = 35.0
        // 200·sin(t/4) clamped to 0–100 repeats about every 25 s (8π). Gas is 0 for roughly half
        // of each cycle, which switches to the braking torque below.
        gas = Math.max(0.0, Math.min(200 * Math.sin(mTripTimeSec / 4), 100.0))
        if (gas > 0) {
            emotor_torque = gas * (150 - speedometerKmHFiltered * 3) / 100
        } else {
            emotor_torque = -speedometerKmHFiltered * 0.75 * brakeLevel
        }
        // speedSim integrates torque on each call, with an extra division by 1.6 when the units
        // are imperial.
        speedSim += if (isMetricMeasure) emotor_torque / 30 else emotor_torque / 30.0 / 1.6

        Log.d(
            TAG,
            "speedo: = " + speedSim + " ; troque = " + emotor_torque + " ; gas = " + gas + " "
        )


        if (emotor_torque > 0) {
            batteryCurrentAh = gasFiltered * speedometerKmHFiltered * 4.0 / 5.0 / 50.0
        } else {
            batteryCurrentAh = emotor_torque * speedometerKmHFiltered / 160
        }
        // Starts at 7% and falls to 0 once consumption reaches 7% of batteryCapacity, which is
        // about 166 Wh at 2376.
        soc =
                Math.max(0.0, 100 * (7.0 / 100 * batteryCapacity - tripEnergyConsumption) / batteryCapacity)
        // Range is soc / 1.2, and voltage spans 43 V at 0% to 50 V at 100%.
        residualRangeKm = soc / 1.2
        batteryVoltage = 43 + soc / 100 * 7

        externalTemperature = if (isCelsiusTemp) 25.0 else 77.0
        setSpeedometerKmH(speedSim)

        tripDistanceKm += speedometerKmHFiltered * mUpdateDeltaTimeSec / 3600.0

        this.trip_distance_total_app = TripDistanceTotalAppStartKm + tripDistanceKm
        if (mTripTimeSec >= 1) {
            avgSpeedKmH = tripDistanceKm / (mTripTimeSec / 3600.0)
        } else {
            avgSpeedKmH = 0.0
        }

        engineErrorCount =
            if (alarmRaw + urgentAlarmRaw > 0) engineErrorCount + 1 else 0
        isEngineAlarm = engineErrorCount > ERROR_MAX_CONSECUTIVE_COUNT

        battery_power =
                Math.min(batteryCurrentAh * batteryVoltage * 1.05, 4000.0)
        if (speedometerKmHFiltered < 1) {
            energy_whKm = 0.0
        } else {
            energy_whKm = Math.min(battery_power / speedometerKmHFiltered, 200.0)
        }

        if (mode < MODE_SLOW_CHARGE) {
            // da potenza (W) a energia (Wh)
            tripEnergyConsumption += battery_power * mUpdateDeltaTimeSec / 3600.0

            energy_total_app = energy_total_app_start + tripEnergyConsumption
            if (battery_power < 0) tripEnergyRecovered -= battery_power * mUpdateDeltaTimeSec / 3600.0


            energyRecoveredTotal = energy_recovered_total_app_start + tripEnergyRecovered

            if (tripDistanceKm >= 0.05) {
                tripEnergyAvgConsumption = tripEnergyConsumption / tripDistanceKm
                tripEnergyAvgConsumption = Math.max(0.0, tripEnergyAvgConsumption)
            } else {
                tripEnergyAvgConsumption = 0.0
            }
            if (trip_distance_total_app > 0.05) {
                energy_cons_total_app = energy_total_app / trip_distance_total_app
                energy_cons_total_app = Math.max(0.0, energy_cons_total_app)
            }
            tripEvaluation = Math.max(
                0.0,
                Math.min(120.0, -0.0127 * tripEnergyAvgConsumption * tripEnergyAvgConsumption - 0.85 * tripEnergyAvgConsumption + 146.93)
            )
            totalEvaluation = Math.max(
                0.0,
                Math.min(120.0, -0.0127 * energy_cons_total_app * energy_cons_total_app - 0.85 * energy_cons_total_app + 146.93)
            )

            if (tripEnergyAvgConsumption > 2.0) tripEarnedKm =
                tripEnergyRecovered / tripEnergyAvgConsumption
            if (energy_cons_total_app > 2.0) totalKmEarnedApp =
                energyRecoveredTotal / energy_cons_total_app
            totalEnergyConsumedApp = energy_cons_total_app
        }


        total_ah_charged = mTotalAhLsRaw + mTotalAhMsRaw * 255
        chargesNumber = (total_ah_charged / (batteryCapacity * 0.9 / 48.0)).toInt()

        var res = System.currentTimeMillis() / 1000
        if (soc > 0) {
            lastDateForCharge = res + Math.min(
                7776000L,
                ((soc + 10) * 8.0 * 3600.0 * 24.0).toLong()
            )
        } else {
            val v = batteryVoltage / 13
            res += Math.min(
                7.776E6,
                Math.max(
                    (v * v * 100.0 - 610 * v + 930 - 2) * 8.0 * 3600.0 * 24.0,
                    0.0
                )
            ).toLong()
            lastDateForCharge = res
        }
    }

    private fun calculateValues() {
        // km/h × seconds / 3600 gives km: 36 km/h over 0.5 s adds 0.005 km.
        tripDistanceKm += speedometerKmHFiltered * mUpdateDeltaTimeSec / 3600.0

        this.trip_distance_total_app = TripDistanceTotalAppStartKm + tripDistanceKm
        // No average is computed before one second of trip time, so a tiny divisor cannot inflate
        // it.
        if (mTripTimeSec >= 1) {
            avgSpeedKmH = tripDistanceKm / (mTripTimeSec / 3600.0)
        } else {
            avgSpeedKmH = 0.0
        }

        engineErrorCount =
            if (alarmRaw + urgentAlarmRaw > 0) engineErrorCount + 1 else 0
        isEngineAlarm = engineErrorCount > ERROR_MAX_CONSECUTIVE_COUNT

        // 20 A × 48 V × 1.05 gives 1008 W. Only the top is capped at 4000 W, so regeneration stays
        // negative.
        battery_power =
                Math.min(batteryCurrentAh * batteryVoltage * 1.05, 4000.0)
        // Below 1 km/h the Wh/km ratio is forced to 0, so dividing by a near-zero speed cannot
        // spike it.
        if (speedometerKmHFiltered < 1) {
            energy_whKm = 0.0
        } else {
            energy_whKm = Math.min(battery_power / speedometerKmHFiltered, 200.0)
        }

        // Charge modes and not-connected (6 and above) freeze every trip energy figure at its last
        // value.
        if (mode < MODE_SLOW_CHARGE) {
            // da potenza (W) a energia (Wh)
            tripEnergyConsumption += battery_power * mUpdateDeltaTimeSec / 3600.0

            // Negative power has already lowered tripEnergyConsumption, so this total is net
            // consumption.
            energy_total_app = energy_total_app_start + tripEnergyConsumption
            // Adds the magnitude of each negative power step, so the recovered figure only grows.
            if (battery_power < 0) tripEnergyRecovered -= battery_power * mUpdateDeltaTimeSec / 3600.0


            energyRecoveredTotal = energy_recovered_total_app_start + tripEnergyRecovered

            // Below 50 m the trip average stays 0 rather than dividing by a tiny distance.
            if (tripDistanceKm >= 0.05) {
                tripEnergyAvgConsumption = tripEnergyConsumption / tripDistanceKm
                tripEnergyAvgConsumption = Math.max(0.0, tripEnergyAvgConsumption)
            } else {
                tripEnergyAvgConsumption = 0.0
            }
            // No else branch here: under 50 m the lifetime average keeps its previous value.
            if (trip_distance_total_app > 0.05) {
                energy_cons_total_app = energy_total_app / trip_distance_total_app
                energy_cons_total_app = Math.max(0.0, energy_cons_total_app)
            }
            // The quadratic is clamped to 0–120. At 20 Wh/km it gives 124.9, capped to 120; at 40
            // Wh/km it gives 92.6; above about 79 Wh/km it reaches 0.
            tripEvaluation = Math.max(
                0.0,
                Math.min(120.0, -0.0127 * tripEnergyAvgConsumption * tripEnergyAvgConsumption - 0.85 * tripEnergyAvgConsumption + 146.93)
            )
            totalEvaluation = Math.max(
                0.0,
                Math.min(120.0, -0.0127 * energy_cons_total_app * energy_cons_total_app - 0.85 * energy_cons_total_app + 146.93)
            )

            // With averages of 2 Wh/km or less, the earned-km figures keep their previous values
            // instead of blowing up.
            if (tripEnergyAvgConsumption > 2.0) tripEarnedKm =
                tripEnergyRecovered / tripEnergyAvgConsumption
            if (energy_cons_total_app > 2.0) totalKmEarnedApp =
                energyRecoveredTotal / energy_cons_total_app
            totalEnergyConsumedApp = energy_cons_total_app
        }


        // Joins the two counter bytes with a weight of 255 on the high part.
        total_ah_charged = mTotalAhLsRaw + mTotalAhMsRaw * 255.0
        // At 2376, one charge is 2376 × 0.9 / 48 = 44.55 Ah, so 445.5 Ah counts as 10 charges.
        chargesNumber = (total_ah_charged / (batteryCapacity * 0.9 / 48.0)).toInt()

        var res = System.currentTimeMillis() / 1000
        // Any positive soc gives (soc + 10) × 8 days, capped at 90 days (7,776,000 s). From soc
        // 1.25 upward the cap applies, so the result lies between 80 and 90 days ahead.
        if (soc > 0) {
            lastDateForCharge = res + Math.min(
                7776000L,
                ((soc + 10) * 8.0 * 3600.0 * 24.0).toLong()
            )
        } else {
            // With no charge left the estimate comes from voltage: 39 V gives v = 3, so 900 − 1830
            // + 928 = −2, which is clamped to 0 and leaves the date at now.
            val v = batteryVoltage / 13
            res += Math.min(
                7.776E6,
                Math.max(
                    (v * v * 100.0 - 610 * v + 930 - 2) * 8.0 * 3600.0 * 24.0,
                    0.0
                )
            ).toLong()
            lastDateForCharge = res
        }
    }

    private fun updateValues() {
        // Speed is reported as 0 while charging or not connected.
        speedometer = if (mode < MODE_SLOW_CHARGE) speedometer else 0.0
        // Bytes 0x01, 0x02, 0x03 give 65536 + 512 + 3 = 66051.
        val odometer = (mOdometer3Raw + mOdometer2Raw * 256 + mOdometer1Raw * 65536).toDouble()

        if (isMetricMeasure) {
            odometerKm = odometer
            setSpeedometerKmH(speedometer)
        } else {
            // Imperial frames convert both odometer and speed through DistanceUnit, so stored
            // values are always metric.
            odometerKm = DistanceUnit.fromImperialToMetric(odometer)
            setSpeedometerKmH(DistanceUnit.fromImperialToMetric(speedometer))
        }

        if (isCelsiusTemp) {
            externalTemperatureCelsius = externalTemperature
        } else {
            // Fahrenheit to Celsius: 77 gives 25.
            externalTemperatureCelsius = (externalTemperature - 32) * 5 / 9
        }
    }

    protected override fun onLowLatencyDataRefresh() {
        super.onLowLatencyDataRefresh()

        // Filtri di abbassamento frequenza, molto standard senza troppi sbattimenti.
        gasFiltered = (1 - K_GAS) * gasFiltered + K_GAS * gas
        // The exponential filter only approaches its target, so values above 99.5 snap to a full
        // 100.
        if (gasFiltered > 99.5) gasFiltered =
            100.0
        // Each call moves the filtered value 20% of the way toward the raw speed; the other
        // filters move 10%, so from 0 toward 100 they read 10, 19 and 27.1.
        speedometerKmHFiltered = (1 - K_SPEED) * speedometerKmHFiltered + K_SPEED * speedometerKmH
        instantPower = (1 - K_POWER) * instantPower + K_POWER * battery_power
        // The filtered Wh/km is floored at 0, so regeneration never shows negative consumption.
        instantEnergyConsumption = Math.max(0.0, (1 - K_ENERGY_CONS) * instantEnergyConsumption + K_ENERGY_CONS * energy_whKm)
    }

    companion object {

        private val TAG = VehicleDataP197_PMP3::class.java.name

        const val K_ENERGY_CONS = 0.1
        const val K_POWER = 0.1
        private const val K_SPEED = 0.2
        private const val K_GAS = 0.1

        /**
         * Number of consecutive alarmed frames that must be exceeded before isEngineAlarm turns
         * on.
         */
        private const val ERROR_MAX_CONSECUTIVE_COUNT = 30

        const val BATTERY_CAPACITY_WH = 3663
        const val BATTERY_CAPACITY = 74

        const val DATAKEY_TOTAL_APP_ENERGY = "totalAppEnergy"
        const val DATAKEY_TOTAL_APP_RECOVERED_ENERGY = "totalAppRecoveredEnergy"


        /**
         * The numeric order matters: every value below 6 counts as driving in the mode checks, and
         * 6 or more counts as charging or disconnected.
         */
        const val MODE_NEUTRAL = 0
        const val MODE_REVERSE = 3
        const val MODE_SLOW_CHARGE = 6
        const val MODE_NORMAL_CHARGE = 7
        const val MODE_NOT_CONNECTED = 10
        const val MODE_POWER = 1
        const val MODE_ECO = 2

    }
}
