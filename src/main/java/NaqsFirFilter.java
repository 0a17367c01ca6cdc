import ca.syberia.acq.fir.FilterException;
import ca.syberia.packet.DataPacket;
import ca.syberia.packet.DecompDataHandler;
import ca.syberia.packet.DecompDataPacket;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.NmxPacketHandler;

import java.util.Arrays;

/**
 * One stage of a decimating FIR filter for a decompressed channel.
 * <p>
 * The first stage of a chain takes DataPackets (from a CompletionBuffer),
 * later stages take the DecompDataPackets of the stage before. Each stage
 * filters the samples, keeps every n-th result, and hands packets of the
 * configured length to the next handler. A break in the time series
 * restarts the filter, after sending the samples already filtered.
 */
public class NaqsFirFilter implements NmxPacketHandler, DecompDataHandler
{
    private int key;
    private DecompDataHandler next;
    private double[] coeffs;
    private int decimation;
    private int inputRate;
    private int outputRate;

    /** the last coeffs.length input samples, circular; pos is the oldest */
    private double[] history;
    private int pos = 0;

    /** input samples to skip until the next output sample */
    private int phase = 0;

    /** time of the next input sample expected, if started */
    private double nextTime = 0.0;
    private boolean started = false;

    /** output samples not sent yet */
    private int[] output;
    private int outCount = 0;
    private double outStart = 0.0;

    /**
     * Create a filter stage.
     *
     * @param channelKey    key of the channel filtered
     * @param nextHandler   receives the output packets
     * @param stageCoeffs   FIR coefficients
     * @param decimationFactor keep one of this many filtered samples
     * @param packetSeconds length of the output packets in seconds
     * @param sampleRate    input samples per second
     * @throws FilterException when the output rate is not a whole number of samples per second
     */
    public NaqsFirFilter(int channelKey, DecompDataHandler nextHandler,
                         double[] stageCoeffs, int decimationFactor,
                         int packetSeconds, int sampleRate)
        throws FilterException
    {
        if (decimationFactor < 1 || sampleRate % decimationFactor != 0
                || sampleRate / decimationFactor < 1)
        {
            throw new FilterException("cannot decimate " + sampleRate
                                      + " samples/sec by " + decimationFactor);
        }
        key = channelKey;
        next = nextHandler;
        coeffs = stageCoeffs;
        decimation = decimationFactor;
        inputRate = sampleRate;
        outputRate = sampleRate / decimationFactor;
        history = new double[coeffs.length];
        output = new int[outputRate * packetSeconds];
    }

    public void put(NmxPacket packet)
    {
        if (packet instanceof DataPacket)
        {
            DataPacket dp = (DataPacket)packet;
            filter(dp.getStartTime(), dp.getSamples(), dp.getNumSamples());
        }
    }

    public void put(DecompDataPacket packet)
    {
        filter(packet.getStartTime(), packet.getSamples(), packet.getNumSamples());
    }

    private void filter(double startTime, int[] samples, int count)
    {
        if (count == 0)
        {
            return;
        }
        double period = 1.0 / inputRate;
        if (!started || Math.abs(startTime - nextTime) > period / 2)
        {
            restart(samples[0]);
        }
        // a symmetric filter delays its output by half its length
        double delay = (coeffs.length - 1) / 2.0 * period;
        int n = history.length;
        for (int i = 0; i < count; i++)
        {
            history[pos] = samples[i];
            pos = (pos + 1) % n;
            if (phase == 0)
            {
                // coeffs[k] weighs the sample k steps before the newest
                double sum = 0.0;
                for (int k = 0; k < n; k++)
                {
                    sum += coeffs[k] * history[(pos + n - 1 - k) % n];
                }
                if (outCount == 0)
                {
                    outStart = startTime + i * period - delay;
                }
                output[outCount++] = (int)Math.round(sum);
                if (outCount == output.length)
                {
                    sendOutput();
                }
            }
            phase = (phase + 1) % decimation;
        }
        nextTime = startTime + count * period;
    }

    /**
     * Start filtering afresh, as if the signal had held its first value before.
     */
    private void restart(int firstSample)
    {
        if (outCount > 0)
        {
            sendOutput();
        }
        Arrays.fill(history, firstSample);
        phase = 0;
        started = true;
    }

    private void sendOutput()
    {
        int[] samples = new int[outCount];
        System.arraycopy(output, 0, samples, 0, outCount);
        next.put(new DecompDataPacket(key, outStart, outputRate, samples));
        outCount = 0;
    }
}
