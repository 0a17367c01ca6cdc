package ca.syberia.packet;

import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

/**
 * A trigger of the STA/LTA detector. A detection is reported up to three
 * times with the same start time: phase 0 when the STA/LTA ratio rises
 * above the trigger level, phase 1 after the early report delay and phase 2
 * when the trigger ends. After the TriggerPacket fields:
 * <pre>
 * offset 32  int32   phase
 * offset 36  float32 LTA at the start of the trigger
 * offset 40  float32 LTA when reported
 * offset 44  float32 peak STA
 * offset 48  int32   largest peak-to-peak amplitude (counts)
 * offset 52  float32 start of that peak after the start time (seconds)
 * offset 56  float32 duration of that peak (seconds)
 * </pre>
 */
public class StaLtaTrigger extends TriggerPacket
{
    public static final int LENGTH = TriggerPacket.LENGTH + 28;
    private static final int PHASE_OFFSET = TriggerPacket.LENGTH;
    private static final int LTA_AT_START_OFFSET = TriggerPacket.LENGTH + 4;
    private static final int LTA_OFFSET = TriggerPacket.LENGTH + 8;
    private static final int PEAK_STA_OFFSET = TriggerPacket.LENGTH + 12;
    private static final int PEAK_TO_PEAK_OFFSET = TriggerPacket.LENGTH + 16;
    private static final int PEAK_START_OFFSET = TriggerPacket.LENGTH + 20;
    private static final int PEAK_DURATION_OFFSET = TriggerPacket.LENGTH + 24;

    private int phase;
    private float ltaAtStart;
    private float lta;
    private float peakSta;
    private int maxPeakToPeak;
    private float peakStart;
    private float peakDuration;

    public StaLtaTrigger(String stnID, int triggerID, double startTime, float duration,
                         float ltaAtStart, float lta, float peakSta, int maxPeakToPeak,
                         float peakStart, float peakDuration, int phase)
    {
        super(stnID, triggerID, startTime, duration);
        this.ltaAtStart = ltaAtStart;
        this.lta = lta;
        this.peakSta = peakSta;
        this.maxPeakToPeak = maxPeakToPeak;
        this.peakStart = peakStart;
        this.peakDuration = peakDuration;
        this.phase = phase;
    }

    public StaLtaTrigger(byte[] buf, int offset, int length) throws InvalidInputException
    {
        super(buf, offset, length);
        if (length < LENGTH || buf.length - offset < LENGTH)
            throw new InvalidInputException("STA/LTA trigger of " + length + " bytes, needs " + LENGTH);
        phase = BigEndian.readInt(buf, offset + PHASE_OFFSET);
        ltaAtStart = BigEndian.readFloat(buf, offset + LTA_AT_START_OFFSET);
        lta = BigEndian.readFloat(buf, offset + LTA_OFFSET);
        peakSta = BigEndian.readFloat(buf, offset + PEAK_STA_OFFSET);
        maxPeakToPeak = BigEndian.readInt(buf, offset + PEAK_TO_PEAK_OFFSET);
        peakStart = BigEndian.readFloat(buf, offset + PEAK_START_OFFSET);
        peakDuration = BigEndian.readFloat(buf, offset + PEAK_DURATION_OFFSET);
    }

    public int getDataLength()
    {
        return LENGTH;
    }

    public void writeTo(byte[] buf, int offset)
    {
        super.writeTo(buf, offset);
        BigEndian.writeInt(buf, offset + PHASE_OFFSET, phase);
        BigEndian.writeFloat(buf, offset + LTA_AT_START_OFFSET, ltaAtStart);
        BigEndian.writeFloat(buf, offset + LTA_OFFSET, lta);
        BigEndian.writeFloat(buf, offset + PEAK_STA_OFFSET, peakSta);
        BigEndian.writeInt(buf, offset + PEAK_TO_PEAK_OFFSET, maxPeakToPeak);
        BigEndian.writeFloat(buf, offset + PEAK_START_OFFSET, peakStart);
        BigEndian.writeFloat(buf, offset + PEAK_DURATION_OFFSET, peakDuration);
    }

    /**
     * @return 0 trigger on, 1 early report, 2 trigger off.
     */
    public int getPhase()
    {
        return phase;
    }

    /**
     * @return the peak STA over the LTA at the start of the trigger.
     */
    public double getPeakRatio()
    {
        return peakSta / ltaAtStart;
    }

    public String toString()
    {
        return super.toString() + " phase " + phase + " LTA " + ltaAtStart + "/" + lta
            + " peak STA " + peakSta + " peak-to-peak " + maxPeakToPeak + " at +" + peakStart
            + " for " + peakDuration;
    }
}
