/*
 * Holds an ordered list of script nodes and runs them in turn. A cursor lets a run that paused on
 * a waiting node pick up at that same node on the next execute call. execute passes each child to
 * CodeNode.run, which calls back into ScriptLine or nested CodeBlock execution with a rising
 * depth. reset clears the cursors down the tree before a fresh run. The block's ID, name and code
 * are read by fromJson and written by toJson.
 */
package app.script;

import java.util.ArrayList;
import java.util.List;

import app.core.AppId;
import app.core.DesignerApp;
import app.core.FileUtils;
import app.res.ResourceIds2;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeBlock extends CodeNode {
    /**
     * Null when the block is built with the code-only constructor; execute and reset skip a null
     * list.
     */
    private List children;
    private AppId blockId;
    private String name;
    private String code;
    /**
     * Set by addChild to the newest child when that child is a terminal row, meaning a ScriptLine
     * of type 2, and cleared when the newest child is anything else.
     */
    private ScriptLine lastRow;
    /**
     * Index of the child currently running or last run; -1 means the next run starts at the first
     * child.
     */
    private int cursor = -1;

    public CodeBlock() {
        children = new ArrayList();
    }

    public CodeBlock(String code) {
        this.code = code;
    }

    /**
     * Missing keys default to an empty ID and empty strings; a JSON parse error is swallowed and
     * leaves the unread fields at those defaults.
     */
    public static CodeBlock fromJson(String json) {
        CodeBlock codeBlock = new CodeBlock();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (FileUtils.hasJsonString(jsonObject, "ID"))
                codeBlock.setBlockId(new AppId(jsonObject.getString("ID")));
            else
                codeBlock.setBlockId(AppId.empty());

            if (FileUtils.hasJsonString(jsonObject, "Name"))
                codeBlock.setName(jsonObject.getString("Name"));
            else
                codeBlock.setName("");

            if (FileUtils.hasJsonString(jsonObject, "Code"))
                codeBlock.setCode(jsonObject.getString("Code"));
            else
                codeBlock.setCode("");
        } catch (JSONException e) {
            // Fields read before the exception keep their parsed value; only fields still null get
            // the defaults here.
            if (codeBlock.getBlockId() == null) codeBlock.setBlockId(AppId.empty());
            if (codeBlock.getName() == null) codeBlock.setName("");
            if (codeBlock.getCode() == null) codeBlock.setCode("");
        }
        return codeBlock;
    }

    public void addChild(CodeNode node) {
        children.add(node);
        if (node.isTerminalRow()) lastRow = (ScriptLine) node;
        else lastRow = null;
    }

    @Override
    public CodeBlock copy() {
        CodeBlock result = new CodeBlock();
        // The copy gets deep copies of the children through CodeNode.copy; its ID, name, code and
        // cursor start unset.
        for (CodeNode child : (List<CodeNode>)children)
            result.getChildren().add(child.copy());
        return result;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("ID", blockId.toString());
            if (!name.isEmpty())
                object.put("Name", name);
            if (code != null && !code.isEmpty())
                object.put("Code", code);
        } catch (JSONException e) {
        }
        return object;
    }

    public void execute(ScriptExecution context, int depth) {
        // Stops nesting deeper than 20 levels; CodeNode.run applies the same limit to the depth it
        // passes on.
        if (depth > 20) return;
        // Starts at the saved cursor when an earlier run paused, otherwise at index 0.
        if (children != null) for (int i = cursor >= 0 ? cursor : 0; i < children.size(); i ++) {
            if (context.isExited()) break;
            // Only the child at the saved cursor is told to resume; later children start fresh.
            // The cursor stays on the last child when the loop ends, so reset() is needed before a
            // new full run.
            boolean resume = (i == cursor);
            cursor = i;
            CodeNode next = ((CodeNode) children.get(i));
            // Low memory aborts before the child runs; row -1 keeps the row suffix out of the
            // error message.
            if (DesignerApp.isLowMemory()) {
                context.setError(new ExecutionError(-1, ResourceIds2.SCRIPT_ERROR));
                return;
            }
            if (context.getError() != null) break;
            next.run(context, resume, depth + 1);
            // Returning here leaves the cursor on the paused child, so the next execute resumes
            // that child.
            if (context.isWaiting()) {
                context.addLog("Code execution paused " + (next instanceof ScriptLine ? " in row " + ((ScriptLine) next).getLineNumber() + " " : "") + FileUtils.currentTimeString());
                return;
            }
        }
    }

    public List getChildren() {
        return children;
    }

    public AppId getBlockId() {
        return blockId;
    }

    public String getFileName() {
       // A null or empty ID gives an empty string; otherwise the result is the ID text followed by
       // ".json".
       return (blockId != null && !blockId.sameAs(AppId.empty())) ? blockId.toString() + ".json" : "";
    }

    public ScriptLine getLastRow() {return lastRow;}
    public String getName() {return name;}
    public String getCode() {return code;}

    public void reset() {
        cursor = -1;
        // Only ScriptLine and CodeBlock children are reset; other node kinds keep their state.
        if (children != null) for (CodeNode child : (List<CodeNode>)children) {
          if (child instanceof ScriptLine) ((ScriptLine) child).reset();
          else if (child instanceof CodeBlock) ((CodeBlock) child).reset();
        }
    }

    public void generateId() {
        blockId = AppId.generate();
    }
    public void setBlockId(AppId blockId) {
        this.blockId = blockId;
    }
    public void setLastRow(ScriptLine lastRow) {this.lastRow = lastRow;}
    public void setName(String name) {
        this.name = name;
    }
    public void setCode(String code) {
        this.code = code;
    }
}
