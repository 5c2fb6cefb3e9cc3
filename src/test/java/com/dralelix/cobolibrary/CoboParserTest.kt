/*
 * Feeds byte chunks to CoboParser.appendData and records the frames it reports through
 * onPacketReceived, each a whole DQ frame with header and checksum. onCustomPacketReceived is
 * recorded but not checked here.
 */
package com.dralelix.cobolibrary

import com.dralelix.cobolibrary.interfaces.CoboParserListener
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoboParserTest {

    private val packets = mutableListOf<ByteArray>()
    private val customs = mutableListOf<ByteArray>()
    private val parser = CoboParser(object : CoboParserListener {
        override fun onPacketReceived(packet: ByteArray) { packets += packet }
        override fun onCustomPacketReceived(data: ByteArray) { customs += data }
    })

    @Test
    fun splitsAStreamIntoPackets() {
        val first = dq(0x20, 1, 2, 3)
        val second = dq(0x20, 4)

        parser.appendData(first + second)

        // Compared as lists because ByteArray equality is by reference.
        assertEquals(listOf(first.toList(), second.toList()), packets.map { it.toList() })
    }

    @Test
    fun keepsAPartialPacketForTheNextChunk() {
        val packet = dq(0x20, 9, 8, 7, 6)

        // Noise before the packet is skipped
        parser.appendData(byteArrayOf(0x13, 0x44) + packet.copyOfRange(0, 3))
        // Two noise bytes plus three bytes of the frame give nothing yet; the second chunk
        // completes it.
        assertTrue(packets.isEmpty())
        parser.appendData(packet.copyOfRange(3, packet.size))

        assertArrayEquals(packet, packets.single())
    }

    @Test
    fun dropsAPacketWithAWrongChecksum() {
        // Raising the last byte breaks the checksum, so only the frame after it comes through.
        val bad = dq(0x20, 1, 2).also { it[it.size - 1]++ }
        val good = dq(0x20, 3)

        parser.appendData(bad + good)

        assertArrayEquals(good, packets.single())
    }
}
