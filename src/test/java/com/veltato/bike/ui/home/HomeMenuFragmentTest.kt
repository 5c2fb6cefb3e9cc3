package com.veltato.bike.ui.home

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.veltato.bike.R
import com.veltato.bike.VeltatoApplication
import com.veltato.bike.data.featureflag.NavigatorLicenseFeatureFlag
import com.veltato.bike.data.model.NavigatorLicense
import com.veltato.bike.data.navigator.NavigatorLicenseRepository
import com.veltato.bike.data.vehicle.VehicleModel
import com.veltato.bike.ui.navigator.main.NavigatorLicenseViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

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
        associateVehicle(VehicleModel.ID_beverly_e5)

        assertEquals(ALL_ROWS - "Device management", launchHome().rowLabels())
    }

    @Test
    fun theFeatureFlagOffHidesTheNavigatorRow() {
        NavigatorLicenseFeatureFlag.instance.isEnabled = false

        assertEquals(NO_VEHICLE_ROWS - "Navigator subscription", launchHome().rowLabels())
    }

    @Test
    fun theBadgeShowsAnExpiringOrExpiredLicenseUnlessItIsActive() {
        assertEquals(View.GONE, navigatorBadgeFor(NavigatorLicense(isActive = true, isExpired = true)).visibility)
        mapOf(
            NavigatorLicense(isActive = true, isExpiredSoon = true) to R.drawable.navigator_expire_soon_badge,
            NavigatorLicense(isExpired = true) to R.drawable.navigator_expired_badge
        ).forEach { (license, drawable) ->
            val badge = navigatorBadgeFor(license)
            assertEquals(View.VISIBLE, badge.visibility)
            assertEquals(drawable, shadowOf(badge.drawable).createdFromResId)
        }
    }

    /** Starts the home menu with a licence server that answers [license]. */
    private fun navigatorBadgeFor(license: NavigatorLicense) =
        launchHome { it.licenseServerAnswers(license) }.row(NAVIGATOR_ROW).imgBadge

    /** Gives each menu fragment, before it asks, a ViewModel built on a server answering [license]. */
    private fun HomeActivity.licenseServerAnswers(license: NavigatorLicense) {
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                NavigatorLicenseViewModel(object : NavigatorLicenseRepository {
                    override suspend fun getLicense() = license
                }) as T
        }
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
                ViewModelProvider(f.viewModelStore, factory)[NavigatorLicenseViewModel::class.java]
            }
        }, false)
    }
}
