/*
 * Checks the receive path for packets. A data packet built byte by byte is wrapped in a network
 * frame, validated, and decoded back to its samples and header. The wrapper refuses short or
 * altered frames. CompletionBuffer hands packets to a handler in sequence order, waits a while for
 * a gap, then passes over it and drops the late packet.
 */
import ca.syberia.packet.CompletionBuffer;
import ca.syberia.packet.DataPacket;
import ca.syberia.packet.InternetPacketWrapper;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.NmxPacketFactory;
import ca.syberia.packet.NmxPacketHandler;
import ca.syberia.packet.test.NmxPacketMaker;
import ca.syberia.util.LittleEndian;

import java.util.Arrays;
import java.util.Vector;

import junit.framework.TestCase;

public class PacketReceiveTest extends TestCase
{
    /**
     * One wrapper builds the frames and also reads their data type, offset and length.
     */
    private InternetPacketWrapper wrapper = new InternetPacketWrapper();

    public PacketReceiveTest(String name) {super(name);}

    /** A data packet written byte by byte as the format says. */
    private static byte[] storedDataPacket()
    {
        // Four 17-byte bundles, 68 bytes. The packet reports all 68 as storable although its data
        // ends at offset 34.
        byte[] p = new byte[17 * 4];
        p[0] = 1;                                       // compressed data
        LittleEndian.writeInt(p, 1, 1000000000);
        LittleEndian.writeShort(p, 5, (short)2500);     // 0.25 s
        LittleEndian.writeShort(p, 7, (short)0x4805);   // Trident 5
        LittleEndian.writeInt(p, 9, 42);
        p[13] = (byte)((9 << 3) | 2);                   // 100 sps, channel 2
        // The first sample, -5, is stored whole in 24 bits; the bundle after it holds differences,
        // sized by its control byte.
        LittleEndian.writeInt24(p, 14, -5);
        p[17] = (byte)0x6e;                             // 8, 16, 32, 16 bits
        // The differences 3, -4, 127 and -128 give the samples -2, -6, 121 and -7. Then 1000 gives
        // 993, -32768 gives -31775, 100000 gives 68225 and 7 gives 68232; the final -7 is not a
        // sample of this packet.
        p[18] = 3; p[19] = -4; p[20] = 127; p[21] = -128;
        LittleEndian.writeShort(p, 22, (short)1000);
        LittleEndian.writeShort(p, 24, (short)-32768);
        LittleEndian.writeInt(p, 26, 100000);
        LittleEndian.writeShort(p, 30, (short)7);
        LittleEndian.writeShort(p, 32, (short)-7);      // leads to the next packet
        p[34] = DataPacket.END_OF_DATA;
        Arrays.fill(p, 51, 68, (byte)0xff);              // after the end: ignored
        return p;
    }

    public void testDataPacketDecodesFromFrame() throws Exception
    {
        NmxPacket stored = NmxPacketFactory.makePacket(storedDataPacket());
        // The oldest sequence is set after parsing, so it must travel in the frame to come back as
        // 40.
        stored.setOldestSequence(40);
        byte[] frame = wrapper.makeWrappedPacket(stored);
        // At full length the frame is valid and reports data type 1 for this packet.
        assertTrue(wrapper.isValidPacket(frame, frame.length));
        assertEquals(1, wrapper.getDataType(frame));

        // Decoding reads from the frame itself at the wrapper's data offset.
        DataPacket packet = (DataPacket)NmxPacketFactory.makePacket(
            frame, wrapper.getDataOffset(), wrapper.getDataLength(frame));
        int[] expected = {-5, -2, -6, 121, -7, 993, -31775, 68225, 68232};
        assertTrue(Arrays.toString(packet.getSamples()), Arrays.equals(expected, packet.getSamples()));
        assertEquals(9, packet.getNumSamples());
        assertEquals(100, packet.getSampleRate());
        // The whole seconds at offset 1 plus 2500 ten-thousandths at offset 5 give 1000000000.25.
        assertEquals(1000000000.25, packet.getStartTime(), 1e-6);
        assertEquals(42, packet.getSequenceNumber());
        assertEquals(40, packet.getOldestSequence());
        // The key combines data type 1, channel 2 and instrument 0x4805 from the header.
        assertEquals(NmxPacket.getKeyOf(1, 2, 0x4805), packet.getKey());
        assertEquals(68, packet.getStorableLength());
    }

    public void testWrapperRefusesBadSignatureAndShortFrame()
    {
        byte[] frame = wrapper.makeWrappedPacket(NmxPacketMaker.makeNmxPacket(1234));
        assertTrue(wrapper.isValidPacket(frame, frame.length));
        // A frame one byte short, or one flipped bit at offset 3, must fail validation.
        assertFalse(wrapper.isValidPacket(frame, frame.length - 1));
        frame[3] ^= 1;
        assertFalse(wrapper.isValidPacket(frame, frame.length));
    }

    public void testCompletionBufferOrdersAndLetsGapPass() throws Exception
    {
        final Vector out = new Vector();
        NmxPacketHandler collector = new NmxPacketHandler() {
            // Records each sequence number in the order the buffer releases it.
            public void put(NmxPacket p) { out.addElement(Integer.valueOf(p.getSequenceNumber())); }
        };
        int key = NmxPacketMaker.makeNmxPacket(1234).getKey();
        // The buffer is bound to the key of id 1234, the same key the test packets carry. The 1100
        // ms sleep below is long enough for it to give up waiting for 4.
        CompletionBuffer buffer = new CompletionBuffer(key, 1, collector);
        int[] arrivals = {1, 3, 2, 5};
        for (int i = 0; i < arrivals.length; i++) {
            buffer.put(packet(arrivals[i]));
        }
        // After the arrivals 1, 3, 2, 5, a tick releases 1, 2 and 3 in order and holds 5 behind
        // the missing 4.
        buffer.tick();
        assertEquals("[1, 2, 3]", out.toString());
        Thread.sleep(1100);
        buffer.tick();
        assertEquals("[1, 2, 3, 5]", out.toString());
        // 4 comes after the buffer has moved past it and is dropped. 6 follows 5 directly and is
        // released without a tick.
        buffer.put(packet(4));  // too late
        buffer.put(packet(6));
        assertEquals("[1, 2, 3, 5, 6]", out.toString());
    }

    private static NmxPacket packet(int sequence)
    {
        // Each packet uses its sequence as both its time offset and its only sample.
        return NmxPacketMaker.makeDataPacket(1234, 0, 100, sequence, 1000000000.0 + sequence,
                                             new int[] {sequence}, 1);
    }
}
