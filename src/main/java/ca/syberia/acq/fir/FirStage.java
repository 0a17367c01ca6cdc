package ca.syberia.acq.fir;

/**
 One stage of a decimating FIR filter: its coefficients and the factor by
 which it reduces the sample rate.
 */

public class FirStage
{
	private double[] coeffs;
	private int decimation;

	public FirStage(double[] coeffs, int decimation)
	{
		this.coeffs = coeffs;
		this.decimation = decimation;
	}

	public double[] getStageCoeffs()
	{
		return coeffs;
	}

	public int getDecimation()
	{
		return decimation;
	}
}
