/*
 * Exercises the activity DAO against an in-memory Room database that is built for each test
 * instance and closed after each test. The inserted rows differ in type, timestamp, serial and end
 * time, to check which rows each query returns and in what order.
 */
package com.veltato.bike.database

import android.os.Looper
import androidx.room.Room
import com.veltato.bike.database.entities.Activity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ActivityDaoTest {

    // Queries run on the calling thread, so LiveData values arrive once the main looper idles.
    private val database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
        .allowMainThreadQueries()
        .setQueryExecutor { it.run() }
        .setTransactionExecutor { it.run() }
        .build()
    private val dao = database.activity()

    @After
    fun tearDown() = database.close()

    private fun activity(id: String, type: Activity.Type, timestamp: Long, serial: String = SERIAL) =
        Activity(id, serial, "rider-1", type).apply { this.timestamp = timestamp }

    @Test
    fun tripsOfTheVehicleComeNewestFirst() {
        dao.insert(activity("old", Activity.Type.TRIP, 1_000))
        dao.insert(activity("fuel", Activity.Type.LOW_FUEL, 1_500))
        dao.insert(activity("new", Activity.Type.TRIP, 2_000))
        dao.insert(activity("other", Activity.Type.TRIP, 3_000, serial = "SN-2"))

        var trips: List<Activity>? = null
        // observeForever needs no lifecycle owner, and the value arrives once the main looper
        // idles.
        dao.getAllTripsLiveData(SERIAL).observeForever { trips = it }
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("new", "old"), trips!!.map { it.id })
    }

    @Test
    fun theTripStillOpenIsNotCounted() {
        // The newer trip has no endTimestamp, and it is the one that must be left out.
        dao.insert(activity("open", Activity.Type.TRIP, 2_000))
        dao.insert(activity("closed", Activity.Type.TRIP, 1_000).apply { endTimestamp = 1_500 })

        assertEquals(listOf("closed"), dao.getAllByVehicleNotLive(SERIAL).map { it.id })
    }

    private companion object {
        const val SERIAL = "SN-1"
    }
}
