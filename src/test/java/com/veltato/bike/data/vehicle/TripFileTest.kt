/*
 * Covers the trip files from both sides. It checks the header and row VehicleDataManager builds
 * for each model, the data and GPS CSV files loadTripDetail reads back, and the positions file
 * written while a session runs. All tests share one VehicleDataManager and write under trips in
 * the application's filesDir, with file names taken from the trip id. Database and session calls
 * go through io, which blocks on an IO thread.
 */
package com.veltato.bike.data.vehicle

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.veltato.bike.data.VehicleDataBeverly
import com.veltato.bike.data.VehicleDataBeverlyEuro5
import com.veltato.bike.data.VehicleDataMP3
import com.veltato.bike.data.VehicleDataMP3Navi
import com.veltato.bike.data.VehicleDataMP3_500_Euro5
import com.veltato.bike.data.VehicleDataMedley
import com.veltato.bike.data.VehicleDataMedleyEuro5
import com.veltato.bike.data.VehicleDataP197_PMP3
import com.veltato.bike.data.vehicle.trip.TripCoordinate
import com.veltato.bike.database.AppDatabase
import com.veltato.bike.database.entities.Activity
import com.veltato.bike.database.entities.Vehicle
import java.io.File
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The trip's data and position files, as written and read back for the trip screens. */
@RunWith(RobolectricTestRunner::class)
class TripFileTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val manager = VehicleDataManager()

    /**
     * Runs the block on Dispatchers.IO and waits for its result, so the test goes on only after
     * the call has finished.
     */
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    /**
     * Only the id varies between calls. It is also used as the model's name, and the other
     * arguments are fixed.
     */
    private fun model(id: String) = VehicleModel(id, "family", id, "300", "cc", false, null, null, null, "", false)

    @Test
    fun collectedRowIsReadBackForEveryModel() {
        // There is one data object per model id. Each pass replaces the manager's vehicleData and
        // vehicleModel, so the header and row follow the model under test.
        mapOf(
            VehicleModel.ID_medley_my_2019_125 to VehicleDataMedley(),
            VehicleModel.ID_medley_my_2019_125_e5 to VehicleDataMedleyEuro5(),
            VehicleModel.ID_beverly_e5 to VehicleDataBeverlyEuro5(),
            VehicleModel.ID_beverly_my_2020_350 to VehicleDataBeverly(),
            VehicleModel.ID_mp3_300_hpe_e5 to VehicleDataMP3(),
            VehicleModel.ID_mp3_500_e5 to VehicleDataMP3_500_Euro5(),
            VehicleModel.ID_MP3_NAVI to VehicleDataMP3Navi(manager),
            VehicleModel.ID_P197 to VehicleDataP197_PMP3()
        ).forEach { (id, data) ->
            data.tripDistanceKm = 1.234
            data.speedometerKmHFiltered = 42.5
            manager.vehicleData = data
            manager.vehicleModel = model(id)
            val header = manager.getCollectingDataHeader()
            val row = manager.collectData()
            val sample = manager.readData(row)
            // The id is passed as the assertion message, so a failure names the model whose row
            // does not round-trip.
            assertEquals(id, header.size, row.size)
            // The first cell of the row must be the sample timestamp, and distance and speed must
            // survive the text round-trip unchanged.
            assertEquals(id, row[0].toLong(), sample.timestamp)
            assertEquals(id, 1.234, sample.distance, 1e-9)
            assertEquals(id, 42.5, sample.speed, 1e-9)
        }
    }

    @Test
    fun tripDetailHasOnePositionPerSample() {
        // The detail's model must be the one stored on vehicle V2, so the vehicle row is inserted
        // with its model id.
        val vehicle = Vehicle("V2", "u").apply { modelId = VehicleModel.ID_beverly_my_2020_350 }
        io { AppDatabase.INSTANCE.vehicle().insert(vehicle) }
        // The trip id 1000_trip gives the file names 1000_trip.csv and 1000_trip_gps.csv written
        // below.
        val trip = Activity("1000_trip", "V2", "u", Activity.Type.TRIP)
        val dir = File(context.filesDir, "trips").apply { mkdirs() }
        // The header comes from a VehicleDataBeverly so the written columns are in the order that
        // model's rows use. Each row is the timestamp, the distance in km, then the remaining
        // columns.
        manager.vehicleData = VehicleDataBeverly()
        val header = manager.getCollectingDataHeader().joinToString(",")
        // Samples at 0, 1, 2 and 3 s, 10 m apart; fixes at 1 and 3 s.
        File(dir, "1000_trip.csv").writeText(header + "\n" + (0..3).joinToString("") { s ->
            "${1000 + s * 1000},${listOf("0", "0.01", "0.02", "0.03")[s]},36,3000,20,20,10,0,0,12.5,0,0,0,80,0\n"
        })
        // Each GPS line is timestamp, latitude, longitude and altitude. Their times, 2000 and 4000
        // ms, match samples 1 and 3.
        File(dir, "1000_trip_gps.csv").writeText("2000,45.0,9.0,100.0\n4000,45.2,9.4,120.0\n")

        val detail = io { manager.loadTripDetail(trip) }

        assertEquals(VehicleModel.ID_beverly_my_2020_350, detail.vehicleModel.modelId)
        assertEquals(listOf(0.0, 0.01, 0.02, 0.03), detail.dataSamplingList!!.map { it.distance })
        assertEquals(3000.0, detail.dataSamplingList!![2].rpm, 0.0)
        val positions = detail.interpolatedPositionSamplingList!!
        assertEquals(4, positions.size)
        // Before the first fix its position is kept; after the last one, the last.
        assertEquals(TripCoordinate(45.0, 9.0, 100.0), positions[0])
        // Sample 2 at 3000 ms lies halfway between the fixes at 2000 and 4000 ms, so each value is
        // the mean. Latitude is (45.0+45.2)/2 = 45.1, longitude is (9.0+9.4)/2 = 9.2, and altitude
        // is (100+120)/2 = 110.
        assertEquals(45.1, positions[2].latitude, 1e-9)
        assertEquals(9.2, positions[2].longitude, 1e-9)
        assertEquals(110.0, positions[2].altitude, 1e-9)
        assertEquals(TripCoordinate(45.2, 9.4, 120.0), positions[3])
    }

    @Test
    fun positionsAreRecordedWhileTheSessionRuns() {
        // The permission and the enabled GPS provider are set before startSession, where position
        // recording begins.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val vehicle = Vehicle("V3", "u")
        io { AppDatabase.INSTANCE.vehicle().insert(vehicle) }
        // The returned trip's id names the positions file read at the end.
        val trip = io { manager.startSession(vehicle, model(VehicleModel.ID_beverly_my_2020_350), null) }

        fun fix(lat: Double) {
            shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = lat; longitude = 9.0; altitude = 50.0; accuracy = 5f
                time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
            // Updates are asked for once a second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        fix(45.0)
        fix(45.1)
        io { manager.endSession() }
        // This fix comes after endSession, so it must not reach the file.
        fix(45.2)

        val lines = File(context.filesDir, "trips/${trip.id}_gps.csv").readLines()
        // substringAfter drops the leading timestamp, which depends on the clock, so only
        // latitude, longitude and altitude are compared.
        assertEquals(listOf("45.0,9.0,50.0", "45.1,9.0,50.0"), lines.map { it.substringAfter(',') })
    }
}
