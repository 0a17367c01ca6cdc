//! Infinite response filter
/*!
  \ingroup Utilities
 
  <code>IirFilter</code> implements a general biquad IIR filter.
 
  \arg \b Usage: Call initialize() with the filter parameters.
  You should then use reset() before calling update().  You can use
  getVal() to read the current filtered value.
*///--------------------------------------------------------------------------
public class IirFilter
{

	//---------------------------------------------------------
	/*! \name Constants
	 */
	//@{
	// Constants
	///< Pi, which shouldn't need explanation.
	public static final double krdPi = 3.141592654;
	//@}
	//---------------------------------------------------------

	//---------------------------------------------------------
	/*! \name Members
	 */
	//@{
	// Members
	private double rdA1 = 0.0;
	/**
	 * Feedback coefficients. update subtracts A1 and A2 times the two past states.
	 */
	private double rdA2 = 0.0;
	private double rdB1 = 0.0;
	private double rdB2 = 0.0;
	private double rdGain = 1.0;

	/**
	 * Filter state: W1 and W2 hold the two most recent intermediate values.
	 */
	private double rdW1 = 0.0;
	private double rdW2 = 0.0;
	private double rdVal = 0.0;
	//@}
	//---------------------------------------------------------

	//---------------------------------------------------------
	/*! \name Initialization.
	 */
	//@{
	/*! 
	 * Initialize as Butterworth filter with specified parameters.
	 * @param usOrder - filter order, 1 or 2.
	 * @param fIsHP - if set, will initialize as high pass filter, otherwise
	 * works as low pass.
	 * @param rdFreq - corner frequency in Hz
	 * @param rdDamp - damping factor, for Butterworth = 1.414
	 * @param sampleRate - input samples per second
	 */
	public void initialize(final int usOrder, final boolean fIsHP,
			double rdFreq, final double rdDamp, final int sampleRate)
	{
		// Set constants appropriate for low or high pass filter
		double rdC = digFreq(rdFreq, sampleRate);
		// A lowpass uses the reciprocal of the prewarped value. For sampleRate 100 and rdFreq 25,
		// tan(pi/4) = 1, so C = 1, gain = 0.5, A1 = 0, giving y = 0.5(x + previous x).
		if (!fIsHP)
			rdC = 1 / rdC;
		if (usOrder == 1)
		{ // For 1st order filter, only use A1 & B1
			rdGain = 1 / (1 + rdC);
			rdA1 = rdGain * (1 - rdC);
			rdA2 = 0;
			rdB1 = 1;
			rdB2 = 0; // No second order
		}
		else if (usOrder == 2)
		{
			rdGain = 1 / (1 + rdC * (rdDamp + rdC));
			rdA1 = rdGain * 2 * (1 - rdC * rdC);
			rdA2 = rdGain * (1 + rdC * (rdC - rdDamp));
			rdB1 = 2;
			rdB2 = 1;
		}
		else
		{ // Non-supported order. Default to straight throughput
			// All-zero coefficients with gain 1 make update output its input unchanged.
			rdGain = 1.0;
			rdA1 = 0;
			rdA2 = 0;
			rdB1 = 0;
			rdB2 = 0;
		}
		// Flip sign for highpass filter
		if (fIsHP)
		{
			// Negating only A1 and B1 turns the lowpass formulas into the matching highpass.
			rdA1 = -rdA1;
			rdB1 = -rdB1;
		}
	}

	/**
	 * Initialize past values.
	 * @param rdInput - value to initialize so when reset with a DC input value,
	 * it is retained.
	 */
	public void reset(final double rdInput)
	{
		// Steady state for a constant input. For a highpass, 1 + B1 + B2 is 0, so the output
		// starts at 0.
		rdW1 = rdInput / (1 + rdA1 + rdA2);
		rdW2 = rdW1;
		rdVal = rdGain * rdW1 * (1 + rdB1 + rdB2);
	}

	public void reset()
	{
		reset(0.0);
	}

	public void update(final double rdInput)
	{
		final double rdTemp = rdInput - rdA1 * rdW1 - rdA2 * rdW2;
		rdVal = rdGain * (rdTemp + rdB1 * rdW1 + rdB2 * rdW2);
		// W2 must take W1 before W1 is overwritten.
		rdW2 = rdW1;
		rdW1 = rdTemp;
	}

	//@}

	//---------------------------------------------------------
	/*! \name The Guts
	 */
	//@{

	/// Queries the filtered value
	public double getVal()
	{
		return rdVal;
	}
	//@}

	/**Converts a frequency to a Z-transformed (prewarped) value
	 for use in the biquad formulas.
	 <p>
	 The frequency is first clamped to the range between a tiny
	 fraction of the sample rate and just below half the sample rate.
	 </p>
	 <p>
	 @param rdFreq - frequency in Hz to be converted
	 @param sampleRate - input samples per second
	 @return the freq converted to z form
	 </p>*/
	public static double digFreq(double rdFreq, final int sampleRate)
	{
		// Clamping keeps tan finite and nonzero. At sampleRate 100 the frequency is held between
		// 0.0001 and 49.9999 Hz, since tan is infinite at half the rate and 0 at zero, and 1/tan
		// would then divide by zero.
		final double rdLim = sampleRate * 1e-6;
		if (rdFreq < rdLim)
		{
			rdFreq = rdLim;
		}
		else
		{
			final double rdTemp = 0.5 * sampleRate - rdLim; // Screen from upper limit
			if (rdFreq > rdTemp)
			{
				rdFreq = rdTemp;
			}
		}
		return Math.tan(krdPi * rdFreq / sampleRate);
	}

}
