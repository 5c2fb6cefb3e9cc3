/*
 * Drives the per-model vehicle data classes with property maps or raw byte frames and checks the
 * figures they derive. feed gives one sample, then 100 ms of main-looper time, so filters,
 * counters and the battery debounce advance sample by sample. Each data object starts from the
 * same settings map, and each test ends with stopRefresh so no refresh keeps running. The first
 * test also registers on the default event bus and checks that every low-latency event carries its
 * data object and that events stop after stopRefresh.
 */
package com.veltato.bike.data

import android.os.Looper
import com.dralelix.sdk.core.DQData
import com.dralelix.sdk.core.DQProperty
import com.veltato.bike.data.events.VehicleManagerEvent
import com.veltato.bike.data.vehicle.VehicleDataManager
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalUnsignedTypes::class)
@RunWith(RobolectricTestRunner::class)
class VehicleDataDecodingTest {

    /**
     * These are the settings each data object receives before its first sample: metric units,
     * Celsius and no app distance yet.
     */
    private val start = mapOf<String, Any>("isMetric" to true, "isCelsius" to true, "totalAppDistanceKm" to 0.0)
    private val events = ArrayList<VehicleManagerEvent.OnLowLatencyDataUpdated>()

    @Subscribe
    fun onData(event: VehicleManagerEvent.OnLowLatencyDataUpdated) {
        events.add(event)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
    }

    /**
     * Builds the map the data classes read, in which each name becomes a DQProperty holding one
     * DQData reading.
     */
    private fun props(vararg values: Pair<String, Double>) =
        values.associate { DQProperty(it.first) to listOf(DQData(it.second)) }

    // One sample per 100 ms, the refresh running in between.
    private fun feed(times: Int, sample: () -> Unit) = repeat(times) {
        sample()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    @Test
    fun mp3PropertiesGiveFiguresAndRefreshEvents() {
        EventBus.getDefault().register(this)
        val data = VehicleDataMP3().apply { this.data = start }
        // ASRINFO alternates 1.0, 2.0, 1.0 and so on. Over 50 samples, 25 of them are 2.0, each
        // following a 1.0, which is the 25 the counter must reach.
        var level = 1.0
        feed(50) {
            data.updateData(props("WHEEL_SPEED_REAR" to 36.0, "RPM" to 4000.0, "ANG_FAR" to 40.0,
                "FUEL_CONSUMPTION" to 2.0, "VBATC" to 12.6, "TH2OC" to 85.0, "ASRINFO" to level))
            level = if (level == 1.0) 2.0 else 1.0
        }
        assertEquals(25, data.tractionControlCounter)
        // The filtered values get a tolerance because the filters approach the fed value. Battery
        // and coolant are compared almost exactly, because they are taken as sent.
        assertEquals(4000.0, data.rpmFiltered, 1.0)
        assertEquals(40.0, data.gasFiltered, 0.5)
        assertEquals(12.6, data.batteryLevel, 1e-9)
        assertEquals(85.0, data.coolantTemperatureCelsius, 1e-9)
        // 49 m at 36 km/h, less while the filtered speed rises; the slow filter nears 18 km/l.
        assertEquals(0.0471, data.tripDistanceKm, 0.0005)
        assertEquals(17.0, data.consumptionKmlFiltered, 0.3)
        assertTrue(events.isNotEmpty() && events.all { it.vehicleData === data })
        // The event count is taken first. A further second of looper time must then add no events.
        data.stopRefresh()
        val count = events.size
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(count, events.size)
    }

    @Test
    fun batteryReadsZeroDuringDebounce() {
        val data = VehicleDataMP3().apply { this.data = start }
        // After 20 samples the battery still reads 0. After 35 samples in total it shows the fed
        // 12.4 V, so the debounce ends somewhere between those counts.
        feed(20) { data.updateData(props("VBATC" to 12.4)) }
        assertEquals(0.0, data.batteryLevel, 0.0)
        feed(15) { data.updateData(props("VBATC" to 12.4)) }
        assertEquals(12.4, data.batteryLevel, 1e-9)
        data.stopRefresh()
    }

    @Test
    fun beverlyFuelComesFromTheTable() {
        val data = VehicleDataBeverly().apply { this.data = start }
        // No FUEL_CONSUMPTION property is fed, only speed, RPM and throttle, so the average must
        // come from the class's own table.
        feed(80) { data.updateData(props("WHEEL_SPEED_REAR" to 50.0, "RPM" to 5000.0, "ANG_FAR" to 100.0)) }
        // 30.1 mm3 per injection at 5000 rpm is 8.0 km/l at 50 km/h; the lighter start lifts it.
        assertEquals(8.15, data.avgConsumptionKml, 0.05)
        data.stopRefresh()
    }

    @Test
    fun naviFrameGivesFiguresInMetricUnits() {
        val frame = UByteArray(21).apply {
            this[0] = 0x0Bu; this[1] = 0xB8u       // 3000 rpm
            this[9] = 0x13u; this[10] = 0x88u      // 50.00 km/h
            this[6] = 126u                         // 12.6 V
            this[17] = 0u; this[18] = 0x27u; this[19] = 0x10u // 10000
            this[20] = 3u                          // miles and Fahrenheit
        }
        // Byte 20 selects miles and Fahrenheit. The figures are still read back in metric units.
        val data = VehicleDataMP3Navi(VehicleDataManager()).apply { this.data = start }
        feed(40) { data.updateData(frame) }
        assertFalse(data.isMetricMeasure)
        assertFalse(data.isCelsiusTemp)
        // 10000 mi × 1.609344 gives 16093.44 km. The speed stays 50.0, as sent.
        assertEquals(16093.44, data.odometerKm, 0.01)
        assertEquals(50.0, data.speedometerKmH, 1e-9)
        assertEquals(3000.0, data.rpmFiltered, 1.0)
        assertEquals(12.6, data.batteryLevel, 1e-9)
        data.stopRefresh()
    }

    @Test
    fun p197FrameInMilesAndFahrenheitGivesMetricFiguresAndTheBatteryVoltage() {
        val frame = UByteArray(18).apply {
            this[4] = 160u                         // 48.0 V
            this[9] = 100u                         // 50 mph
            this[11] = 72u                         // 32 °F
            this[12] = 0u; this[13] = 0x27u; this[14] = 0x10u // 10000 mi
            this[17] = 3u                          // miles and Fahrenheit
        }
        val data = VehicleDataP197_PMP3().apply { this.data = start }
        feed(40) { data.updateData(frame) }
        assertEquals(16093.44, data.odometerKm, 0.01)
        // 50 mph × 1.609344 gives 80.47 km/h. 32 °F is 0 °C, which counts as a low outside
        // temperature.
        assertEquals(80.47, data.speedometerKmH, 0.01)
        assertEquals(0.0, data.externalTemperatureCelsius, 1e-9)
        assertTrue(data.isLowExternalTemp)
        assertEquals(48.0, data.batteryLevel, 1e-9)
        data.stopRefresh()
    }

    @Test
    fun odometerBytesGiveTheMileageHighByteFirst() {
        // Bytes 0x00, 0x27 and 0x10, read high byte first, make 0x2710, which is 10000. The second
        // data object gets the same value as two named properties, low 0x10 and high 0x27.
        val frame = UByteArray(16).apply { this[13] = 0u; this[14] = 0x27u; this[15] = 0x10u }
        val mp3 = VehicleDataMP3_500_Euro5().apply { this.data = start }
        // Only one frame is sent and no looper time passes, so the odometer must be set by
        // updateData itself, not by the refresh.
        mp3.updateData(frame)
        assertEquals(10000.0, mp3.odometerKm, 0.0)
        mp3.stopRefresh()

        val medley = VehicleDataMedley().apply { this.data = start }
        medley.updateData(props("total_ODOMETER_byte_low" to 0x10.toDouble(), "total_ODOMETER_byte_high" to 0x27.toDouble()))
        assertEquals(10000.0, medley.odometerKm, 0.0)
        medley.stopRefresh()
    }
}
