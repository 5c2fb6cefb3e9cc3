/*
 * Decodes raw vehicle-bus frames into engine, speed, temperature, battery and alarm readings, and
 * turns handlebar button bytes into navigation commands. updateData parses one frame into raw
 * fields, derives the odometer and display values, then runs the trip arithmetic for distance,
 * average speed, consumption and an efficiency score. onLowLatencyDataRefresh smooths the raw
 * values with exponential filters, and calculateValues reads those filtered values, so trip
 * results use the filter state from the latest refresh. Button edges and long-press counts carry
 * over between frames in fields, so frames must be processed in arrival order.
 */
package com.veltato.bike.data

import android.util.Log
import com.veltato.bike.data.vehicle.BaseVehicleData
import com.veltato.bike.data.vehicle.DistanceUnit

class VehicleDataMP3Navi(mCommandlistener: OnCommandListener) : BaseVehicleData() {

    private var rpm = 0.0
    var rpmFiltered = 0.0
        private set
    private var rpmFiltered2 = 0.0
    private var gas = 0.0
    var gasFiltered = 0.0
        private set
    private var consumptionLh = 0.0
    private var externalTemperature = 0.0
    var externalTemperatureCelsius = 0.0
        private set
    private var coolantTemperature = 0.0
    var coolantTemperatureCelsius = 0.0
        private set
    /**
     * The getter reports 0.0 whenever isInDebounceTime() is true, whatever the last decoded
     * voltage was.
     */
    var batteryLevel = 0.0
        get() = if (isInDebounceTime()) 0.0 else field
        private set
    /**
     * Counts consecutive frames whose voltage is below 11.1 V, and resets to zero on any frame at
     * or above it.
     */
    private var batteryErrorCount = 0
    var fuelLevel = -1
        private set
    var engineAlarm = 0
    var oilPressureAlarm = 0
        private set
    var warningLamp = 0
    var urgentService = 0
    private var consumptionKml = 0.0
    var consumptionKmlFiltered = 0.0
        private set
    private var acceleration = 0.0
    var accelerationFiltered = 0.0
        private set
    var avgConsumptionKml = 0.0
        private set
    var tripEvaluation = 0.0
        private set
    private var mSpeedometerPrev = 0.0
    internal var tripDistanceTotalAppKm = 0.0
    var odometerKm = 0.0
        private set
    var FIRST = 0
    var ActivePage = 0
    var SECOND = 0
    private var odometer1 = 0
    private var odometer2 = 0
    private var odometer3 = 0
    /**
     * Counts consecutive frames with the centre code held. The command fires only when the count
     * equals exactly 6, so a longer hold triggers it once.
     */
    var center_long = 0
    var cent_long_prev = 0
    var up_short = 0
    var down_short = 0
    var up_short_prev = 0
    var down_short_prev = 0
    var canSendDataCounter = 0

    private var consumedLiters = 0.0
    private var engineErrorCount = 0
    private var oilErrorCount = 0
    var isEngineAlarm = false
        private set
    var isOilAlarm = false
        private set

    var isBatteryLevelKo = false
        get() = if (isInDebounceTime()) {
            false
        } else field
        private set

    override val navigatorInfoPopupBackgroundCode: Int
        get() = 2

    override val hasUI: Boolean
        get() = true

    interface OnCommandListener {
        enum class Command {
            UP, CENTER_LONG, DOWN
        }

        fun onCommandReceived(command: Command)
    }

    var commandListener: OnCommandListener

    init {
        commandListener = mCommandlistener
    }

    override fun setData(properties: Map<String, Any>) {
        super.setData(properties)
    }

    override fun updateData(data: UByteArray) {
        super.updateData(data)

        hasNavigator = true
        Log.d(TAG, "updateData")
        // Big-endian, with data[0] as the high byte: bytes 0x0C, 0x80 give 12*256+128 = 3200.
        rpm = ((data[1].toInt() and 0xff) + (data[0].toInt() and 0xff) * 256).toDouble()
        gas = (data[2].toInt() and 0xff).toDouble()
        // Each count is 0.05 L/h, so a raw 40 gives 2.0 L/h. Coolant is offset by 40, so a raw 130
        // gives 90.
        consumptionLh = 0.05 * (data[3].toInt() and 0xff)
        coolantTemperature = (data[5].toInt() and 0xff) - 40.0
        // Each count is 0.1 V. A raw 125 reads 12.5 V, and a raw 110 (11.0 V) counts as low.
        batteryLevel = (data[6].toInt() and 0xff) * 0.1
        batteryErrorCount = (if ((data[6].toInt() and 0xff) * 0.1 < 11.1) batteryErrorCount + 1 else 0)
        // Set only after more than 30 low frames in a row, that is on the 31st.
        isBatteryLevelKo = batteryErrorCount > ERROR_MAX_CONSECUTIVE_COUNT

        // Bit 0 clear means metric distance, and bit 1 clear means Celsius.
        isMetricMeasure = (data[20].toInt() and 0xff and 1) == 0
        isCelsiusTemp = ((data[20].toInt() and 0xff) and 2) shr 1 == 0
        Log.d("UNITS temp", isCelsiusTemp.toString())
        Log.d("UNITS dist", isMetricMeasure.toString())
        // Hundredths of a unit, big-endian: 0x13, 0x88 give 5000, which is 50.0.
        speedometer = ((data[10].toInt() and 0xff) + (data[9].toInt() and 0xff) * 256) * 0.01
        odometer1 = data[17].toInt() and 0xff
        odometer2 = data[18].toInt() and 0xff
        odometer3 = data[19].toInt() and 0xff

        externalTemperature = 25.0
        fuelLevel = 4

        // Bit 3 is the engine alarm, bit 0 the warning lamp and bit 6 the oil-pressure alarm.
        engineAlarm = (data[11].toInt() and 0xff and 8) shr 3
        warningLamp = data[11].toInt() and 0xff and 1
        oilPressureAlarm = (data[11].toInt() and 0xff and 0x40) shr 6
        urgentService = data[12].toInt() and 0xff and 1

        FIRST = data[15].toInt() and 0xff
        SECOND = data[16].toInt() and 0xff
        ActivePage = data[13].toInt() and 0xff

        // These are cleared every frame, so a press counts only while FIRST holds its code.
        up_short = 0
        down_short = 0

        if (FIRST == 128) {
            up_short = 1
        }
        if (FIRST == 32) {
            down_short = 1
        }
        if (FIRST == 8) center_long++ else center_long = 0

        // Commands fire only on page 3, on release: the previous frame had the press and this one
        // does not. The previous-state fields below update on every page.
        if (ActivePage == 3) {
            if (up_short == 0 && up_short_prev == 1) {
                commandListener.onCommandReceived(OnCommandListener.Command.UP)
                commandUp()
            }
            if (down_short == 0 && down_short_prev == 1) {
                commandListener.onCommandReceived(OnCommandListener.Command.DOWN)
                commandDown()
            }
            if (center_long == 6) {
                commandListener.onCommandReceived(OnCommandListener.Command.CENTER_LONG)
                commandCenter()
            }
        }
        up_short_prev = up_short
        down_short_prev = down_short

        updateValues()
        calculateValues(false)
    }

    private fun updateValues() {
        // A 24-bit value with odometer1 as the high byte: 1, 2, 3 give 65536+512+3 = 66051.
        val odometer_new = (odometer3 + odometer2 * 256 + odometer1 * 65536).toDouble()
        if (isMetricMeasure) {
            odometerKm = odometer_new
        } else {
            odometerKm = DistanceUnit.fromImperialToMetric(odometer_new)
        }

        speedometerKmH = speedometer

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
            speedometerKmH = Math.abs(100 * Math.sin(mTripTimeSec / 40))
            rpm = speedometerKmH * 60
            gas = Math.max(
                    0.0,
                    Math.min(
                            200 * Math.sin(
                                    mTripTimeSec / 4),
                            100.0))

            externalTemperatureCelsius = 25.0
            consumptionLh = (0.3 + speedometerKmHFiltered / 300 + speedometerKmHFiltered * speedometerKmHFiltered / 2000) / 3 * SIMULATE_MULTIPLIER_CONSUMPTION
        }

        if (mUpdateDeltaTimeSec > 0) {
            // A change in km/h per second, divided by 3.6 (to m/s²) and 9.81, gives g. Example: a
            // rise of 10 km/h in 1 s gives about 0.28 g. When the delta time is zero, the previous
            // value is kept. The result is then clamped to ±1.1.
            acceleration = (speedometer - mSpeedometerPrev) / mUpdateDeltaTimeSec / 3.6 / 9.81
        }
        if (acceleration > 1.1) acceleration = 1.1
        if (acceleration < -1.1) acceleration = -1.1

        mSpeedometerPrev = speedometer

        // Integrates filtered speed: 36 km/h over 1 s adds 0.01 km.
        tripDistanceKm += speedometerKmHFiltered * mUpdateDeltaTimeSec / 3600
        tripDistanceTotalAppKm = tripDistanceTotalAppStartKm + tripDistanceKm

        avgSpeedKmH = if (mTripTimeSec >= 1) tripDistanceKm / (mTripTimeSec / 3600) else 0.0

        // && binds tighter than ||, so the rpm threshold gates only the warning lamp. Once set,
        // the flag stays true here.
        if (engineAlarm == 1 || urgentService == 1 || warningLamp == 1 && rpmFiltered2 > 1500) {
            isEngineAlarm = true
        }

        // Below 100 filtered rpm, the engine is treated as using no fuel. The 0.1 floor below then
        // makes km/L large, and it is capped at 60.
        if (rpmFiltered <= 100.0) consumptionLh = 0.0

        // For example, 50 km/h at 2 L/h gives 25 km/L.
        consumptionKml = speedometerKmHFiltered / Math.max(0.1, consumptionLh)

        if (consumptionKml > 60) consumptionKml = 60.0

        consumedLiters += consumptionLh * mUpdateDeltaTimeSec / 3600

        // The minimum of litres consumed avoids dividing by a near-zero amount early in a trip.
        avgConsumptionKml = if ((consumedLiters >= 0.0003)) tripDistanceKm / consumedLiters else 0.0

        // An average of 20 km/L scores 22+13.2 = 35.2, which maps to about 2.93 out of 10. A score
        // of 120 or more yields 10.
        val efficiencyScore = avgConsumptionKml * 1.1 + 0.033 * avgConsumptionKml * avgConsumptionKml
        tripEvaluation = Math.max(0.0, Math.min(120.0, efficiencyScore)) / 120 * 10
    }

    override fun onLowLatencyDataRefresh() {
        super.onLowLatencyDataRefresh()
        // Exponential low-pass filtering of the raw values
        gasFiltered = gasFiltered * (1.0 - K_GAS) + gas * K_GAS
        // The filter only approaches its input, so a value above 99.5 is snapped to 100.
        gasFiltered = if (gasFiltered > 99.5) 100.0 else gasFiltered

        // With K_SPEED 0.35, going from 0 toward 100 reaches 35 after one refresh.
        speedometerKmHFiltered = speedometerKmHFiltered * (1.0 - K_SPEED) + speedometerKmH * K_SPEED
        rpmFiltered = rpmFiltered * (1.0 - K_RPM) + rpm * K_RPM

        // Blends 90% filtered with 10% raw rpm. It is read only by the warning-lamp alarm
        // condition.
        rpmFiltered2 = 0.9 * rpmFiltered + 0.09999999999999999 * rpm
        consumptionKmlFiltered = consumptionKmlFiltered * (1.0 - K_FUEL) + consumptionKml * K_FUEL
        accelerationFiltered = accelerationFiltered * (1.0 - K_ACC) + acceleration * K_ACC
    }

    companion object {
        private val TAG = VehicleDataMP3Navi::class.java.name

        private const val ERROR_MAX_CONSECUTIVE_COUNT = 30

        private const val K_RPM = 0.3
        private const val K_GAS = 0.3
        private const val K_FUEL = 0.06
        private const val K_ACC = 0.15
        private const val K_SPEED = 0.35
        private const val K_SLIP = 0.1

        private const val SIMULATE_MULTIPLIER_CONSUMPTION = 2.5
    }
}
