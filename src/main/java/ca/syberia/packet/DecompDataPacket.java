/*
 * Holds one block of decompressed samples and converts it to and from the big-endian message
 * layout: a 20-byte header, then four bytes per sample. The byte constructor checks the length
 * before reading and rejects a sample count that the message cannot hold. getDataLength and
 * writeTo both use the array's length, so the count written always matches the samples that
 * follow.
 */
package ca.syberia.packet;

import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.NmxDateFormat;

/**
 * Decompressed samples of one channel, as a Datastream message (type 4):
 * int32 key, double start time (seconds since 1970), int32 sample count,
 * int32 sample rate, then the int32 samples, all big-endian.
 */
public class DecompDataPacket implements Packable
{
    public static final int MSG_TYPE = 4;

    /**
     * 20 bytes = int32 key (4) + double start time (8) + int32 count (4) + int32 rate (4).
     */
    private static final int HEADER_LENGTH = 20;

    private static final NmxDateFormat timeFormat = new NmxDateFormat();

    private int key;
    private double startTime;
    private int sampleRate;
    private int[] samples;

    public DecompDataPacket(int key, double startTime, int sampleRate, int[] samples)
    {
        this.key = key;
        this.startTime = startTime;
        this.sampleRate = sampleRate;
        // The array is stored as given, not copied, so the caller and this packet share it.
        this.samples = samples;
    }

    public DecompDataPacket(byte[] buf, int offset, int length)
        throws InvalidInputException
    {
        // This also rejects a message that runs past the end of buf, which keeps the header and
        // sample reads inside the array.
        if (length < HEADER_LENGTH || offset + length > buf.length) {
            throw new InvalidInputException("decompressed data message too short: " + length + " bytes");
        }
        key = BigEndian.readInt(buf, offset);
        startTime = BigEndian.readDouble(buf, offset + 4);
        int count = BigEndian.readInt(buf, offset + 12);
        sampleRate = BigEndian.readInt(buf, offset + 16);
        // For example, a 30-byte message has room for (30 - 20) / 4 = 2 samples, so a count of 3
        // is rejected. Bytes beyond count * 4 are ignored.
        if (count < 0 || count > (length - HEADER_LENGTH) / 4) {
            throw new InvalidInputException("decompressed data message of " + length
                                            + " bytes cannot hold " + count + " samples");
        }
        samples = new int[count];
        for (int i = 0; i < count; i++) {
            samples[i] = BigEndian.readInt(buf, offset + HEADER_LENGTH + 4 * i);
        }
    }

    public int getKey()
    {
        return key;
    }

    /**
     * @return time of the first sample, seconds since 1970.
     */
    public double getStartTime()
    {
        return startTime;
    }

    public int getSampleRate()
    {
        return sampleRate;
    }

    public int getNumSamples()
    {
        return samples.length;
    }

    public int[] getSamples()
    {
        return samples;
    }

    public int getDataType()
    {
        return MSG_TYPE;
    }

    public int getDataLength()
    {
        // For example, 100 samples give 20 + 400 = 420 bytes.
        return HEADER_LENGTH + 4 * samples.length;
    }

    public void writeTo(byte[] buffer, int offset)
    {
        BigEndian.writeInt(buffer, offset, key);
        BigEndian.writeDouble(buffer, offset + 4, startTime);
        BigEndian.writeInt(buffer, offset + 12, samples.length);
        BigEndian.writeInt(buffer, offset + 16, sampleRate);
        for (int i = 0; i < samples.length; i++) {
            BigEndian.writeInt(buffer, offset + HEADER_LENGTH + 4 * i, samples[i]);
        }
    }

    public String toString()
    {
        return ChannelKey.getKeyStringOf(key) + " @ " + timeFormat.format(startTime) + " "
            + samples.length + " s @ " + sampleRate + " sps";
    }
}
