/*
 * Shared helpers for the home screen tests. They launch HomeActivity, idle the main looper, read
 * the menu rows through their item binding and associate a vehicle. The file also holds the row
 * ids and the expected label lists. The lists are in menu order, so subtracting a label gives the
 * menu without that row.
 */
package com.veltato.bike.ui.home

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.veltato.bike.R
import com.veltato.bike.data.DataManager
import com.veltato.bike.database.entities.Vehicle
import com.veltato.bike.databinding.FragmentHomeMenuItemBinding
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts HomeActivity as the launcher does; [beforeStart] runs on the new activity first. */
fun launchHome(beforeStart: (HomeActivity) -> Unit = {}): HomeActivity {
    val controller: ActivityController<HomeActivity> = Robolectric.buildActivity(HomeActivity::class.java)
    // get() returns the instance before any lifecycle call, so beforeStart can change it before
    // onCreate.
    beforeStart(controller.get())
    controller.setup()
    // Work posted during setup runs here, before the rows are read.
    idleMain()
    return controller.get()
}

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** The texts of the rows the menu shows, top to bottom. */
fun HomeActivity.rowLabels(): List<String> =
    requireViewById<ViewGroup>(R.id.menuMainContainer).children
        .map { FragmentHomeMenuItemBinding.bind(it).menuItemLabel.text.toString() }.toList()

/** The row of the item with [itemId] in assets/home_menu.json. */
fun HomeActivity.row(itemId: Int) = FragmentHomeMenuItemBinding.bind(requireViewById<View>(itemId))

fun associateVehicle(modelId: String) {
    // The serial and rider are always SN-1 and rider-1, so only the model changes which rows
    // appear.
    DataManager.setAssociatedVehicle(Vehicle("SN-1", "rider-1").apply { this.modelId = modelId })
}

const val VEHICLE_ROW = 1
const val STATISTICS_ROW = 2
const val LIVE_TRACKING_ROW = 3
const val DEVICE_MANAGEMENT_ROW = 4
const val NAVIGATOR_ROW = 5
const val LOGOUT_ROW = 6

val NO_VEHICLE_ROWS = listOf("My vehicle", "Device management", "Navigator subscription", "Log out")
val ALL_ROWS = listOf(
    "My vehicle", "Statistics", "Live tracking", "Device management", "Navigator subscription", "Log out"
)
