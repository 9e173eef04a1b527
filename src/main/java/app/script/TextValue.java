/*
 * Wraps a string and is temporary exactly when that string is null. toString then returns an empty
 * string while getText returns null.
 */
package app.script;

public class TextValue extends ExpressionValue
{
	private String text;
	
	@Override
	public String toString()
	{
		return text == null ? "" : text;
	}
	
	public String getText()
	{
		return text;
	}
	
	public void setText(String text)
	{
		this.text = text;
		temporary = text == null;
	}

	public TextValue()
	{
		temporary = true;
	}
	
	public TextValue(String value)
	{
		text = value;
		temporary = text == null;
	}
}
