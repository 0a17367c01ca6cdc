package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
 * A compressed data packet. Header byte 13 holds the channel (bits 0-2) and
 * the sample rate code (bits 3-7), bytes 14-16 the first sample X0 (24-bit
 * two's complement). Each bundle starts with a byte of four 2-bit codes,
 * highest pair first, one for each of the four 4-byte groups that follow:
 * 0 unused, 1 four 8-bit differences, 2 two 16-bit differences, 3 one
 * 32-bit difference. A bundle whose first byte is END_OF_DATA ends the
 * data. With d differences the packet holds the d samples X0 .. X(d-1);
 * the last difference leads to the first sample of the next packet.
 */
public class DataPacket extends NmxPacket
{
    public static final int END_OF_DATA = 9;

    /** sample rates by rate code; 0 marks a reserved code */
    private static final int[] SAMPLE_RATES = {
        0, 1, 2, 5, 10, 20, 40, 50, 80, 100, 125, 200, 250, 500, 1000,
        25, 120, 240, 480};

    private int[] samples;

    protected DataPacket(byte[] buf, int offset, int length, int oldestSequence)
        throws InvalidInputException
    {
        super(buf, offset, length, oldestSequence);
        if (length % BUNDLE_LENGTH != 0) {
            throw new InvalidInputException("data packet length " + length + " is not a number of bundles");
        }
        if (getSampleRate() == 0) {
            throw new InvalidInputException("data packet with reserved rate code " + getRateCode());
        }
        samples = decompress();
    }

    /**
     * @return the rate code of a sample rate, -1 if none has it.
     */
    public static int getRateCodeOf(int sampleRate)
    {
        for (int code = 1; code < SAMPLE_RATES.length; code++) {
            if (SAMPLE_RATES[code] == sampleRate) {
                return code;
            }
        }
        return -1;
    }

    private int[] decompress()
    {
        int numBundles = bytes.length / BUNDLE_LENGTH - 1;
        int[] diffs = new int[numBundles * 16];
        int count = 0;
        for (int b = 1; b <= numBundles; b++) {
            int offset = b * BUNDLE_LENGTH;
            int codes = bytes[offset] & 0xff;
            if (codes == END_OF_DATA) {
                break;
            }
            for (int group = 0; group < 4; group++) {
                int pos = offset + 1 + 4 * group;
                switch ((codes >> (6 - 2 * group)) & 3) {
                case 1:
                    for (int i = 0; i < 4; i++) {
                        diffs[count++] = bytes[pos + i];
                    }
                    break;
                case 2:
                    diffs[count++] = LittleEndian.readShort(bytes, pos);
                    diffs[count++] = LittleEndian.readShort(bytes, pos + 2);
                    break;
                case 3:
                    diffs[count++] = LittleEndian.readInt(bytes, pos);
                    break;
                default:
                    break;
                }
            }
        }
        int[] result = new int[count];
        if (count > 0) {
            result[0] = LittleEndian.readInt24(bytes, 14);
            for (int i = 1; i < count; i++) {
                result[i] = result[i - 1] + diffs[i - 1];
            }
        }
        return result;
    }

    public int getChannel()
    {
        return bytes[CHANNEL_OFFSET] & CHANNEL_MASK;
    }

    private int getRateCode()
    {
        return (bytes[CHANNEL_OFFSET] & 0xff) >> 3;
    }

    /**
     * @return samples per second, 0 for a reserved rate code.
     */
    public int getSampleRate()
    {
        int code = getRateCode();
        return code < SAMPLE_RATES.length ? SAMPLE_RATES[code] : 0;
    }

    /**
     * @return time of the first sample, seconds since 1970.
     */
    public double getStartTime()
    {
        return getPacketTime();
    }

    public int getNumSamples()
    {
        return samples.length;
    }

    public int[] getSamples()
    {
        return samples;
    }

    public String toString()
    {
        return super.toString() + " " + samples.length + " s @ " + getSampleRate() + " sps";
    }
}
