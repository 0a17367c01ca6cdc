package ca.syberia.acq.fir;

/**
 The stages of a decimating FIR filter, first stage (highest rate) first.
 */

public class FirCoeffs
{
	private FirStage[] stages;

	public FirCoeffs(FirStage[] stages)
	{
		this.stages = stages;
	}

	public int getNumStages()
	{
		return stages.length;
	}

	public FirStage getStage(int index)
	{
		return stages[index];
	}
}
