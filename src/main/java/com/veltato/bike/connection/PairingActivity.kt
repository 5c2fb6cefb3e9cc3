package com.veltato.bike.connection

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import com.dralelix.cobolibrary.CoboDiscoverer
import com.dralelix.cobolibrary.CoboHardwareModule
import com.dralelix.cobolibrary.interfaces.CoboDiscovererListener
import com.dralelix.cobolibrary.interfaces.CoboHardwareModuleListener
import com.dralelix.sdk.core.DQError
import com.dralelix.sdk.core.DQUnit
import com.veltato.bike.R
import com.veltato.bike.data.DataManager
import com.veltato.bike.database.AppDatabase
import com.veltato.bike.database.entities.Vehicle
import com.veltato.bike.ui.vehicle.configuration.VehicleDetailActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Pairs the scooter's dashboard (home menu, device management): finds the paired BT-ROUTER,
 * connects, and the unit the dashboard reports becomes the associated vehicle, which the rider
 * then names. The dashboard session itself is started by DataManager.connectDashboard.
 */
class PairingActivity : AppCompatActivity(), CoboDiscovererListener, CoboHardwareModuleListener {

    private lateinit var statusView: TextView
    private lateinit var searchButton: Button

    private lateinit var discoverer: CoboDiscoverer
    private lateinit var hardwareModule: CoboHardwareModule

    private var deviceFound = false
    private var discoveryFailed = false
    // Set once the reported unit is handled, so later reports and the closing of the link are ignored
    private var unitHandled = false

    private val permissionRequest = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startPairing() else showStatus(getString(R.string.e_pairing_permission))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pairing)
        statusView = ActivityCompat.requireViewById(this, R.id.pairingStatus)
        searchButton = ActivityCompat.requireViewById(this, R.id.pairingSearch)

        discoverer = CoboDiscoverer(this, this)
        hardwareModule = CoboHardwareModule(this, this)

        searchButton.setOnClickListener {
            // Bonded devices can be listed and reached only with BLUETOOTH_CONNECT from Android 12 on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
            ) {
                permissionRequest.launch(Manifest.permission.BLUETOOTH_CONNECT)
            } else {
                startPairing()
            }
        }
    }

    private fun startPairing() {
        deviceFound = false
        discoveryFailed = false
        unitHandled = false
        searchButton.isEnabled = false
        statusView.setText(R.string.e_pairing_searching)

        discoverer.startDiscovering()
        // Discovery reports at once: neither a device nor an error means no BT-ROUTER is paired
        if (!deviceFound && !discoveryFailed) {
            showStatus(getString(R.string.e_pairing_no_router))
        }
    }

    /** Shows why pairing stopped and lets the rider search again. */
    private fun showStatus(text: String) {
        statusView.text = text
        searchButton.isEnabled = true
    }

    override fun onDiscoveryError(message: String) {
        discoveryFailed = true
        showStatus(getString(R.string.e_pairing_error, message))
    }

    override fun onDeviceDiscovered(device: BluetoothDevice) {
        if (deviceFound) return
        deviceFound = true
        statusView.setText(R.string.e_pairing_connecting)
        // No unit yet: the dashboard reports it once connected
        hardwareModule.connectToDevice(device, null)
    }

    override fun onCoboHardwareModuleConnection() {
        runOnUiThread { if (!unitHandled) statusView.setText(R.string.e_pairing_waiting_unit) }
    }

    override fun onCoboHardwareModuleDisconnection() {
        if (!unitHandled) showStatus(getString(R.string.e_pairing_disconnected))
    }

    override fun onCoboHardwareModuleError(error: DQError) {
        if (!unitHandled) showStatus(getString(R.string.e_pairing_error, error.message))
    }

    override fun onCoboHardwareModuleReceiveData(packet: ByteArray) {
        val unit = DashboardConnector.readUnit(packet) ?: return
        runOnUiThread { onUnitReported(unit) }
    }

    private fun onUnitReported(unit: DQUnit) {
        if (unitHandled) return
        unitHandled = true
        // The session is the connector's, on a link of its own
        hardwareModule.disconnect(true)

        val vehicleModel = DataManager.getVehicleModelById(unit.modelId)
        if (vehicleModel == null) {
            showStatus(getString(R.string.e_pairing_unknown_model, unit.modelId))
            return
        }

        val vehicle = Vehicle(unit.serial, DataManager.getCurrentUser()?.id ?: "").apply {
            modelId = vehicleModel.modelId
            model = vehicleModel.modelName
            engine = vehicleModel.engineSize
            isBTPaired = true
        }
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { AppDatabase.INSTANCE.vehicle().insert(vehicle) }
            DataManager.setAssociatedVehicle(vehicle)
            // Saving there updates this same vehicle, which keeps its serial and model
            startActivity(VehicleDetailActivity.newIntent(this@PairingActivity, vehicle))
            DataManager.connectDashboard(applicationContext)
            finish()
        }
    }
}
