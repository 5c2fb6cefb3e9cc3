package com.dralelix.cobolibrary

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/**
 * The scooter's dashboard behind its Cobo router, as Robolectric's Bluetooth hosts it: a bonded
 * device named [name] whose RFCOMM socket input is what the dashboard sends.
 */
class DashboardHost(name: String = "BT-ROUTER") {

    val app: Application = RuntimeEnvironment.getApplication()
    val adapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    private val socket: BluetoothSocket

    init {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(true)
        val device: BluetoothDevice = adapter.getRemoteDevice("00:11:22:33:44:55")
        shadowOf(device).setName(name)
        shadowOf(adapter).setBondedDevices(mutableSetOf(device))
        // Robolectric hands every RFCOMM connection this same socket
        socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID())
        // ... and every bindService the binder registered here
        val service = Robolectric.setupService(CoboBtClassicService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, CoboBtClassicService::class.java), service.onBind(null)
        )
    }

    fun send(bytes: ByteArray) = shadowOf(socket).inputStreamFeeder.run { write(bytes); flush() }

    /** The router is out of reach: a closed socket refuses to connect. */
    fun refuseConnections() = socket.close()

    /** The dashboard closes the link. */
    fun close() = shadowOf(socket).inputStreamFeeder.close()

    /** The next [count] bytes the app wrote to the socket. */
    fun received(count: Int): ByteArray = shadowOf(socket).outputStreamSink.readNBytes(count)

    /** Runs the main looper until [condition] holds; the link and the listeners work on their own threads. */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}

/** A DQ packet: "DQ", type, length, payload, checksum. */
fun dq(type: Int, payload: ByteArray): ByteArray {
    val body = byteArrayOf(0x44, 0x51, (type shr 8).toByte(), type.toByte(), payload.size.toByte()) + payload
    return body + body.sumOf { it.toInt() and 0xFF }.toByte()
}

fun dq(type: Int, vararg payload: Int) = dq(type, ByteArray(payload.size) { payload[it].toByte() })

/** The router's report of the unit behind it: a custom packet with "serial;modelId". */
fun unitPacket(serial: String, modelId: String) = dq(0x40, "$serial;$modelId".toByteArray())
