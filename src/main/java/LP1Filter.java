//! First order lowpass filter
/*!
  \ingroup Utilities
 
  <code>LP1Filter</code> implements a one-element 
  feedback lowpass filter.
 
  \arg \b Usage: Call initialize() with the cutoff frequency and the input
  sampling rate.  You should then use reset() with an arbitrary value
  before calling update().  You can use getVal() to read the current
  filtered value.
 */ //--------------------------------------------------------------
public class LP1Filter
{

	//---------------------------------------------------------
	/*! \name Members
	 */
	//@{
	// Members
	private double rdA1 = 0.0;
	private double rdGain = 1.0;

	private double rdW = 0.0;
	private double rdVal = 0.0;
	//@}
	//---------------------------------------------------------

	//---------------------------------------------------------
	/*! \name Initialization.
	 */
	//@{
	/*! 
	 Initialize with specified parameters.
	 
	 @param rdFreq - cutoff frequency in Hz
	 @param sampleRate - input samples per second
	 */
	public void initialize(double rdFreq, final int sampleRate)
	{
		// Set constants for the low pass filter
		final double rdC = 1 / IirFilter.digFreq(rdFreq, sampleRate);
		// Same coefficients as the first-order lowpass in IirFilter.
		rdGain = 1 / (1 + rdC);
		rdA1 = rdGain * (1 - rdC);
	}

	/**
	 * Initialize past values.
	 * @param rdInput - value to initialize so when reset with a DC input value,
	 * it is retained.
	 */
	public void reset(final double rdInput)
	{
		// W = input / (1 + A1) is the steady state. Running update once makes getVal return
		// exactly the input, because 1 + A1 equals twice the gain.
		rdW = rdInput / (1 + rdA1);
		update(rdInput);
	}

	public void reset()
	{
		reset(0.0);
	}

	public void update(final double rdInput)
	{
		final double rdTemp = rdInput - rdA1 * rdW;
		rdVal = rdGain * (rdTemp + rdW);
		// The state is the intermediate value, not the output.
		rdW = rdTemp;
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

}
