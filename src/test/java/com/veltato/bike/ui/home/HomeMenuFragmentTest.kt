/*
 * Checks what removes menu rows: a vehicle model without device management, and the navigator
 * license feature flag turned off. A third test checks that the navigator row shows no badge. Each
 * expected list is one from HomeScreen.kt minus the hidden label.
 */
package com.veltato.bike.ui.home

import android.view.View
import com.veltato.bike.R
import com.veltato.bike.VeltatoApplication
import com.veltato.bike.data.featureflag.NavigatorLicenseFeatureFlag
import com.veltato.bike.data.vehicle.VehicleModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeMenuFragmentTest {

    @After
    fun tearDown() {
        // The flag outlives the test's application, so it goes back to the shipped setting.
        NavigatorLicenseFeatureFlag.instance.isEnabled =
            VeltatoApplication.instance.resources.getBoolean(R.bool.navigator_license_feature_enabled)
    }

    @Test
    fun aModelThatCannotManageDevicesHidesDeviceManagement() {
        // ID_beverly_e5 is associated, so every row except device management must appear.
        associateVehicle(VehicleModel.ID_beverly_e5)

        assertEquals(ALL_ROWS - "Device management", launchHome().rowLabels())
    }

    @Test
    fun theFeatureFlagOffHidesTheNavigatorRow() {
        NavigatorLicenseFeatureFlag.instance.isEnabled = false

        assertEquals(NO_VEHICLE_ROWS - "Navigator subscription", launchHome().rowLabels())
    }

    @Test
    fun theLicenceServerRefusesSoTheNavigatorRowShowsNoBadge() {
        // No user or vehicle is set, and the navigator row's badge must stay GONE.
        val navigator = launchHome().row(NAVIGATOR_ROW)

        assertEquals("Navigator subscription", navigator.menuItemLabel.text.toString())
        assertEquals(View.GONE, navigator.imgBadge.visibility)
    }
}
