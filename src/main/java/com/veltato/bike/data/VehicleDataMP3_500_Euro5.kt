/*
 * Turns a fixed-layout byte frame from the vehicle into engine, speed, battery, traction-control
 * and odometer readings, then derives trip figures from them. Each updateData call runs the base
 * update and decodes bytes 0x00 to 0x0f. It then runs updateValues for odometer, speed and
 * coolant, and calculateValues for acceleration, distance, average speed, consumption, trip score
 * and slip. onLowLatencyDataRefresh runs separately and smooths the raw values. calculateValues
 * reads the smoothed speed and rpm, so distance, consumption and the engine alarm use whatever the
 * last refresh produced. A frame shorter than 16 bytes makes the indexing throw.
 */
package com.veltato.bike.data

import android.util.Log
import com.veltato.bike.data.vehicle.BaseVehicleData

class VehicleDataMP3_500_Euro5 : BaseVehicleData() {
    companion object {
        private val TAG = VehicleDataMP3_500_Euro5::class.java.name

        /**
         * Smoothing weights for onLowLatencyDataRefresh: each refresh moves a filtered value that
         * fraction of the way toward the raw one, so K_SPEED 0.35 covers about 58% of a step
         * change after two refreshes.
         */
        private const val K_SPEED: Double = 0.35
        private const val K_SLIP: Double = 0.1
        private const val K_RPM: Double = 0.3
        private const val K_GAS: Double = 0.3
        private const val K_FUEL: Double = 0.06
        private const val K_ACC: Double = 0.05

        private const val ERROR_MAX_CONSECUTIVE_COUNT: Int = 30
        private const val SIMULATE_MULTIPLIER_CONSUMPTION = 2.5
    }

    override val navigatorInfoPopupBackgroundCode: Int = 0x0d


    override fun setData(properties: Map<String, Any>) {
        super.setData(properties)
    }

    override fun updateData(data: UByteArray)
    {
        super.updateData(data)

        // Bytes are masked with 0xff, and multi-byte values are high byte first: B0 0x0C and B1
        // 0x80 give 3200 rpm. B3 counts 0.05 L/h, so 40 means 2.0 L/h. B5 is offset by 40, so 130
        // means 90. The traction level is bits 5 and 6 of B4, so 0x40 gives 2. The counter steps
        // only when the previous frame's level was 1 and this one is 2.
        Log.d(TAG,"updateData")
        //B0 B1
        rpm=(data[0x01].toInt() and 0xff).toDouble() +(data[0x00].toInt()  and 0xff).toDouble()*256

        //B2
        gas=(data[0x02].toInt() and 0xff).toDouble()

        //B3
        consumptionLh=(data[0x03].toInt() and 0xff).toDouble()*0.05

        //B4
        if (tractionControlLevel==1&&(data[0x04].toInt() and 0xff and 0x60)shr 5==2) tractionControlCounter++
        tractionControlLevel=(data[0x04].toInt() and 0xff and 0x60)shr 5

        //B5
        coolantTemperature=(data[0x05].toInt() and 0xff).toDouble()-40.0

        //B6
        batteryLevel=(data[0x06].toInt() and 0xff).toDouble()*0.1
        // Raw 120 gives 12.0. Raw 110 gives 11.0, which is below 11.1, so the run grows; any
        // reading of 11.1 or more resets it to 0. The flag sets on the 31st consecutive low frame.
        batteryErrorCount=if ((data[0x06].toInt() and 0xff)*0.1<11.1) batteryErrorCount+1 else 0
        isBatteryLevelKo = batteryErrorCount > VehicleDataMP3_500_Euro5.ERROR_MAX_CONSECUTIVE_COUNT

        //B7 B8
        frontSpeed = 0.01 * ((data[0x08].toInt() and 0xff) + (data[0x07].toInt() and 0xff) * 256)

        //B9 B10
        speedometer = 0.01 * ((data[0x0a].toInt() and 0xff) +
                (data[0x09].toInt() and 0xff) * 256)

        //B12
        engineAlarm=(data[0x0c].toInt() and 0xff) and 0x01

        //B11
        urgentService=(data[0x0b].toInt() and 0xff) and 0x01
        // B11 bit 0 is urgent service and bit 3 is the warning lamp. Both speeds above are
        // hundredths, high byte first, so 0x10 and 0x68 give 42.0.
        warningLamp=((data[0x0b].toInt() and 0xff) and 0x08) shr 3

        //B13 B14 B15
        odometer1=(data[0x0d].toInt() and 0xff)
        odometer2=(data[0x0e].toInt() and 0xff)
        odometer3=(data[0x0f].toInt() and 0xff)

        updateValues()
        calculateValues(false)

    }

    private fun updateValues() {
        // Three bytes with odometer1 most significant: 1, 134 and 160 give 65536 + 34304 + 160 =
        // 100000.
        odometerKm=odometer3.toDouble() + odometer2.toDouble() * 256 + odometer1.toDouble() * 65536

        setSpeedometerKmH(speedometer)

        if (isCelsiusTemp) {
            coolantTemperatureCelsius = coolantTemperature
        } else {
            coolantTemperatureCelsius = coolantTemperature
        }
    }

    private  fun calculateValues(isSimulating: Boolean) {
        if (isSimulating) {
            // Synthetic ride: speed follows |100·sin(t/40)|, rpm is 60 times speed, and gas is
            // 200·sin(t/4) clipped to 0..100.
            setSpeedometerKmH(kotlin.math.abs(100 * Math.sin(mTripTimeSec / 40.0)))
            rpm = speedometerKmH * 60.0
            gas =kotlin.math. max(0.0, kotlin.math.min(200 * Math.sin(mTripTimeSec / 4.0), 100.0))
            externalTemperatureCelsius = 25.0

            consumptionLh = (((speedometerKmHFiltered / 300.0) + 0.3 + ((speedometerKmHFiltered * speedometerKmHFiltered) / 2000.0))) / 3 * SIMULATE_MULTIPLIER_CONSUMPTION
        }

        if (mUpdateDeltaTimeSec > 0) {
            acceleration = (speedometer - mSpeedometerPrev) / mUpdateDeltaTimeSec / 3.6 / 9.81
        }
        if (acceleration > 1.1) acceleration = 1.1
        if (acceleration < -1.1) acceleration = -1.1
        mSpeedometerPrev = speedometer

        setTripDistanceKm(tripDistanceKm + ((speedometerKmHFiltered * mUpdateDeltaTimeSec) / 3600.0))
        tripDistanceTotalAppKm = tripDistanceTotalAppStartKm + tripDistanceKm
        setAvgSpeedKmH(if (mTripTimeSec >= 1.0) this.tripDistanceKm / (this.mTripTimeSec / 3600.0) else 0.0)

        // These lines only set the alarm; nothing in this class sets isEngineAlarm back to false.
        // The warning lamp counts only while the second rpm filter is above 1500.
        if (engineAlarm == 1) isEngineAlarm = true
        if (urgentService == 1) isEngineAlarm = true
        if (warningLamp == 1&&rpmFiltered2>1500) isEngineAlarm = true

        if(rpmFiltered<=100) consumptionLh=0.0

        consumptionKml = speedometerKmHFiltered /kotlin.math.max(0.1, consumptionLh)
        if (consumptionKml > 60) consumptionKml = 60.0
        consumedLiters += consumptionLh * mUpdateDeltaTimeSec / 3600.0
        if (consumedLiters >= 0.0003) avgConsumptionKml = tripDistanceKm / consumedLiters
        else avgConsumptionKml = 0.0

        // An average of 20 km/L gives 1.6·20 + 0.05·400 = 52, which scales to 52 / 120 · 10 ≈ 4.3.
        // The 120 cap makes 10 the top score.
        tripEvaluation = kotlin.math.max(0.0, kotlin.math.min(120.0,
                                                    1.6 * avgConsumptionKml + 0.05 * (avgConsumptionKml * avgConsumptionKml)))
        tripEvaluation = tripEvaluation / 120.0 * 10.0

        // Slip between speedometer and front wheel speed, in percent
        slip=if(speedometer>4.0) kotlin.math.max(0.0,(speedometer*0.975-frontSpeed)/(speedometer*0.975)*100.0) else 0.0
    }

    override fun onLowLatencyDataRefresh() {
        super.onLowLatencyDataRefresh()
        gasFiltered = gasFiltered * (1.0 - K_GAS) + gas * K_GAS
        if (gasFiltered > 99.5) gasFiltered = 100.0

        speedometerKmHFiltered = speedometerKmHFiltered * (1.0 - K_SPEED) + speedometerKmH * K_SPEED
        rpmFiltered = rpmFiltered * (1.0 - K_RPM) + rpm * K_RPM
        // Blends the rpmFiltered value just updated with raw rpm at 0.9 and 0.1, so it sits
        // slightly closer to raw rpm.
        rpmFiltered2 = rpmFiltered * 0.9 + rpm * 0.09999999999999999
        consumptionKmlFiltered = consumptionKmlFiltered * (1.0 - K_FUEL) + consumptionKml * K_FUEL
        accelerationFiltered = accelerationFiltered * (1.0 - K_ACC) + acceleration * K_ACC
        slipFiltered = slipFiltered*(1.0-K_SLIP)+ slip*(K_SLIP)
    }


    interface OnCommandListener {
        enum class Command {
            UP, LEFT, DOWN, RIGHT,
            LONG_UP, LONG_LEFT, LONG_DOWN, LONG_RIGHT
        }

        fun onCommandReceived(command: OnCommandListener.Command?)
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

    var tractionControlLevel:Int=0
        private set
    var tractionControlCounter:Int=0
        private set // counts traction control level changes from 1 to 2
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

    /**
     * Front wheel speed from B7–B8. Above 4 km/h, slip compares it with 97.5% of the speedometer
     * and is floored at 0: 50 and 46.8 give (48.75 − 46.8) / 48.75 = 4%.
     */
    private var frontSpeed = 0.0

    private var mSpeedometerPrev:Double=0.0

    private var acceleration:Double=0.0
    var accelerationFiltered:Double=0.0
        private set

    private var coolantTemperature:Double=0.0
    var coolantTemperatureCelsius:Double=0.0
        private set

    private var slip:Double=0.0
    var slipFiltered:Double=0.0
        private set

    private var externalTemperature:Double=0.0
    var externalTemperatureCelsius:Double=0.0
        private set
    /**
     * Reads as 0 while the base class reports debounce. batteryErrorCount is driven from the raw
     * byte, not from this getter.
     */
    var batteryLevel:Double=0.0
        get() = if (!isInDebounceTime) field else 0.0
        private set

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
