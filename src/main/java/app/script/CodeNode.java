/*
 * Base class for script nodes. run and copy pick ScriptLine or CodeBlock behaviour by runtime
 * type, and any other subclass runs nothing and copies to null.
 */
package app.script;

public abstract class CodeNode {

    protected void run(ScriptExecution context, boolean resume, int depth) {
        if (depth > 20) return;
        // An execution that is waiting, has exited or has failed runs nothing further.
        if (context.isWaiting() || context.isExited() || context.getError() != null) return;
        else if (this instanceof ScriptLine) ((ScriptLine) this).execute(context, resume);
        else if (this instanceof CodeBlock) ((CodeBlock) this).execute(context, depth + 1);
    }

    protected CodeNode copy() {
        if (this instanceof ScriptLine) return ((ScriptLine)this).copy();
        else if (this instanceof CodeBlock) return ((CodeBlock)this).copy();
        else return null;
    }

    public boolean isTerminalRow() {
        return this instanceof ScriptLine && ((ScriptLine)this).getType() == 2;
    }
}
