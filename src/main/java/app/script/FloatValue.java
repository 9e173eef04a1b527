/*
 * Wraps a float for scripts and renders it with US formatting, printing whole numbers without a
 * fractional part. negate flips the sign in place, while negatedText only renders the negated
 * value.
 */
package app.script;

import java.util.Locale;

public class FloatValue extends ExpressionValue
{
	private float value = 0;
	
	@Override
	public String toString()
	{
		return temporary ? "NAN" : "" + value;
	}
	
	public String negatedText()
	{
		// A whole value such as 3.0 prints as -3 through the int cast, while 2.5 prints through %s
		// as -2.5.
		return value == (int) value ?
			   String.format(Locale.US, "%d", (int) (value * -1)) :
			   String.format(Locale.US, "%s", value * -1);
	}
	
	public float getValue()
	{
		return value;
	}
	
	public String formatText()
	{
		return value == (int) value ?
			   String.format(Locale.US, "%d", (int) value) :
			   String.format(Locale.US, "%s", value);
	}
	
	public void negate()
	{
		value *= -1;
	}
	
	public void setValue(float value)
	{
		this.value = value;
		temporary = false;
	}
	
	public FloatValue()
	{
		temporary = true;
	}
	
	public FloatValue(float value)
	{
		this.value = value;
		temporary = false;
	}
}
