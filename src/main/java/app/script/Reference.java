/*
 * Pairs a ScriptLine with an int index, both fixed at construction; the value is never temporary.
 */
package app.script;

public class Reference extends ExpressionValue
{
	private final ScriptLine target;
	private final int index;
	
	public Reference(ScriptLine target, int index)
	{
		this.target = target;
		this.index = index;
		temporary = false;
	}
	
	public ScriptLine getTarget()
	{
		return target;
	}
	
	public int getIndex()
	{
		return index;
	}
}
