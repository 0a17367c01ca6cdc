package ca.syberia.util;

import java.util.Locale;

/**
 Formats one value at a time with a C printf-style pattern,
 such as "%3d", "%02x ", "%#010x", "%10.2f" or "%15s".
 Numbers are converted to what the pattern asks for, as printf would.
 */

public class Format
{
	private String pattern;
	private char conversion = 's';

	public Format(String pattern)
	{
		this.pattern = pattern;
		// The conversion is the first letter after the first '%', e.g. 'x' for "%#010x" and 'f'
		// for "%10.2f". Without any '%' it stays 's'.
		int percent = pattern.indexOf('%');
		for (int i = percent + 1; percent >= 0 && i < pattern.length(); i++)
		{
			if (Character.isLetter(pattern.charAt(i)))
			{
				conversion = pattern.charAt(i);
				break;
			}
		}
	}

	private String apply(Object value)
	{
		// %c refuses a Long, so a double or float narrowed to long is passed as an Integer.
		if (conversion == 'c' && value instanceof Long)
			value = Integer.valueOf(((Long)value).intValue());
		return String.format(Locale.ROOT, pattern, value);
	}

	private boolean isIntegral()
	{
		return "dxXoc".indexOf(conversion) >= 0;
	}

	private boolean isFloating()
	{
		return "fFeEgG".indexOf(conversion) >= 0;
	}

	public String form(int value)
	{
		// %f and the like refuse integer arguments, so ints are widened to double first.
		return isFloating() ? apply((double)value) : apply(value);
	}

	public String form(long value)
	{
		return isFloating() ? apply((double)value) : apply(value);
	}

	public String form(double value)
	{
		// For integral patterns the fraction is dropped toward zero, e.g. 3.9 with "%3d" gives "
		// 3".
		return isIntegral() ? apply((long)value) : apply(value);
	}

	public String form(float value)
	{
		return isIntegral() ? apply((long)value) : apply(value);
	}

	public String form(String value)
	{
		return apply(value);
	}
}
