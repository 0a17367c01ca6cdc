package ca.syberia.acq.fir;

/**
 Thrown when a filter cannot be built for the sample rates asked for.
 */

public class FilterException extends Exception
{
	public FilterException(String message)
	{
		super(message);
	}
}
