/*
 * Launches HomeActivity through launchHome and checks the menu rows it builds and the screen each
 * row opens. Rows are found by the item ids from HomeScreen.kt. Their labels are compared with
 * lists that depend on whether a vehicle is associated.
 */
package com.veltato.bike.ui.home

import androidx.core.content.ContextCompat
import com.veltato.bike.R
import com.veltato.bike.connection.PairingActivity
import com.veltato.bike.data.DataManager
import com.veltato.bike.data.model.User
import com.veltato.bike.data.vehicle.VehicleModel
import com.veltato.bike.ui.vehicle.configuration.VehicleDetailActivity
import com.veltato.bike.ui.vehicle.livetracking.LiveTrackingActivity
import com.veltato.bike.ui.vehicle.statistics.StatisticsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @Test
    fun startShowsTheRowsOfARiderWithNoVehicle() {
        val home = launchHome()

        assertEquals(NO_VEHICLE_ROWS, home.rowLabels())
        assertNotNull(home.row(VEHICLE_ROW).menuItemLabel.compoundDrawables[0])
        assertEquals(
            ContextCompat.getColor(home, R.color.appColorAccent),
            home.row(LOGOUT_ROW).menuItemLabel.currentTextColor
        )
    }

    @Test
    fun eachRowOpensItsSection() {
        associateVehicle(VehicleModel.ID_medley_my_2019_125)
        val home = launchHome()
        val opened = mapOf(
            VEHICLE_ROW to VehicleDetailActivity::class.java,
            STATISTICS_ROW to StatisticsActivity::class.java,
            LIVE_TRACKING_ROW to LiveTrackingActivity::class.java,
            DEVICE_MANAGEMENT_ROW to PairingActivity::class.java
        )

        // nextStartedActivity takes the started intents off a queue one by one, so each click is
        // checked against the intent it started.
        opened.forEach { (rowId, screen) ->
            home.row(rowId).root.performClick()
            assertEquals(screen.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
        // The subscription is sold through billing, which is not part of the app.
        home.row(NAVIGATOR_ROW).root.performClick()
        // The loop has consumed the earlier intents, so null here means the navigator row started
        // nothing.
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun logoutForgetsTheRiderAndRebuildsTheMenu() {
        DataManager.setCurrentUser(User("rider-1"))
        associateVehicle(VehicleModel.ID_medley_my_2019_125)
        val home = launchHome()
        assertEquals(ALL_ROWS, home.rowLabels())

        home.row(LOGOUT_ROW).root.performClick()
        // The main looper is idled so work posted by the click has run before the checks.
        idleMain()

        assertNull(DataManager.currentUser)
        assertNull(DataManager.associatedVehicle)
        // The same activity now lists the no-vehicle rows, so the menu is rebuilt without a
        // relaunch.
        assertEquals(NO_VEHICLE_ROWS, home.rowLabels())
    }
}
