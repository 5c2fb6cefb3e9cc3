/*
 * Checks that an associated vehicle comes back after a restart. The vehicle row is written to the
 * database, the vehicle is marked as associated, and DataManager.init is run again on the
 * application. Status, serial and model must then be restored. DataManager is shared between
 * tests, so tearDown logs out after each one.
 */
package com.veltato.bike.data

import com.veltato.bike.data.model.AppStatus
import com.veltato.bike.database.AppDatabase
import com.veltato.bike.database.entities.Vehicle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class DataManagerTest {

    @After
    fun tearDown() = DataManager.logout()

    @Test
    fun theAssociatedVehicleIsRestoredOnTheNextStart() {
        // This check expects no vehicle at the start, which relies on the logout that tearDown
        // runs after the previous test.
        assertEquals(AppStatus.NO_VEHICLE, DataManager.getAppStatus())
        val vehicle = Vehicle("SN-1", "rider-1").apply { modelId = "p197" }
        // Room refuses the main thread.
        thread { AppDatabase.INSTANCE.vehicle().insert(vehicle) }.join()
        DataManager.setAssociatedVehicle(vehicle)

        DataManager.init(RuntimeEnvironment.getApplication())

        assertEquals(AppStatus.VEHICLE_ASSOCIATED, DataManager.getAppStatus())
        assertEquals("SN-1", DataManager.getAssociatedVehicle()?.serial)
        assertEquals("p197", DataManager.getAssociatedVehicleModel()?.modelId)
    }
}
