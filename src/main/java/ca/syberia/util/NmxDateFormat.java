package ca.syberia.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 Formats times given in seconds since 1970 with a SimpleDateFormat pattern,
 always in UTC.
 */

public class NmxDateFormat
{
	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

	private SimpleDateFormat format;

	public NmxDateFormat()
	{
		this(DEFAULT_PATTERN);
	}

	public NmxDateFormat(String pattern)
	{
		format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 @param seconds whole seconds since 1970.
	 */
	public synchronized String format(long seconds)
	{
		return format.format(new Date(seconds * 1000L));
	}

	/**
	 @param seconds seconds since 1970, with the milliseconds kept.
	 */
	public synchronized String format(double seconds)
	{
		return format.format(new Date(Math.round(seconds * 1000.0)));
	}

	/**
	 Parse a time written in the default pattern.
	 */
	public static Date parseDate(String text)
		throws ParseException
	{
		SimpleDateFormat parser = new SimpleDateFormat(DEFAULT_PATTERN);
		parser.setTimeZone(TimeZone.getTimeZone("UTC"));
		return parser.parse(text);
	}
}
