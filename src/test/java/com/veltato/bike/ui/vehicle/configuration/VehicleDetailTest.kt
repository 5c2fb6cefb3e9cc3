package com.veltato.bike.ui.vehicle.configuration

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import com.veltato.bike.R
import com.veltato.bike.data.DataManager
import com.veltato.bike.data.vehicle.VehicleModel
import com.veltato.bike.database.AppDatabase
import com.veltato.bike.database.entities.Vehicle
import com.veltato.bike.databinding.FragmentVehicleDetailBinding
import com.veltato.bike.ui.vehicle.statistics.SERIAL
import com.veltato.bike.ui.vehicle.statistics.StatisticsActivity
import com.veltato.bike.ui.vehicle.statistics.associate
import com.veltato.bike.ui.vehicle.statistics.onIo
import com.veltato.bike.ui.vehicle.statistics.storeTrip
import com.veltato.bike.ui.vehicle.statistics.waitUntil
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VehicleDetailTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = DataManager.logout()

    /** Opens the screen as the home menu does. */
    private fun open(vehicle: Vehicle?): VehicleDetailActivity =
        Robolectric.buildActivity(VehicleDetailActivity::class.java, VehicleDetailActivity.newIntent(app, vehicle))
            .setup().get()

    private val VehicleDetailActivity.form: FragmentVehicleDetailBinding
        get() = (supportFragmentManager.findFragmentById(R.id.vehicleDetailContainer) as VehicleDetailFragment).viewBinding

    private fun stored(serial: String): Vehicle? {
        var vehicle: Vehicle? = null
        onIo { vehicle = AppDatabase.INSTANCE.vehicle().getBySerial(serial) }
        return vehicle
    }

    /** Saves and waits until the database holds the vehicle as [done] expects it. */
    private fun VehicleDetailActivity.save(serial: () -> String?, done: (Vehicle) -> Boolean): Vehicle {
        form.vehicleDetailSaveButton.performClick()
        var vehicle: Vehicle? = null
        waitUntil { vehicle = serial()?.let { stored(it) }; vehicle?.let(done) == true }
        // The association follows the insert on the main thread.
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
        return vehicle!!
    }

    @Test
    fun newVehicleOfAModelIsStoredAssociatedAndShownOnReopening() {
        val model = DataManager.getVehicleModelById(VehicleModel.ID_medley_my_2019_125)!!
        val screen = Robolectric.buildActivity(VehicleDetailActivity::class.java, VehicleDetailActivity.newIntent(app, model))
            .setup().get()
        screen.form.vehicleDetailFieldName.textFieldValue.setText("City bike")
        screen.form.vehicleDetailFieldYear.textFieldValue.setText("2021")
        screen.form.vehicleDetailFieldTotalMileage.textFieldValue.setText("1200")

        val vehicle = screen.save({ DataManager.getAssociatedVehicleSerial() }) { true }

        assertEquals(VehicleModel.ID_medley_my_2019_125, vehicle.modelId)
        assertEquals(model.modelName, vehicle.model)
        assertEquals("2021", vehicle.modelYear)
        assertEquals(1200.0, vehicle.totalMileage!!, 0.0)
        val reopened = open(vehicle).form
        assertEquals("City bike", reopened.vehicleDetailFieldName.textFieldValue.text.toString())
        assertEquals("1200", reopened.vehicleDetailFieldTotalMileage.textFieldValue.text.toString())
    }

    @Test
    fun editKeepsAnEmptyMileageAndStoresThePickedPhoto() {
        val vehicle = associate(VehicleModel.ID_medley_my_2019_125) { totalMileage = 1500.0 }
        val screen = open(vehicle)
        screen.form.vehicleDetailFieldName.textFieldValue.setText("Renamed")
        screen.form.vehicleDetailFieldTotalMileage.textFieldValue.setText("")

        // The gallery answers with a picture of the vehicle.
        val picture = File(app.cacheDir, "picked.png")
        picture.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        screen.form.vehicleDetailPhotoUpdateButton.performClick()
        val gallery = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)
        shadowOf(screen).receiveResult(gallery.intent, RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        waitUntil { screen.form.vehicleDetailPhotoPlaceholder.visibility == View.GONE }

        val saved = screen.save({ SERIAL }) { it.name == "Renamed" }

        assertEquals(1500.0, saved.totalMileage!!, 0.0)
        assertEquals("Renamed", DataManager.getAssociatedVehicle()!!.name)
        assertEquals(picture.length(), DataManager.getVehiclePhotoFile(saved)!!.length())
        assertEquals(View.GONE, open(saved).form.vehicleDetailPhotoPlaceholder.visibility)
    }

    @Test
    fun deleteRemovesTheVehicleItsActivitiesAndClosesTheScreen() {
        val vehicle = associate(VehicleModel.ID_medley_my_2019_125)
        storeTrip("trip-1", 5.0, 0.2, 1_000_000)
        val screen = open(vehicle)

        screen.form.vehicleDetailDeleteButton.performClick()

        waitUntil { screen.isFinishing }
        assertTrue(screen.isFinishing)
        assertNull(stored(SERIAL))
        assertNull(DataManager.getAssociatedVehicle())
        var left = -1
        waitUntil { onIo { left = AppDatabase.INSTANCE.activity().getAllByVehicle(SERIAL).size }; left == 0 }
        assertEquals(0, left)
    }

    @Test
    fun mileageTypedInMilesIsStoredInKilometres() {
        val vehicle = associate(VehicleModel.ID_medley_my_2019_125) {
            isImperialDistance = true
            totalMileage = 1609.344
        }
        val screen = open(vehicle)
        assertEquals("1000", screen.form.vehicleDetailFieldTotalMileage.textFieldValue.text.toString())

        screen.form.vehicleDetailFieldTotalMileage.textFieldValue.setText("100")
        val saved = screen.save({ SERIAL }) { it.totalMileage != 1609.344 }

        assertEquals(160.9344, saved.totalMileage!!, 1e-6)
    }

    @Test
    fun nextServiceDistanceShowsAndGoesToTheMaintenanceTab() {
        // First service at 1000 km, then every 10000: at 12500 km the next is 8500 km away.
        val vehicle = associate(VehicleModel.ID_medley_my_2019_125) { totalMileage = 12500.0 }
        val screen = open(vehicle)

        assertEquals("8500 km", screen.form.vehicleDetailKmToNextService.text.toString())
        screen.form.vehicleDetailGoToService.performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(StatisticsActivity::class.java.name, next.component!!.className)
        assertEquals(StatisticsActivity.TAB_MAINTENANCE, next.getIntExtra(StatisticsActivity.EXTRA_TAB, -1))
    }

    @Test
    fun modelWithoutOdometerMileageHidesTheNextServiceDistance() {
        val vehicle = associate(VehicleModel.ID_beverly_my_2020_350) { totalMileage = 12500.0 }

        assertEquals(View.GONE, open(vehicle).form.vehicleDetailKmToNextService.visibility)
    }
}
