/*
 * Drives the vehicle detail screen under Robolectric with the taps a rider makes: the screen is
 * opened from the home menu's vehicle row, fields are typed, a date and a gallery photo are
 * picked, and save or delete is pressed. Each check then reads the Room database, the photo file
 * DataManager keeps, or a reopened form. Because Room answers on its own threads, every read is
 * polled with waitUntil. The helpers chain: open builds the screen from the intent the home screen
 * recorded, form reaches the fragment's binding, and save clicks and then polls stored or
 * lastSaved until the row matches.
 */
package com.veltato.bike.ui.vehicle.configuration

import android.Manifest
import android.app.Activity.RESULT_OK
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import com.dralelix.cobolibrary.DashboardHost
import com.veltato.bike.R
import com.veltato.bike.connection.event.ConnectionEvent
import com.veltato.bike.data.DataManager
import com.veltato.bike.data.model.User
import com.veltato.bike.data.vehicle.VehicleModel
import com.veltato.bike.database.AppDatabase
import com.veltato.bike.database.entities.Vehicle
import com.veltato.bike.databinding.FragmentVehicleDetailBinding
import com.veltato.bike.ui.home.VEHICLE_ROW
import com.veltato.bike.ui.home.launchHome
import com.veltato.bike.ui.home.row
import com.veltato.bike.ui.vehicle.statistics.SERIAL
import com.veltato.bike.ui.vehicle.statistics.StatisticsActivity
import com.veltato.bike.ui.vehicle.statistics.associate
import com.veltato.bike.ui.vehicle.statistics.onIo
import com.veltato.bike.ui.vehicle.statistics.storeTrip
import com.veltato.bike.ui.vehicle.statistics.waitUntil
import java.io.File
import java.util.Calendar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class VehicleDetailTest {

    /**
     * The application context, also used for the picked picture's cache file and for granting the
     * gallery permission.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Every test signs rider-1 in, through setCurrentUser or associate, so logout runs after each
     * test before the next one starts.
     */
    @After
    fun tearDown() = DataManager.logout()

    /** Opens the screen as the rider does: the home menu's vehicle row. */
    private fun open(): VehicleDetailActivity {
        val home = launchHome()
        // The click only records an intent on the home activity's shadow. No detail screen exists
        // until buildActivity below.
        home.row(VEHICLE_ROW).root.performClick()
        // The app records every started activity alike, the gallery's too, so only this screen's counts.
        var intent: Intent? = null
        waitUntil {
            // generateSequence pops recorded intents until the shadow returns null, and
            // firstOrNull keeps the first one aimed at the detail screen. Intents recorded before
            // it are dropped.
            intent = generateSequence { shadowOf(home).nextStartedActivity }
                .firstOrNull { it.component?.className == VehicleDetailActivity::class.java.name }
            intent != null
        }
        // setup takes the activity through create, start and resume, so the form is laid out when
        // it is returned.
        return Robolectric.buildActivity(VehicleDetailActivity::class.java, intent).setup().get()
    }

    private val VehicleDetailActivity.form: FragmentVehicleDetailBinding
        get() = (supportFragmentManager.findFragmentById(R.id.vehicleDetailContainer) as VehicleDetailFragment).viewBinding

    private fun stored(serial: String): Vehicle? {
        var vehicle: Vehicle? = null
        // onIo joins its thread, so vehicle is set before the return. Null means no row has that
        // serial.
        onIo { vehicle = AppDatabase.INSTANCE.vehicle().getBySerial(serial) }
        return vehicle
    }

    /** Saves and waits until the database holds the vehicle as [done] expects it. */
    private fun VehicleDetailActivity.save(serial: () -> String?, done: (Vehicle) -> Boolean): Vehicle {
        form.vehicleDetailSaveButton.performClick()
        var vehicle: Vehicle? = null
        // serial is called again on each poll because a new vehicle's serial is only known once
        // lastSaved finds its row. The loop ends when done accepts the stored row, or after
        // waitUntil's five seconds.
        waitUntil { vehicle = serial()?.let { stored(it) }; vehicle?.let(done) == true }
        // The association follows the insert on the main thread.
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
        // If the wait ran out without a match, vehicle is still null here and !! throws, which
        // fails the test.
        return vehicle!!
    }

    private fun lastSaved(): Vehicle? {
        var vehicle: Vehicle? = null
        // Queried for rider-1, the only user this class signs in.
        onIo { vehicle = AppDatabase.INSTANCE.vehicle().getLastSaved("rider-1") }
        return vehicle
    }

    private fun vehicleCount(): Int {
        // The value stays -1 only if the query never ran, so it cannot pass a count check by
        // accident.
        var count = -1
        onIo { AppDatabase.INSTANCE.query("SELECT COUNT(*) FROM Vehicle", null).use { it.moveToFirst(); count = it.getInt(0) } }
        return count
    }

    /** The gallery answers with a 40x30 picture of the vehicle. */
    private fun VehicleDetailActivity.pickPhoto(): File {
        val picture = File(app.cacheDir, "picked.png")
        // A real PNG is written so the screen gets a decodable picture. Its byte length is later
        // compared with the copy DataManager keeps.
        picture.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The permission is granted before the click because the next line expects a gallery pick
        // to have been started.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        form.vehicleDetailPhotoUpdateButton.performClick()
        val gallery = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)
        // The answer is delivered with RESULT_OK to the pick request just recorded, carrying the
        // picture's file Uri as its data.
        shadowOf(this).receiveResult(gallery.intent, RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // The placeholder hides once the picked picture is shown, which marks the result as
        // handled.
        waitUntil { form.vehicleDetailPhotoPlaceholder.visibility == View.GONE }
        return picture
    }

    @Test
    fun aVehicleTypedByHandIsShownUpdatedAndDeletedFromTheVehicleRow() {
        // No vehicle is associated, so the form starts empty and the serial stays unknown until
        // the row is saved.
        DataManager.setCurrentUser(User("rider-1"))
        val screen = open()
        with(screen.form) {
            vehicleDetailFieldName.textFieldValue.setText("Zephyr")
            vehicleDetailFieldModel.textFieldValue.setText("Medley 125")
            vehicleDetailFieldEngine.textFieldValue.setText("125")
            vehicleDetailFieldYear.textFieldValue.setText("2021")
            vehicleDetailFieldVin.textFieldValue.setText("ZAPM81100000123")
            vehicleDetailFieldTotalMileage.textFieldValue.setText("1200")
            // Tapping the date field opens the date picker that the next line reads as the latest
            // dialog.
            vehicleDetailFieldLastServiceCheckDate.textFieldValue.performClick()
        }
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(2024, Calendar.MARCH, 15)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val picture = screen.pickPhoto()
        // No serial is typed, so save finds the row through lastSaved, and done accepts the first
        // row it sees.
        val vehicle = screen.save({ lastSaved()?.serial }) { true }

        // With no known model it is stored but not associated
        assertNull(vehicle.modelId)
        assertNull(DataManager.getAssociatedVehicle())
        val reopened = open()
        with(reopened.form) {
            // The picked day comes back formatted as day/month/year, alongside the typed values
            // unchanged.
            assertEquals(
                listOf("Zephyr", "Medley 125", "125", "2021", "ZAPM81100000123", "1200", "15/03/2024"),
                listOf(vehicleDetailFieldName, vehicleDetailFieldModel, vehicleDetailFieldEngine, vehicleDetailFieldYear,
                    vehicleDetailFieldVin, vehicleDetailFieldTotalMileage, vehicleDetailFieldLastServiceCheckDate)
                    .map { it.textFieldValue.text.toString() }
            )
            assertEquals(View.GONE, vehicleDetailPhotoPlaceholder.visibility)
            vehicleDetailFieldName.textFieldValue.setText("Zephyr II")
        }
        // Equal lengths show the picked picture was copied into the vehicle's photo file.
        assertEquals(picture.length(), DataManager.getVehiclePhotoFile(vehicle)!!.length())

        // save polls until the stored name changes. A count of one then shows the row was updated,
        // not duplicated.
        reopened.save({ vehicle.serial }) { it.name == "Zephyr II" }
        assertEquals(1, vehicleCount())

        val last = open()
        last.form.vehicleDetailDeleteButton.performClick()
        // The screen closes first and the row may still exist, so the count is polled separately
        // afterwards.
        waitUntil { last.isFinishing }
        waitUntil { vehicleCount() == 0 }
        assertEquals(0, vehicleCount())
    }

    @Test
    fun editKeepsAnEmptyMileageAndStoresThePickedPhoto() {
        // A vehicle of a known model is stored with 1500 km. Its mileage field is then cleared
        // before saving.
        associate(VehicleModel.ID_medley_my_2019_125) { totalMileage = 1500.0 }
        val screen = open()
        screen.form.vehicleDetailFieldName.textFieldValue.setText("Renamed")
        screen.form.vehicleDetailFieldTotalMileage.textFieldValue.setText("")

        val picture = screen.pickPhoto()

        val saved = screen.save({ SERIAL }) { it.name == "Renamed" }

        // An empty mileage field leaves the stored 1500 km untouched rather than overwriting it.
        assertEquals(1500.0, saved.totalMileage!!, 0.0)
        // The associated vehicle held by DataManager is renamed too, not only the database row.
        assertEquals("Renamed", DataManager.getAssociatedVehicle()!!.name)
        assertEquals(picture.length(), DataManager.getVehiclePhotoFile(saved)!!.length())
        // A fresh screen loads the stored photo, so the placeholder stays hidden.
        assertEquals(View.GONE, open().form.vehicleDetailPhotoPlaceholder.visibility)
    }

    @Test
    fun deletingTheConnectedVehicleEndsTheConnectionAndRemovesItsActivities() {
        val host = DashboardHost()
        associate(VehicleModel.ID_medley_my_2019_125_e5)
        // One trip is stored for SERIAL so the delete has an activity to remove.
        storeTrip("trip-1", 5.0, 0.2, 1_000_000)
        val disconnections = mutableListOf<ConnectionEvent.Pmp3.OnDisconnected>()
        // While registered, the recorder collects every OnDisconnected event posted on the default
        // bus.
        val recorder = object {
            @Subscribe fun on(event: ConnectionEvent.Pmp3.OnDisconnected) { disconnections += event }
        }
        EventBus.getDefault().register(recorder)
        DataManager.connectDashboard(app)
        val connector = DataManager.getDashboardConnector()
        // The host's own waitUntil polls until the connector reports a connection, before the
        // screen opens.
        host.waitUntil { connector.isConnected() }
        val screen = open()

        screen.form.vehicleDetailDeleteButton.performClick()

        // Waits for both the closing screen and the disconnection event, in whichever order they
        // arrive.
        waitUntil { screen.isFinishing && disconnections.isNotEmpty() }
        // Unregistered before the checks so the recorder does not stay on the default bus for
        // later tests.
        EventBus.getDefault().unregister(recorder)
        assertTrue(screen.isFinishing)
        assertEquals(1, disconnections.size)
        assertFalse(connector.isConnected())
        assertNull(DataManager.vehicleDataManager.vehicleData)
        assertNull(stored(SERIAL))
        assertNull(DataManager.getAssociatedVehicle())
        var left = -1
        // Activities for SERIAL are removed on their own thread, so their count is polled until it
        // reaches zero.
        waitUntil { onIo { left = AppDatabase.INSTANCE.activity().getAllByVehicle(SERIAL).size }; left == 0 }
        assertEquals(0, left)
    }

    @Test
    fun mileageTypedInMilesIsStoredInKilometres() {
        associate(VehicleModel.ID_medley_my_2019_125) {
            isImperialDistance = true
            // 1609.344 km is exactly 1000 miles, which the field shows because imperial distance
            // is set.
            totalMileage = 1609.344
        }
        val screen = open()
        assertEquals("1000", screen.form.vehicleDetailFieldTotalMileage.textFieldValue.text.toString())

        screen.form.vehicleDetailFieldTotalMileage.textFieldValue.setText("100")
        // The name is unchanged, so the wait tracks the stored mileage moving away from its
        // original value.
        val saved = screen.save({ SERIAL }) { it.totalMileage != 1609.344 }

        // The 100 miles typed, times 1.609344, are stored as 160.9344 km.
        assertEquals(160.9344, saved.totalMileage!!, 1e-6)
    }

    @Test
    fun nextServiceDistanceShowsAndGoesToTheMaintenanceTab() {
        // First service at 1000 km, then every 10000: at 12500 km the next is 8500 km away.
        associate(VehicleModel.ID_medley_my_2019_125) { totalMileage = 12500.0 }
        val screen = open()

        assertEquals("8500 km", screen.form.vehicleDetailKmToNextService.text.toString())
        // The link starts statistics on the maintenance tab, which is read back from the started
        // intent's extra.
        screen.form.vehicleDetailGoToService.performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(StatisticsActivity::class.java.name, next.component!!.className)
        assertEquals(StatisticsActivity.TAB_MAINTENANCE, next.getIntExtra(StatisticsActivity.EXTRA_TAB, -1))
    }

    @Test
    fun anUnreadablePhotoGivesWayToTheModelPicture() {
        val vehicle = associate(VehicleModel.ID_medley_my_2019_125)
        DataManager.getVehiclePhotoPath(vehicle).apply { parentFile!!.mkdirs() }.writeText("not a picture")
        // As on a device, a file with no picture in it decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false)

        // Because the file decodes to nothing, the screen keeps the placeholder visible.
        assertEquals(View.VISIBLE, open().form.vehicleDetailPhotoPlaceholder.visibility)
    }

    @Test
    fun modelWithoutOdometerMileageHidesTheNextServiceDistance() {
        associate(VehicleModel.ID_beverly_my_2020_350) { totalMileage = 12500.0 }

        // Even with 12500 km stored, this model hides the next-service distance entirely.
        assertEquals(View.GONE, open().form.vehicleDetailKmToNextService.visibility)
    }
}
