package ca.syberia.alert;

/**
 An alert message: a name, a count (or level) and a text.

 report() fills a format with its arguments and hands the alert to the
 installed AlertSender; without one, nothing is sent. In the format, %1, %2,
 ... stand for the arguments, given as one string "/arg1/arg2/...", %p for
 the count and %% for a percent sign.
 */

public class Alert
{
	private static AlertSender sender = null;

	private String name;
	private int count;
	private String text;

	private Alert(String name, int count, String text)
	{
		this.name = name;
		this.count = count;
		this.text = text;
	}

	/**
	 Install the sender that receives every alert reported.
	 */

	public static void install(AlertSender alertSender)
	{
		sender = alertSender;
	}

	public static void report(String name, int count, String format)
	{
		report(name, count, format, "");
	}

	/**
	 Report an alert.
	 @param name name of the alert.
	 @param count count or level of the alert; replaces %p.
	 @param format text with %1, %2, ... for the arguments.
	 @param args the arguments, each preceded by a "/".
	 */

	public static void report(String name, int count, String format, String args)
	{
		AlertSender alertSender = sender;
		if (alertSender != null)
		{
			alertSender.append(new Alert(name, count, fill(format, count, args)));
		}
	}

	private static String fill(String format, int count, String args)
	{
		// element 0 is what stands before the first "/"
		String[] arg = args.split("/", -1);
		StringBuffer text = new StringBuffer();
		int ix = 0;
		while (ix < format.length())
		{
			char c = format.charAt(ix++);
			if (c != '%' || ix == format.length())
			{
				text.append(c);
			}
			else if (format.charAt(ix) == 'p')
			{
				text.append(count);
				ix++;
			}
			else if (format.charAt(ix) == '%')
			{
				text.append('%');
				ix++;
			}
			else
			{
				int end = ix;
				while (end < format.length() && Character.isDigit(format.charAt(end)))
				{
					end++;
				}
				int num = (end > ix) ? Integer.parseInt(format.substring(ix, end)) : 0;
				if (num > 0 && num < arg.length)
				{
					text.append(arg[num]);
					ix = end;
				}
				else
				{
					text.append(c);
				}
			}
		}
		return text.toString();
	}

	/**
	 @return the alert as it is sent: name and count on the first line, then the text.
	 */

	public String toString()
	{
		return name + " " + count + "\n" + text;
	}
}
