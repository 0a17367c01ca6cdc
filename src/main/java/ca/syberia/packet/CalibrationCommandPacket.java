/*
 * Builds and parses a calibration command addressed to a whole instrument, using fixed-size fields
 * after the HrdCommandPacket header: five single bytes, six little-endian floats and a 32-byte
 * identifier. The field constructor stores the values. The byte constructor lets the superclass
 * read the header, then reads each field at its offset. writeTo has the superclass write the
 * header first and then puts each field at the same offsets. The offset constants are the only
 * link between reading and writing, so any layout change must keep them consistent with LENGTH.
 */
package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
 * Calibration command for an instrument with its own calibrator. The
 * identifier travels with the command; the instrument names it in the log
 * messages that report the calibration. After the command header (key of
 * the whole instrument):
 * <pre>
 * offset 9   byte    waveform (SWCalibrationCommandPacket.SINE_WAVE)
 * offset 10  byte    sensor
 * offset 11  byte    relay bits (one bit per calibrated channel)
 * offset 12  byte    enable bits
 * offset 13  byte    calibration units (0 current, 1 voltage)
 * offset 14  float32 amplitude
 * offset 18  float32 offset
 * offset 22  float32 delay before the signal starts (seconds)
 * offset 26  float32 settling time (seconds)
 * offset 30  float32 duration (seconds)
 * offset 34  float32 frequency (Hz)
 * offset 38  32 bytes identifier, padded with zero bytes
 * </pre>
 */
public class CalibrationCommandPacket extends HrdCommandPacket
{
    public static final int COMMAND_TYPE = 8;
    public static final int IDENTIFIER_LENGTH = 32;
    /**
     * The 29 is the five one-byte fields plus six 4-byte floats (5 + 24), so LENGTH is
     * HEADER_LENGTH + 61 bytes.
     */
    public static final int LENGTH = HEADER_LENGTH + 29 + IDENTIFIER_LENGTH;
    /**
     * These offsets count from the start of the packet, and each is added to the caller's offset,
     * so a packet can sit anywhere in a larger buffer.
     */
    private static final int WAVEFORM_OFFSET = HEADER_LENGTH;
    private static final int SENSOR_OFFSET = HEADER_LENGTH + 1;
    private static final int RELAY_OFFSET = HEADER_LENGTH + 2;
    private static final int ENABLE_OFFSET = HEADER_LENGTH + 3;
    private static final int UNITS_OFFSET = HEADER_LENGTH + 4;
    /**
     * The floats start right after the five single bytes and step by 4 (+5, +9, +13, +17, +21,
     * +25), so the identifier begins at +29, after the last float.
     */
    private static final int AMPLITUDE_OFFSET = HEADER_LENGTH + 5;
    private static final int SIGNAL_OFFSET_OFFSET = HEADER_LENGTH + 9;
    private static final int DELAY_OFFSET = HEADER_LENGTH + 13;
    private static final int SETTLING_OFFSET = HEADER_LENGTH + 17;
    private static final int DURATION_OFFSET = HEADER_LENGTH + 21;
    private static final int FREQUENCY_OFFSET = HEADER_LENGTH + 25;
    private static final int IDENTIFIER_OFFSET = HEADER_LENGTH + 29;

    private byte waveform;
    private byte sensor;
    private byte relayBits;
    private byte enableBits;
    private byte calUnits;
    private float amplitude;
    private float signalOffset;
    private float delay;
    private float settlingTime;
    private float duration;
    private float frequency;
    private String identifier;

    protected CalibrationCommandPacket(int time, int instrumentID, byte waveform, byte sensor,
                                       byte relayBits, byte enableBits, byte calUnits,
                                       float amplitude, float signalOffset, float delay, float settlingTime,
                                       float duration, float frequency, String identifier)
    {
        // The key uses channel 0 and the WHOLE_INSTRUMENT type, so the command addresses the
        // instrument as a whole; which channels are calibrated is carried in the relay bits.
        super(time, ChannelKey.getKeyOf(WHOLE_INSTRUMENT, 0, instrumentID), COMMAND_TYPE);
        this.waveform = waveform;
        this.sensor = sensor;
        this.relayBits = relayBits;
        this.enableBits = enableBits;
        this.calUnits = calUnits;
        this.amplitude = amplitude;
        this.signalOffset = signalOffset;
        this.delay = delay;
        this.settlingTime = settlingTime;
        this.duration = duration;
        this.frequency = frequency;
        this.identifier = identifier;
    }

    public CalibrationCommandPacket(byte[] buf, int offset, int length) throws InvalidInputException
    {
        // The superclass receives COMMAND_TYPE and LENGTH for the header. The reads below expect
        // LENGTH bytes from offset.
        super(buf, offset, length, COMMAND_TYPE, LENGTH);
        waveform = buf[offset + WAVEFORM_OFFSET];
        sensor = buf[offset + SENSOR_OFFSET];
        relayBits = buf[offset + RELAY_OFFSET];
        enableBits = buf[offset + ENABLE_OFFSET];
        calUnits = buf[offset + UNITS_OFFSET];
        // Unlike the big-endian Datastream messages, these floats are little-endian.
        amplitude = LittleEndian.readFloat(buf, offset + AMPLITUDE_OFFSET);
        signalOffset = LittleEndian.readFloat(buf, offset + SIGNAL_OFFSET_OFFSET);
        delay = LittleEndian.readFloat(buf, offset + DELAY_OFFSET);
        settlingTime = LittleEndian.readFloat(buf, offset + SETTLING_OFFSET);
        duration = LittleEndian.readFloat(buf, offset + DURATION_OFFSET);
        frequency = LittleEndian.readFloat(buf, offset + FREQUENCY_OFFSET);
        // The identifier always takes the full 32 bytes, whatever the length of the text.
        identifier = LittleEndian.readString(buf, offset + IDENTIFIER_OFFSET, IDENTIFIER_LENGTH);
    }

    public int getDataLength()
    {
        // Always LENGTH, because every field, including the identifier, has a fixed size.
        return LENGTH;
    }

    public void writeTo(byte[] buf, int offset)
    {
        // The header must be written first; the fields below fill only the bytes from
        // HEADER_LENGTH on, so the buffer needs LENGTH bytes from offset.
        super.writeTo(buf, offset);
        buf[offset + WAVEFORM_OFFSET] = waveform;
        buf[offset + SENSOR_OFFSET] = sensor;
        buf[offset + RELAY_OFFSET] = relayBits;
        buf[offset + ENABLE_OFFSET] = enableBits;
        buf[offset + UNITS_OFFSET] = calUnits;
        LittleEndian.writeFloat(buf, offset + AMPLITUDE_OFFSET, amplitude);
        LittleEndian.writeFloat(buf, offset + SIGNAL_OFFSET_OFFSET, signalOffset);
        LittleEndian.writeFloat(buf, offset + DELAY_OFFSET, delay);
        LittleEndian.writeFloat(buf, offset + SETTLING_OFFSET, settlingTime);
        LittleEndian.writeFloat(buf, offset + DURATION_OFFSET, duration);
        LittleEndian.writeFloat(buf, offset + FREQUENCY_OFFSET, frequency);
        LittleEndian.writeString(buf, offset + IDENTIFIER_OFFSET, identifier, IDENTIFIER_LENGTH);
    }

    public float getDuration()
    {
        return duration;
    }

    public String toString()
    {
        // The byte fields print as signed numbers, so relay or enable bits with the top bit set
        // show as negative values.
        return "Calibration " + identifier + " " + super.toString() + " waveform " + waveform
            + " sensor " + sensor + " relays " + relayBits + " enable " + enableBits + " units " + calUnits
            + " amplitude " + amplitude + " offset " + signalOffset + " delay " + delay + " settling "
            + settlingTime + " for " + duration + " s at " + frequency + " Hz";
    }
}
