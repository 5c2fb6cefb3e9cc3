/*
 * Connects CoboHardwareModule to DashboardHost's socket and checks the DQ frames on both sides:
 * what the module writes, and what it hands its listener. A DQ frame wraps its payload in six
 * bytes, five before and a checksum after, and this sets every byte count read back.
 */
package com.dralelix.cobolibrary

import com.dralelix.cobolibrary.interfaces.CoboHardwareModuleListener
import com.dralelix.sdk.core.DQError
import com.dralelix.sdk.core.DQUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class CoboHardwareModuleTest {

    private val host = DashboardHost()
    /**
     * Synchronized because the listener is called from the link's own threads while the test
     * thread polls.
     */
    private val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val packets: MutableList<ByteArray> = Collections.synchronizedList(mutableListOf())
    private val module = CoboHardwareModule(host.app, object : CoboHardwareModuleListener {
        override fun onCoboHardwareModuleConnection() { events += "connected" }
        override fun onCoboHardwareModuleDisconnection() { events += "disconnected" }
        override fun onCoboHardwareModuleError(error: DQError) { events += error.message }
        override fun onCoboHardwareModuleReceiveData(packet: ByteArray) { packets += packet }
    })

    private fun connect(unit: DQUnit?) {
        val device = host.adapter.bondedDevices.single()
        assertTrue(module.connectToDevice(device, unit))
        // connectToDevice only starts the link; the connected event arrives later.
        host.waitUntil { "connected" in events }
    }

    @Test
    fun connectsSelectsTheUnitAndDeliversCustomPacketsAsSdkFrames() {
        // When a unit is given, the first write is a 0x40 frame holding its serial: 6 bytes plus
        // the 4 bytes of "SN42" makes 10.
        connect(DQUnit("SN42", "beverly_my_2020_350"))
        // The router is told which unit to talk to
        assertArrayEquals(dq(0x40, "SN42".toByteArray()), host.received(10))

        host.send(unitPacket("SN42", "beverly_my_2020_350"))
        host.waitUntil { packets.isNotEmpty() }

        val body = "SN42;beverly_my_2020_350".toByteArray()
        // The unit report reaches the listener re-framed as type 0x30, with its body prefixed by
        // 0x01, 0x0A and the body length.
        assertArrayEquals(dq(0x30, byteArrayOf(0x01, 0x0A, body.size.toByte()) + body), packets.single())
    }

    @Test
    fun sendDataWritesFramedPacketsInOrder() {
        connect(null)
        val data = ByteArray(300) { it.toByte() }

        assertTrue(module.sendData(data))
        assertTrue(module.sendData(byteArrayOf(0x01, 0x0A, 1, 0x77)))

        // A single length byte caps a payload at 255, so 300 bytes go out as 255 + 45, or 261 and
        // 51 bytes on the wire. The custom packet after them is sent as a 0x40 frame of its one
        // body byte.
        assertArrayEquals(dq(0x20, data.copyOfRange(0, 255)), host.received(261))
        assertArrayEquals(dq(0x20, data.copyOfRange(255, 300)), host.received(51))
        assertArrayEquals(dq(0x40, 0x77), host.received(7))
        // Shorter than its length byte says
        assertFalse(module.sendData(byteArrayOf(0x01, 0x0A, 5, 0x55)))
    }

    @Test
    fun aFailedConnectionIsAnError() {
        host.refuseConnections()
        val device = host.adapter.bondedDevices.single()

        module.connectToDevice(device, null)
        host.waitUntil { events.isNotEmpty() }

        assertEquals(listOf("Connection Failed"), events)
    }
}
