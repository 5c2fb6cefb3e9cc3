package com.veltato.bike.ui.vehicle.statistics

import android.content.Intent
import android.os.Looper
import com.veltato.bike.data.DataManager
import com.veltato.bike.data.model.User
import com.veltato.bike.database.AppDatabase
import com.veltato.bike.database.entities.Activity
import com.veltato.bike.database.entities.Vehicle
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

const val SERIAL = "SN-1"
private const val HOUR = 3_600_000L

/** Room refuses the main thread, so rows are written from another one. */
fun onIo(block: () -> Unit) = thread { block() }.join()

/** Runs the main looper until [done] holds (Room answers LiveData from its own threads). */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done() || System.currentTimeMillis() > end) return
        Thread.sleep(10)
    }
}

/** Signs the rider in, stores a vehicle of [modelId] and associates it, as the vehicle screen does. */
fun associate(modelId: String, setup: Vehicle.() -> Unit = {}): Vehicle {
    DataManager.setCurrentUser(User("rider-1"))
    val vehicle = Vehicle(SERIAL, "rider-1").apply {
        this.modelId = modelId
        name = "Daily ride"
        setup()
    }
    onIo { AppDatabase.INSTANCE.vehicle().insert(vehicle) }
    DataManager.setAssociatedVehicle(vehicle)
    return vehicle
}

/** Stores a finished trip of [km] ridden in [hours], started [start] ms into the epoch. */
fun storeTrip(id: String, km: Double, hours: Double, start: Long, setup: Activity.() -> Unit = {}): Activity {
    val trip = Activity(id, SERIAL, "rider-1", Activity.Type.TRIP).apply {
        timestamp = start
        endTimestamp = start + (hours * HOUR).toLong()
        updateTimestamp = endTimestamp!!
        updatedValue = km
        setup()
    }
    store(trip)
    return trip
}

fun store(activity: Activity) = onIo { AppDatabase.INSTANCE.activity().insert(activity) }

/** Opens the statistics screen on [tab] as the home menu does, and lets its queries answer. */
fun openStatistics(tab: Int = StatisticsActivity.TAB_GRAPHS, until: (StatisticsActivity) -> Boolean = { true }): StatisticsActivity {
    val intent = Intent(RuntimeEnvironment.getApplication(), StatisticsActivity::class.java)
        .putExtra(StatisticsActivity.EXTRA_TAB, tab)
    val screen = Robolectric.buildActivity(StatisticsActivity::class.java, intent).setup().get()
    waitUntil { until(screen) }
    return screen
}
