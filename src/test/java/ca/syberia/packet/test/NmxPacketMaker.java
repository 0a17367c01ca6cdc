package ca.syberia.packet.test;

import ca.syberia.packet.DataPacket;
import ca.syberia.packet.LogPacket;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.NmxPacketFactory;
import ca.syberia.packet.SohPacket;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
 * Builds NMX packets for tests, in the layouts the packet classes read.
 */
public class NmxPacketMaker
{
    private NmxPacketMaker() {}

    /**
     * @return a data packet of four samples from the instrument (channel 0,
     *         100 samples/s, sequence 1, time now).
     */
    public static NmxPacket makeNmxPacket(int instrumentId)
    {
        // Four samples give differences {1, 1, 1, 0}, one 8-bit group, so one bundle holds them
        // with no room for end-of-data.
        return makeDataPacket(instrumentId, 0, 100, 1, System.currentTimeMillis() / 1000.0,
                              new int[] {0, 1, 2, 3}, 1);
    }

    /**
     * @return a log packet from the instrument with the text and severity
     *         (Log's numbers), sequence 1, time now.
     */
    public static LogPacket makeLogPacket(int instrumentId, String text, int severity)
    {
        // Rounds up: 15 characters take (15 + 16) / 17 = 1 bundle.
        int bundles = (text.length() + NmxPacket.BUNDLE_LENGTH - 1) / NmxPacket.BUNDLE_LENGTH;
        byte[] packet = makeHeader(LogPacket.LOG_TYPE, instrumentId, 1,
                                   System.currentTimeMillis() / 1000.0, bundles);
        packet[LogPacket.SEVERITY_OFFSET] = (byte)severity;
        LittleEndian.writeString(packet, NmxPacket.HEADER_LENGTH, text, packet.length - NmxPacket.HEADER_LENGTH);
        return (LogPacket)make(packet);
    }

    /**
     * @param bundles the 17-byte bundles, in order (shorter arrays are
     *        padded with zero bytes).
     * @return an SOH packet holding the bundles.
     */
    public static SohPacket makeSohPacket(int instrumentId, int sequence, double time, byte[][] bundles)
    {
        byte[] packet = makeHeader(NmxPacket.SOH_TYPE, instrumentId, sequence, time, bundles.length);
        for (int i = 0; i < bundles.length; i++) {
            // Bundle i starts at (i + 1) * BUNDLE_LENGTH, which is right after the header only
            // while the header is one bundle long.
            System.arraycopy(bundles[i], 0, packet, (i + 1) * NmxPacket.BUNDLE_LENGTH, bundles[i].length);
        }
        return (SohPacket)make(packet);
    }

    /**
     * @param samples the samples the packet holds; the difference after the
     *        last one is 0.
     * @param bundles bundles in the packet: the compressed differences, an
     *        end-of-data bundle if there is room, then empty bundles.
     * @return the compressed data packet.
     */
    public static DataPacket makeDataPacket(int instrumentId, int channel, int sampleRate, int sequence,
                                            double startTime, int[] samples, int bundles)
    {
        byte[] packet = makeHeader(NmxPacket.DATA_TYPE, instrumentId, sequence, startTime, bundles);
        // The rate code sits above the low 3 bits and the channel in them; a channel of 8 or more
        // would spill into the rate code.
        packet[13] = (byte)((DataPacket.getRateCodeOf(sampleRate) << 3) | channel);
        // The first sample is stored whole in header bytes 14 to 16, so it must fit 24 signed
        // bits; the bundles carry only differences.
        LittleEndian.writeInt24(packet, 14, samples[0]);
        int[] diffs = new int[samples.length];
        // The last difference stays 0: samples {10, 1} give {-9, 0}.
        for (int i = 0; i + 1 < samples.length; i++) {
            diffs[i] = samples[i + 1] - samples[i];
        }
        int next = 0;
        int offset = NmxPacket.HEADER_LENGTH;
        while (next < diffs.length) {
            if (offset >= packet.length) {
                throw new IllegalArgumentException(samples.length + " samples do not fit in " + bundles + " bundles");
            }
            int codes = 0;
            for (int group = 0; group < 4; group++) {
                int pos = offset + 1 + 4 * group;
                int code = 0;
                // Widest packing first: four 8-bit differences, else two 16-bit, else one 32-bit;
                // a group with nothing left keeps code 0 and zero bytes.
                if (next + 4 <= diffs.length && fits(diffs, next, 4, 8)) {
                    for (int i = 0; i < 4; i++) {
                        packet[pos + i] = (byte)diffs[next++];
                    }
                    code = 1;
                }
                else if (next + 2 <= diffs.length && fits(diffs, next, 2, 16)) {
                    LittleEndian.writeShort(packet, pos, (short)diffs[next++]);
                    LittleEndian.writeShort(packet, pos + 2, (short)diffs[next++]);
                    code = 2;
                }
                else if (next < diffs.length) {
                    LittleEndian.writeInt(packet, pos, diffs[next++]);
                    code = 3;
                }
                // The first group takes the top two bits: codes 2, 0, 0, 0 give 0x80, as for {-9,
                // 0}.
                codes = (codes << 2) | code;
            }
            packet[offset] = (byte)codes;
            offset += NmxPacket.BUNDLE_LENGTH;
        }
        // End-of-data is written only when a bundle is left; any later bundles stay zero.
        if (offset < packet.length) {
            packet[offset] = (byte)DataPacket.END_OF_DATA;
        }
        return (DataPacket)make(packet);
    }

    private static boolean fits(int[] values, int from, int count, int bits)
    {
        // For 8 bits the range is -128 to 127.
        int limit = 1 << (bits - 1);
        for (int i = from; i < from + count; i++) {
            if (values[i] < -limit || values[i] >= limit) {
                return false;
            }
        }
        return true;
    }

    private static byte[] makeHeader(int type, int instrumentId, int sequence, double time, int bundles)
    {
        byte[] packet = new byte[NmxPacket.HEADER_LENGTH + bundles * NmxPacket.BUNDLE_LENGTH];
        long seconds = (long)Math.floor(time);
        packet[0] = (byte)type;
        LittleEndian.writeInt(packet, 1, (int)seconds);
        // The fraction is stored in units of 0.1 ms: 100.25 gives 100 and 2500.
        LittleEndian.writeShort(packet, 5, (short)Math.round((time - seconds) * 10000.0));
        // Only the low 16 bits of the id are kept.
        LittleEndian.writeShort(packet, 7, (short)instrumentId);
        LittleEndian.writeInt(packet, 9, sequence);
        return packet;
    }

    private static NmxPacket make(byte[] packet)
    {
        try {
            return NmxPacketFactory.makePacket(packet);
        }
        catch (InvalidInputException e) {
            // Rethrown unchecked, so callers need no throws clause.
            throw new IllegalArgumentException(e.getMessage());
        }
    }
}
