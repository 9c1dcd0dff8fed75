// Stand-in for kobjects (org.kobjects.isodate), written for this project (Exaqt Monitor): only the
// members the project calls. Not the published library.
package org.kobjects.isodate;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** ISO 8601 date-times: yyyy-MM-ddTHH:mm[:ss[.fff]][Z|+hh:mm|-hh:mm]. */
public class IsoDate {

	public static final int DATE_TIME = 3;

	/** Parses a date-time; a missing zone means UTC. Throws IllegalArgumentException on bad text. */
	public static Date stringToDate(String text, int type) {
		// The type argument is ignored here, so every text is read as a full date-time; the
		// kobjects class reads only the date part or only the time part when given its DATE or
		// TIME flag.
		String s = text.trim();
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		try {
			int dash = s.indexOf('-', 1);
			c.set(Integer.parseInt(s.substring(0, dash)), number(s, dash + 1) - 1, number(s, dash + 4));
			int p = dash + 6;
			if (s.charAt(p) != 'T' && s.charAt(p) != ' ')
				throw new IllegalArgumentException();
			p++;
			c.set(Calendar.HOUR_OF_DAY, number(s, p));
			c.set(Calendar.MINUTE, number(s, p + 3));
			p += 5;
			if (p < s.length() && s.charAt(p) == ':') {
				c.set(Calendar.SECOND, number(s, p + 1));
				p += 3;
			}
			if (p < s.length() && (s.charAt(p) == '.' || s.charAt(p) == ',')) {
				int start = ++p;
				while (p < s.length() && Character.isDigit(s.charAt(p)))
					p++;
				String millis = (s.substring(start, p) + "00").substring(0, 3);
				c.set(Calendar.MILLISECOND, Integer.parseInt(millis));
			}
			if (p < s.length() && s.charAt(p) != 'Z') {
				int sign = s.charAt(p) == '-' ? -1 : s.charAt(p) == '+' ? 1 : 0;
				if (sign == 0)
					throw new IllegalArgumentException();
				int minutes = number(s, p + 1) * 60;
				if (s.length() > p + 3)
					minutes += number(s, s.charAt(p + 3) == ':' ? p + 4 : p + 3);
				c.add(Calendar.MINUTE, -sign * minutes);
			}
			return c.getTime();
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("not an ISO 8601 date: " + text, e);
		}
	}

	/** Writes the date-time in UTC as yyyy-MM-ddTHH:mm:ss.SSSZ. */
	public static String dateToString(Date date, int type) {
		// The type argument is ignored here as well, so the full date-time is always written.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTime(date);
		return pad(c.get(Calendar.YEAR), 4) + '-' + pad(c.get(Calendar.MONTH) + 1, 2) + '-'
				+ pad(c.get(Calendar.DAY_OF_MONTH), 2) + 'T' + pad(c.get(Calendar.HOUR_OF_DAY), 2) + ':'
				+ pad(c.get(Calendar.MINUTE), 2) + ':' + pad(c.get(Calendar.SECOND), 2) + '.'
				+ pad(c.get(Calendar.MILLISECOND), 3) + 'Z';
	}

	private static int number(String s, int at) {
		if (!Character.isDigit(s.charAt(at)) || !Character.isDigit(s.charAt(at + 1)))
			throw new IllegalArgumentException();
		return Integer.parseInt(s.substring(at, at + 2));
	}

	private static String pad(int value, int width) {
		String s = Integer.toString(value);
		while (s.length() < width)
			s = "0" + s;
		return s;
	}
}
