package ca.syberia.packet;

/**
 * Sine wave calibration command: a CalibrationCommandPacket whose waveform
 * is a sine of the given frequency.
 */
public class SWCalibrationCommandPacket extends CalibrationCommandPacket
{
    public static final byte SINE_WAVE = 1;

    public SWCalibrationCommandPacket(int time, int instrumentID, byte sensor, byte relayBits,
                                      byte enableBits, byte calUnits, float amplitude, float signalOffset,
                                      float delay, float settlingTime, float duration,
                                      String identifier, float frequency)
    {
        super(time, instrumentID, SINE_WAVE, sensor, relayBits, enableBits, calUnits,
              amplitude, signalOffset, delay, settlingTime, duration, frequency, identifier);
    }
}
