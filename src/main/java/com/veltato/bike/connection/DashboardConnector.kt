package com.veltato.bike.connection

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.dralelix.cobolibrary.CoboDiscoverer
import com.dralelix.cobolibrary.CoboHardwareModule
import com.dralelix.cobolibrary.interfaces.CoboDiscovererListener
import com.dralelix.cobolibrary.interfaces.CoboHardwareModuleListener
import com.dralelix.dquidpmp2.core.PMP2
import com.dralelix.sdk.core.DQError
import com.dralelix.sdk.core.DQUnit
import com.veltato.bike.connection.event.ConnectionEvent
import com.veltato.bike.data.DataManager
import com.veltato.bike.data.vehicle.IVehicleModel
import com.veltato.bike.data.vehicle.VehicleModel
import com.veltato.bike.database.entities.Vehicle
import org.greenrobot.eventbus.EventBus
import timber.log.Timber
import java.util.concurrent.Executors

/**
 * Connects the associated vehicle's dashboard through the Cobo router and feeds what it sends to
 * the vehicle data manager: one sample per data packet, one trip per connection.
 */
class DashboardConnector(private val context: Context) : CoboDiscovererListener, CoboHardwareModuleListener {

    private val discoverer = CoboDiscoverer(context, this)
    private val hardwareModule = CoboHardwareModule(context, this)

    private lateinit var vehicle: Vehicle
    private lateinit var model: VehicleModel
    // Set for PMP2 dashboards only: PMP3 packets carry the raw frame
    private var pmp2: PMP2? = null
    @Volatile
    private var connected = false

    fun connect(vehicle: Vehicle, model: VehicleModel) {
        this.vehicle = vehicle
        this.model = model
        discoverer.startDiscovering()
    }

    fun disconnect() {
        hardwareModule.disconnect(false)
    }

    fun isConnected(): Boolean = connected

    override fun onDiscoveryError(message: String) {
        Timber.w("Dashboard not reachable: %s", message)
    }

    override fun onDeviceDiscovered(device: BluetoothDevice) {
        hardwareModule.connectToDevice(device, DQUnit(vehicle.serial, model.modelId))
    }

    override fun onCoboHardwareModuleConnection() = session.execute {
        val isPmp2 = model.getDashboardModel() == IVehicleModel.DashboardModel.PMP2
        pmp2 = if (isPmp2) PMP2(context, model.getDBCRawResourceId(context)) else null
        DataManager.vehicleDataManager.startSession(vehicle, model, pmp2)
        connected = true
        EventBus.getDefault().post(if (isPmp2) ConnectionEvent.Pmp2.OnConnected() else ConnectionEvent.Pmp3.OnConnected())
    }

    // Both the module and the service report a disconnection, so only the first one counts.
    override fun onCoboHardwareModuleDisconnection() = session.execute {
        if (connected) {
            connected = false
            DataManager.vehicleDataManager.endSession()
            EventBus.getDefault().post(if (pmp2 != null) ConnectionEvent.Pmp2.OnDisconnected() else ConnectionEvent.Pmp3.OnDisconnected())
        }
    }

    override fun onCoboHardwareModuleError(error: DQError) {
        Timber.e("Dashboard connection error: %s", error.message)
    }

    @OptIn(ExperimentalUnsignedTypes::class)
    override fun onCoboHardwareModuleReceiveData(packet: ByteArray) = session.execute {
        // The unit report also arrives as a custom packet; it is no sample
        if (connected && readUnit(packet) == null) {
            val payload = payloadOf(packet)
            val pmp2 = pmp2
            if (pmp2 != null) {
                DataManager.vehicleDataManager.onProperties(pmp2.decode(payload))
            } else {
                DataManager.vehicleDataManager.onFrame(payload.toUByteArray())
            }
        }
    }

    companion object {
        private const val HEADER_SIZE = 5

        // The session's database work may not run on the main thread, where disconnections are
        // reported; one thread for all connectors also keeps connection, samples and
        // disconnection in order, so an ended connection's session ends before the next starts.
        private val session = Executors.newSingleThreadExecutor()

        /** The bytes between a DQ packet's header ("DQ", type, length) and its checksum. */
        private fun payloadOf(packet: ByteArray): ByteArray =
            packet.copyOfRange(HEADER_SIZE, HEADER_SIZE + (packet[4].toInt() and 0xFF))

        /**
         * The unit the dashboard reports: a custom packet (type 0x0030, sub-header 0x01 0x0A length)
         * whose text is "serial;modelId". Null for any other packet.
         */
        fun readUnit(packet: ByteArray): DQUnit? {
            if (packet[3].toInt() != 0x30 || packet[5].toInt() != 0x01 || packet[6].toInt() != 0x0A) return null
            val fields = String(packet, 8, packet[7].toInt() and 0xFF, Charsets.US_ASCII).split(';')
            return if (fields.size == 2) DQUnit(fields[0], fields[1]) else null
        }
    }
}
