/*
 * Holds a GregorianCalendar as a script expression value, built from a calendar, a parsed string
 * or separate numeric fields. The no-argument constructor leaves the value temporary, and toString
 * and formatDate then print NAN without touching the calendar.
 */
package app.script;

import java.util.Calendar;
import java.util.GregorianCalendar;

import app.core.FileUtils;

public class DateValue extends ExpressionValue
{
	private GregorianCalendar calendar = null;
	
	@Override
	public String toString()
	{
		return temporary ? "NAN" : "" + calendar;
	}
	
	public GregorianCalendar getCalendar()
	{
		return calendar;
	}
	
	public String formatDate()
	{
		return temporary ? "NAN" : FileUtils.formatDateTimeMillis(calendar.getTime());
	}
	
	public boolean hasDate()
	{
		return calendar != null;
	}
	
	public void setCalendar(GregorianCalendar calendar)
	{
		this.calendar = calendar;
		temporary = false;
	}
	
	public DateValue()
	{
		temporary = true;
	}
	
	public DateValue(GregorianCalendar calendar)
	{
		this.calendar = calendar;
		temporary = false;
	}
	
	public DateValue(String value)
	{
		calendar = new GregorianCalendar();
		
		calendar.setTime(FileUtils.parseDateAnyLocale(value));
		
		temporary = false;
	}
	
	public DateValue(float year, float month, float day, float hour, float minute, float second, float millisecond)
	{
		// All seven fields at -1 means no date was given, so the calendar takes the current time.
		if (year == -1 && month == -1 && day == -1 && hour == -1 && minute == -1 && second == -1 && millisecond == -1)
			this.calendar = new GregorianCalendar();
		else
		{
			// A field of -1 falls back to year 0, January, day 1 or zero time. The month is
			// shifted down by one because Calendar months start at 0, so month 3 becomes 2, which
			// is March.
			calendar = new GregorianCalendar(year == -1 ? 0 : (int) year,
											 month == -1 ? 0 : (int) month - 1,
											 day == -1 ? 1 : (int) day,
											 hour == -1 ? 0 : (int) hour,
											 minute == -1 ? 0 : (int) minute,
											 second == -1 ? 0 : (int) second);
			
			// Milliseconds are added afterwards because this Calendar constructor takes no
			// millisecond field; a value over 999 carries into the seconds.
			if (millisecond != -1)
				calendar.add(Calendar.MILLISECOND, (int) millisecond);
		}
		
		temporary = false;
	}
}
