package ca.syberia.acq.fir;

import java.util.Vector;

/**
 Computes decimating FIR filters that take a channel from its sample rate
 down to a lower one.

 The decimation is split into its prime factors, one stage per factor. Each
 stage is a windowed-sinc low-pass filter (Hamming window) with unity gain
 at zero frequency, cut off below the Nyquist frequency of its output rate.
 */

public class FirTable
{
	/** zero crossings of the sinc on each side of the centre tap */
	private static final int ZERO_CROSSINGS = 8;

	/** cut-off frequency as a fraction of the stage's output Nyquist frequency */
	private static final double CUTOFF = 0.8;

	/**
	 Get the filter stages that decimate from one rate to another.
	 @param inputRate samples per second of the channel.
	 @param outputRate samples per second wanted.
	 @return the stages, highest rate first.
	 @throws FilterException when the output rate is not lower than the input
	 rate or does not divide it.
	 */

	public FirCoeffs getFirCoeffs(int inputRate, int outputRate)
		throws FilterException
	{
		if (outputRate <= 0 || outputRate >= inputRate || inputRate % outputRate != 0)
		{
			throw new FilterException("cannot decimate from " + inputRate
				+ " to " + outputRate + " samples/sec");
		}

		Vector stages = new Vector();
		int remaining = inputRate / outputRate;
		for (int factor = 2; remaining > 1; factor++)
		{
			while (remaining % factor == 0)
			{
				stages.addElement(new FirStage(lowPass(factor), factor));
				remaining /= factor;
			}
		}

		FirStage[] array = new FirStage[stages.size()];
		stages.copyInto(array);
		return new FirCoeffs(array);
	}

	/**
	 Windowed-sinc low-pass coefficients for decimation by the given factor.
	 */

	private static double[] lowPass(int decimation)
	{
		int half = ZERO_CROSSINGS * decimation;
		double[] coeffs = new double[2 * half + 1];
		double cutoff = CUTOFF * 0.5 / decimation;   // cycles per input sample
		double sum = 0.0;
		for (int i = 0; i < coeffs.length; i++)
		{
			int n = i - half;
			double sinc = (n == 0) ? 2 * cutoff
				: Math.sin(2 * Math.PI * cutoff * n) / (Math.PI * n);
			double window = 0.54 - 0.46 * Math.cos(2 * Math.PI * i / (coeffs.length - 1));
			coeffs[i] = sinc * window;
			sum += coeffs[i];
		}
		for (int i = 0; i < coeffs.length; i++)
		{
			coeffs[i] /= sum;
		}
		return coeffs;
	}
}
