/*
 * Checks the statistics screen's header figures for three models. Each test associates a vehicle
 * and stores trips, then opens the screen with openStatistics. It polls until the header's
 * value-and-unit pairs equal the expected list, and the expected figures are worked out from the
 * trips storeThreeTrips writes.
 */
package com.veltato.bike.ui.vehicle.statistics

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.veltato.bike.R
import com.veltato.bike.data.DataManager
import com.veltato.bike.data.vehicle.VehicleModel
import com.veltato.bike.databinding.ViewHomeVehicleInfoItemBinding
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StatisticsHeaderTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Each test signs in rider-1 through associate, so logout runs after every test.
     */
    @After
    fun tearDown() = DataManager.logout()

    /** Three trips of 6.5, 12 and 3 km at 25, 30 and 20 km/l, 65, 120 and 30 Wh. */
    private fun storeThreeTrips() {
        // Fuel used is distance over average: 6.5 / 25 = 0.26 l, 12 / 30 = 0.4 l and 3 / 20 = 0.15
        // l, 0.81 l in all. Energy totals 65 + 120 + 30 = 215 Wh.
        storeTrip("a", 6.5, 0.25, 1_000_000) { avgTripFuelConsumption = 25.0; tripEnergyCons = 65.0 }
        storeTrip("b", 12.0, 0.5, 2_000_000) { avgTripFuelConsumption = 30.0; tripEnergyCons = 120.0 }
        storeTrip("c", 3.0, 0.1, 3_000_000) { avgTripFuelConsumption = 20.0; tripEnergyCons = 30.0 }
    }

    /** Value and unit of each header figure, left to right. */
    private fun StatisticsActivity.figures() = requireViewById<LinearLayout>(R.id.infoContainer).children
        .map { ViewHomeVehicleInfoItemBinding.bind(it) }
        .map { it.value.text.toString() + " " + it.labelUnit.text }.toList()

    /** Both queries answer on their own, so the screen is read once the figures settle on [expected]. */
    private fun assertFigures(expected: List<String>): StatisticsActivity {
        // openStatistics polls until the figures equal expected or five seconds pass. The
        // assertion then reports the actual list if they never matched.
        val screen = openStatistics { it.figures() == expected }
        assertEquals(expected, screen.figures())
        return screen
    }

    @Test
    fun medleyHeaderShowsOdometerTripsDistanceAndAverageConsumption() {
        // The 1234.4 km odometer shows rounded as "1234 km".
        associate(VehicleModel.ID_medley_my_2019_125) { totalMileage = 1234.4 }
        storeThreeTrips()
        // A trip with no average yet used no fuel.
        storeTrip("d", 0.5, 0.01, 4_000_000)

        // 22 km over 0.26 + 0.4 + 0.15 litres.
        val screen = assertFigures(listOf("1234 km", "22.0 km", "27.2 km/l"))

        // The title shows the associated model's name and "Daily ride", the name associate gives
        // every vehicle.
        assertEquals(DataManager.getAssociatedVehicleModel()!!.modelName, screen.requireViewById<TextView>(R.id.vehicleModel).text)
        assertEquals("Daily ride", screen.requireViewById<TextView>(R.id.vehicleName).text)
    }

    @Test
    fun beverlyHeaderHasNoOdometerAndShowsTheConsumedFuel() {
        associate(VehicleModel.ID_beverly_my_2020_350) { totalMileage = 1234.4 }
        storeThreeTrips()

        // Without the fourth trip the distance is 21.5 km, and 21.5 / 0.81 gives 26.5 km/l. The
        // 0.81 l used shows as 0.8.
        assertFigures(listOf("21.5 km", "26.5 km/l", "0.8 " + context.getString(R.string.liters)))
    }

    @Test
    fun p197HeaderShowsTheEnergyPerKilometre() {
        associate(VehicleModel.ID_P197) { totalMileage = 500.0 }
        storeThreeTrips()

        // 215 Wh over 21.5 km gives 10.0 Wh/km.
        assertFigures(listOf("500 km", "21.5 km", "10.0 Wh/km"))
    }

    @Test
    fun anUnreadablePhotoGivesWayToTheModelPicture() {
        val vehicle = associate(VehicleModel.ID_P197)
        DataManager.getVehiclePhotoPath(vehicle).apply { parentFile!!.mkdirs() }.writeText("not a picture")
        // As on a device, a file with no picture in it decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false)

        // A non-null drawable shows the model picture took the place of the photo that failed to
        // decode.
        val screen = openStatistics { it.requireViewById<ImageView>(R.id.vehicleImage).drawable != null }

        assertNotNull(screen.requireViewById<ImageView>(R.id.vehicleImage).drawable)
    }
}
