package com.veltato.bike.ui.home

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.onesignal.OneSignal
import com.veltato.bike.R
import com.veltato.bike.connection.PairingActivity
import com.veltato.bike.data.DataManager
import com.veltato.bike.data.entities.HomeMenuItem
import com.veltato.bike.data.entities.HomeMenuItem.AppSection
import com.veltato.bike.database.AppDatabase
import com.veltato.bike.ui.vehicle.configuration.VehicleDetailActivity
import com.veltato.bike.ui.vehicle.livetracking.LiveTrackingActivity
import com.veltato.bike.ui.vehicle.statistics.StatisticsActivity
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The launcher: hosts the home menu and opens the section the rider taps. */
@AndroidEntryPoint(AppCompatActivity::class)
class HomeActivity : Hilt_HomeActivity(), HomeMenuFragment.InteractionListener {

    private val permissionObserver = PostNotificationPermissionObserver(this)

    /** Every row the app ships; HomeMenuFragment filters them for the rider. */
    private val menuItems by lazy {
        assets.open(MENU_ASSET).reader().use {
            Gson().fromJson(it, Array<HomeMenuItem>::class.java).toList()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        OneSignal.Notifications.addPermissionObserver(permissionObserver)
        // The observer hears the rider's answer.
        if (!OneSignal.Notifications.permission) {
            lifecycleScope.launch { OneSignal.Notifications.requestPermission(false) }
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilt on each return, so a vehicle associated or removed elsewhere changes the rows.
        showMenu()
    }

    override fun onDestroy() {
        // The observer holds this activity, so it must not outlive it.
        OneSignal.Notifications.removePermissionObserver(permissionObserver)
        super.onDestroy()
    }

    private fun showMenu() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.homeMenuContainer, HomeMenuFragment.newInstance(menuItems))
            .commit()
    }

    override fun onMenuItemClick(menuItem: HomeMenuItem) {
        when (menuItem.appSection) {
            AppSection.VEHICLE -> openVehicle()
            AppSection.STATISTICS -> startActivity(Intent(this, StatisticsActivity::class.java))
            AppSection.LIVE_TRACKING -> startActivity(Intent(this, LiveTrackingActivity::class.java))
            AppSection.DEVICE_MANAGEMENT -> startActivity(Intent(this, PairingActivity::class.java))
            AppSection.LOGOUT -> {
                DataManager.logout()
                showMenu()
            }
            // The subscription is bought through the billing service, which this app does not
            // hold; the row only carries the licence badge.
            AppSection.NAVIGATOR_SUBSCRIPTION, null -> Unit
        }
    }

    /**
     * Opens the associated vehicle or, with none, the one saved last here, which may have no known
     * model; with neither the detail screen creates a new one.
     */
    private fun openVehicle() {
        lifecycleScope.launch {
            val vehicle = DataManager.associatedVehicle ?: withContext(Dispatchers.IO) {
                AppDatabase.INSTANCE.vehicle().getLastSaved(DataManager.currentUser?.id ?: "")
            }
            startActivity(VehicleDetailActivity.newIntent(this@HomeActivity, vehicle))
        }
    }

    /** Makes the stored rider this device's push contact; with no rider there is nobody to add. */
    fun createContact() {
        DataManager.currentUser?.let { OneSignal.login(it.id) }
    }

    companion object {
        private const val MENU_ASSET = "home_menu.json"
    }
}
