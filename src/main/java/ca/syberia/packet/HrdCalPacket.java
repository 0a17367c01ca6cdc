package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
 * Calibration or mass centring command for an HRD calibrator: a sine of the
 * given frequency and amplitude on the relays given, for a duration. After
 * the command header (key of the whole instrument):
 * <pre>
 * offset 9   byte    relay bits (one bit per calibrated channel)
 * offset 10  byte    enable bits
 * offset 11  float32 frequency (Hz)
 * offset 15  float32 amplitude
 * offset 19  int32   duration (seconds; 0 stops a calibration)
 * offset 23  byte    mass centre bits
 * offset 24  byte    calibration type (HRD volts, Trident volts or amps)
 * </pre>
 */
public class HrdCalPacket extends HrdCommandPacket
{
    public static final int COMMAND_TYPE = 3;
    public static final int LENGTH = HEADER_LENGTH + 16;
    private static final int RELAY_OFFSET = HEADER_LENGTH;
    private static final int ENABLE_OFFSET = HEADER_LENGTH + 1;
    private static final int FREQUENCY_OFFSET = HEADER_LENGTH + 2;
    private static final int AMPLITUDE_OFFSET = HEADER_LENGTH + 6;
    private static final int DURATION_OFFSET = HEADER_LENGTH + 10;
    private static final int MASS_CENTRE_OFFSET = HEADER_LENGTH + 14;
    private static final int CAL_TYPE_OFFSET = HEADER_LENGTH + 15;

    private int relayBits;
    private int enableBits;
    private float frequency;
    private float amplitude;
    private int duration;
    private int massCentre;
    private int calType;

    public HrdCalPacket(int time, int instrumentID, int relayBits, int enableBits,
                        float frequency, float amplitude, int duration, int massCentre, int calType)
    {
        super(time, ChannelKey.getKeyOf(WHOLE_INSTRUMENT, 0, instrumentID), COMMAND_TYPE);
        this.relayBits = relayBits;
        this.enableBits = enableBits;
        this.frequency = frequency;
        this.amplitude = amplitude;
        this.duration = duration;
        this.massCentre = massCentre;
        this.calType = calType;
    }

    public HrdCalPacket(byte[] buf, int offset, int length) throws InvalidInputException
    {
        super(buf, offset, length, COMMAND_TYPE, LENGTH);
        relayBits = buf[offset + RELAY_OFFSET] & 0xff;
        enableBits = buf[offset + ENABLE_OFFSET] & 0xff;
        frequency = LittleEndian.readFloat(buf, offset + FREQUENCY_OFFSET);
        amplitude = LittleEndian.readFloat(buf, offset + AMPLITUDE_OFFSET);
        duration = LittleEndian.readInt(buf, offset + DURATION_OFFSET);
        massCentre = buf[offset + MASS_CENTRE_OFFSET] & 0xff;
        calType = buf[offset + CAL_TYPE_OFFSET] & 0xff;
    }

    public int getDataLength()
    {
        return LENGTH;
    }

    public void writeTo(byte[] buf, int offset)
    {
        super.writeTo(buf, offset);
        buf[offset + RELAY_OFFSET] = (byte)relayBits;
        buf[offset + ENABLE_OFFSET] = (byte)enableBits;
        LittleEndian.writeFloat(buf, offset + FREQUENCY_OFFSET, frequency);
        LittleEndian.writeFloat(buf, offset + AMPLITUDE_OFFSET, amplitude);
        LittleEndian.writeInt(buf, offset + DURATION_OFFSET, duration);
        buf[offset + MASS_CENTRE_OFFSET] = (byte)massCentre;
        buf[offset + CAL_TYPE_OFFSET] = (byte)calType;
    }

    public int getDuration()
    {
        return duration;
    }

    public String toString()
    {
        return "HRD calibration " + super.toString() + " relays " + relayBits + " enable " + enableBits
            + " " + frequency + " Hz amplitude " + amplitude + " for " + duration + " s mass centre "
            + massCentre + " type " + calType;
    }
}
