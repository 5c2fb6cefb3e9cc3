/*
 * Runs whole sessions through VehicleDataManager as the connector would. startSession stores the
 * vehicle and opens a trip, onProperties or onFrame feed samples, and endSession closes the trip.
 * The tests then read the activities stored for SERIAL and the alert types received in onAlert,
 * which is registered on the default event bus between setUp and tearDown. Records are written
 * while sampling goes on, so feed pauses after each sample and waitUntil polls before the checks.
 */
package com.veltato.bike.data.vehicle

import android.os.Looper
import com.dralelix.sdk.core.DQData
import com.dralelix.sdk.core.DQProperty
import com.veltato.bike.data.events.AppNotificationEvent
import com.veltato.bike.data.notification.AppAlertManager.NotificationType
import com.veltato.bike.database.AppDatabase
import com.veltato.bike.database.entities.Activity
import com.veltato.bike.database.entities.Vehicle
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Trips, fuel and charge records through the session the connector drives. */
@OptIn(ExperimentalUnsignedTypes::class)
@RunWith(RobolectricTestRunner::class)
class TripRecordingTest {

    private val manager = VehicleDataManager()
    private val posted = ArrayList<NotificationType>()

    @Subscribe
    fun onAlert(event: AppNotificationEvent.Event) {
        // The list is locked here and on every read below, because alerts may arrive on a thread
        // other than the test's.
        synchronized(posted) { posted.add(event.type) }
    }

    @Before
    fun setUp() = EventBus.getDefault().register(this)

    @After
    fun tearDown() = EventBus.getDefault().unregister(this)

    // The database refuses the main thread, as the connector's calls do.
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * Inserts the vehicle, then opens the session with a model that carries only the given id. The
     * returned Activity is the trip.
     */
    private fun start(modelId: String, vehicle: Vehicle): Activity {
        io { AppDatabase.INSTANCE.vehicle().insert(vehicle) }
        val model = VehicleModel(modelId, "family", modelId, "300", "cc", false, null, null, null, "", false)
        return io { manager.startSession(vehicle, model, null) }
    }

    // One sample per 100 ms, as the dashboard sends them; each sample's database work ends first.
    private fun feed(times: Int, sample: () -> Unit) = repeat(times) {
        sample()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(15)
    }

    /**
     * Each sample holds the rear wheel speed and fuel_bars, the only properties these tests read.
     */
    private fun sample(speed: Double, fuel: Int) = manager.onProperties(
        mapOf(DQProperty("WHEEL_SPEED_REAR") to listOf(DQData(speed)), DQProperty("fuel_bars") to listOf(DQData(fuel.toDouble())))
    )

    /**
     * Reads every activity of SERIAL on an IO thread and keeps those of the given type.
     */
    private fun stored(type: Activity.Type) = io { AppDatabase.INSTANCE.activity().getAllByVehicle(SERIAL) }.filter { it.type == type }

    /**
     * Polls up to 100 times, 20 ms apart (about 2 s), then asserts once more so that a timeout
     * fails the test.
     */
    private fun waitUntil(check: () -> Boolean) {
        repeat(100) { if (check()) return; Thread.sleep(20) }
        assertTrue(check())
    }

    @Test
    fun tripIsStoredFrom20MetresAndClosedAtTheEnd() {
        val trip = start(VehicleModel.ID_medley_my_2019_125, Vehicle(SERIAL, "u"))
        // About 7 m while the filtered speed reaches 36 km/h.
        feed(10) { sample(36.0, 3) }
        assertTrue(stored(Activity.Type.TRIP).isEmpty())
        // At 36 km/h, which is 10 m/s, each 100 ms sample adds about 1 m. Twenty more samples
        // bring the trip to about 27 m, so the stored value in km must be at least 0.020.
        feed(20) { sample(36.0, 3) }
        waitUntil { stored(Activity.Type.TRIP).isNotEmpty() }
        assertTrue(stored(Activity.Type.TRIP).single().updatedValue >= 0.020)

        io { manager.endSession() }
        // After endSession the trip row must carry an end time.
        assertNotNull(stored(Activity.Type.TRIP).single { it.id == trip.id }.endTimestamp)
    }

    @Test
    fun lowFuelOnceAndOneRefillPerDataObject() {
        start(VehicleModel.ID_medley_my_2019_125, Vehicle(SERIAL, "u").apply { fuelLevel = 3 })
        // The first 40 samples are not checked.
        feed(41) { sample(0.0, 3) }
        // The fuel level runs 3, then 0 three times, then 5, 2 and 6. The three zeros must give a
        // single LOW_FUEL. The rise to 5 is the one refill, and the later rise from 2 to 6 adds
        // none.
        feed(3) { sample(0.0, 0) }
        feed(1) { sample(0.0, 5) }
        feed(1) { sample(0.0, 2) }
        feed(1) { sample(0.0, 6) }
        waitUntil { stored(Activity.Type.REFILLED).isNotEmpty() }

        assertEquals(1, stored(Activity.Type.LOW_FUEL).size)
        assertEquals(1, stored(Activity.Type.REFILLED).size)
        assertEquals(5, stored(Activity.Type.REFILLED).single().fuelLevel)
        assertEquals(listOf(NotificationType.LOW_FUEL), synchronized(posted) { posted.toList() })
    }

    @Test
    fun lowSocOnce() {
        // Every frame reports 4 %, against the stored 80.0, so 45 frames must still give exactly
        // one LOW_SOC record and one alert.
        start(VehicleModel.ID_P197, Vehicle(SERIAL, "u").apply { soc = 80.0 })
        // SOC byte 10 reads 4 %.
        val frame = UByteArray(18).apply { this[8] = 10u }
        feed(45) { manager.onFrame(frame) }
        waitUntil { stored(Activity.Type.LOW_SOC).isNotEmpty() }
        // This extra time lets a second record or alert appear, so the counts below would catch
        // it.
        Thread.sleep(100)

        assertEquals(4.0, stored(Activity.Type.LOW_SOC).single().soc, 1e-9)
        assertEquals(1, synchronized(posted) { posted.count { it == NotificationType.LOW_SOC } })
    }

    @Test
    fun serviceCheckPostedOnceWhenDue() {
        // 10950 km: the service at 11000 km is 50 km away. The Beverly keeps the stored mileage.
        start(VehicleModel.ID_beverly_my_2020_350, Vehicle(SERIAL, "u").apply { totalMileage = 10950.0 })
        // The service alert must arrive within these three samples, without the wait the fuel
        // check has.
        feed(3) { sample(0.0, 3) }
        waitUntil { synchronized(posted) { NotificationType.SERVICE_CHECK in posted } }
        // Three more samples, and the pause after them, must not post the alert again.
        feed(3) { sample(0.0, 3) }
        Thread.sleep(100)
        assertEquals(1, synchronized(posted) { posted.count { it == NotificationType.SERVICE_CHECK } })
    }

    companion object {
        private const val SERIAL = "V1"
    }
}
