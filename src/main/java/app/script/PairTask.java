/*
 * Wraps a call to ScriptExecution.finishWith on two executions as a Runnable for a thread or
 * executor.
 */
package app.script;

public final class PairTask implements Runnable
{
	public final ScriptExecution first, second;
	
	public PairTask(ScriptExecution first, ScriptExecution second)
	{
		this.first = first;
		this.second = second;
	}
	
	@Override
	public final void run()
	{
		ScriptExecution.finishWith(first, second);
	}
}
