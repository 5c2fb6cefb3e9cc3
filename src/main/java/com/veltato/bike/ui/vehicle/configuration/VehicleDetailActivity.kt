package com.veltato.bike.ui.vehicle.configuration

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.veltato.bike.R
import com.veltato.bike.data.DataManager
import com.veltato.bike.database.AppDatabase
import com.veltato.bike.database.entities.Vehicle
import com.veltato.bike.ui.vehicle.statistics.StatisticsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Hosts VehicleDetailFragment and does what it asks: stores and deletes vehicles and opens the
 * service. The extra it is started with picks the fragment's mode.
 */
class VehicleDetailActivity : AppCompatActivity(), VehicleDetailFragment.Listener {

    companion object {
        private const val EXTRA_VEHICLE = "vehicle"

        /** Edits the vehicle, or creates a new one when it is null. */
        fun newIntent(context: Context, vehicle: Vehicle?): Intent =
            Intent(context, VehicleDetailActivity::class.java).putExtra(EXTRA_VEHICLE, vehicle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle_detail)
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            @Suppress("DEPRECATION")
            val vehicle = intent.getSerializableExtra(EXTRA_VEHICLE) as? Vehicle
            val fragment = vehicle?.let { VehicleDetailFragment.newInstance(it) } ?: VehicleDetailFragment.newInstance()
            supportFragmentManager.beginTransaction().add(R.id.vehicleDetailContainer, fragment).commit()
        }
    }

    /**
     * Inserting replaces the row with the same serial, so a new and an edited vehicle are stored
     * alike. A vehicle saved while none is associated becomes the associated one, and an edit of
     * the associated vehicle replaces the shared copy.
     */
    override fun onSaveVehicle(vehicle: Vehicle, vehiclePhotoUri: Uri?) {
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                vehiclePhotoUri?.let { copyPhoto(it, vehicle) }
                AppDatabase.INSTANCE.vehicle().insert(vehicle)
            }
            // The screens take the associated vehicle's model for granted, so one without a
            // known model is stored but not associated.
            val associatedSerial = DataManager.getAssociatedVehicleSerial()
            if (associatedSerial == vehicle.serial ||
                associatedSerial == null && DataManager.getVehicleModel(vehicle) != null
            ) {
                DataManager.setAssociatedVehicle(vehicle)
            }
        }
    }

    private fun copyPhoto(uri: Uri, vehicle: Vehicle) {
        val file = DataManager.getVehiclePhotoPath(vehicle)
        file.parentFile?.mkdirs()
        contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
    }

    /** Removes the vehicle, its photo and its activities, then closes the screen. */
    override fun onDeleteVehicle(vehicle: Vehicle) {
        // A vehicle that is gone records no more trips or alerts, so its connection ends first.
        if (DataManager.getAssociatedVehicleSerial() == vehicle.serial) {
            DataManager.disconnectDashboard()
        }
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                AppDatabase.INSTANCE.vehicle().delete(vehicle)
                DataManager.getVehiclePhotoFile(vehicle)?.delete()
                AppDatabase.INSTANCE.activity().getAllByVehicle(vehicle.serial)
                    .forEach { DataManager.vehicleDataManager.deleteTripDetail(it) }
            }
            if (DataManager.getAssociatedVehicleSerial() == vehicle.serial) {
                DataManager.setAssociatedVehicle(null)
            }
            finish()
        }
    }

    /** Service belongs to the associated vehicle, whose statistics open on the maintenance tab. */
    override fun onGoToVehicleService(vehicle: Vehicle?) {
        startActivity(
            Intent(this, StatisticsActivity::class.java)
                .putExtra(StatisticsActivity.EXTRA_TAB, StatisticsActivity.TAB_MAINTENANCE)
        )
    }

    /**
     * The picker starts from the fragment, which gets its own codes back; results that reach the
     * activity are handed on as well, and the picker ignores codes it did not send.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        supportFragmentManager.findFragmentById(R.id.vehicleDetailContainer)
            ?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        supportFragmentManager.findFragmentById(R.id.vehicleDetailContainer)
            ?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
