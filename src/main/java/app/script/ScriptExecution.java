/*
 * Runs one parsed script against a table of named variables, then writes the results back to the
 * editor and reports them. `run` parses the code through `create`, which lets the parser record
 * errors on the new instance. If parsing succeeded, `startExecution` notes the cursor and start
 * time and hands the work to a new thread. `finish` executes the block, logs how it ended, syncs
 * the editor in script mode and posts the execution to `KeyboardHandler`. The static `current`
 * execution is the one that `continueWith` resumes after input and that `showResult` reports on.
 * Persistent variables are loaded lazily into one JSON object, which the check, load, save,
 * delete, list and date methods share.
 */
package app.script;

import de.renrivia.keyboarddesigner.Controls.KeyboardView;
import de.renrivia.keyboarddesigner.EditorConnector;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.core.DesignerApp;
import app.core.FileStore;
import app.core.KeyboardDatabase;
import app.core.FileUtils;
import app.core.StringResources;
import app.keyboard.KeyboardKey;
import app.keyboard2.KeyboardTestRunner;
import app.res.KeyboardHandler;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.ui.ItemEditorDialog;

import org.json.JSONObject;

/**
 * One instance holds all state of a single run: the parsed block, the session variables, the log,
 * the first error and the pause flags. In the paths shown it is passed to its own methods as
 * `other`.
 */
public class ScriptExecution {

    /**
     * Fixed at construction. `reportError` reads it to decide whether the editor is synced and
     * errors shown on the keyboard, and `showResult` reads it to pick the output target.
     */
    private final int mode;
    private CodeBlock script;
    private String inputText;
    private String inputValue;
    /**
     * Raw list of String messages in the order they were added; `buildLog` prints them newest
     * first.
     */
    private final List log = new ArrayList<>();
    /**
     * Only the first error is kept (see `setError`); a non-null value stops `run` and
     * `continueWith` from starting execution.
     */
    private ExecutionError error = null;
    /**
     * Keys are upper-cased names, so lookups are case-insensitive. The `isAssigned` flag of each
     * action decides which special names `syncWithEditor` writes back.
     */
    private final HashMap<String, SetVariableAction> variables = new HashMap<>();
    /**
     * Set while the script pauses for input, so `finish` skips its outcome log; `continueWith`
     * clears it before restarting.
     */
    private boolean waiting = false;
    private boolean exited = false;
    /**
     * Wall-clock millis from `markStart`; `isTimedOut` measures elapsed time from this value.
     */
    private long startTime = 0L;
    /**
     * Cursor snapshot taken by `loadCursor` before each start, used to keep the selection length
     * when the script assigns only `CURSOR_START`.
     */
    private int cursorStart = 0;
    private int cursorEnd = 0;
    /**
     * Lazily filled from `FileStore` on first use; if the load yields null it stays null, and
     * every later persistence call tries loading again.
     */
    private JSONObject savedVariables = null;

    /**
     * The execution most recently created by `run`; `continueWith` and `showResult` always act on
     * this, not on the receiver.
     */
    private static ScriptExecution current;

    /**
     * @param mode 0 = editor, 1 = script, 2 = bot test
     */
    public ScriptExecution(int mode) {
        super();
        this.mode = mode;
    }

    /**
     * Completes an execution: runs the script's final step, logs the outcome and reports errors.
     */
    private void finish(ScriptExecution other) {
        // Runs the parsed block with `other` as its context; the flags checked next are those of
        // this instance, which is the same object as `other` when started from
        // `startExecution(current)`.
        this.script.execute(other, 0);
        // A pause for input is not an end: no outcome is logged. A later `continueWith` runs
        // `finish` again, and that pass logs the outcome.
        if (!this.waiting) {
            // Exit takes precedence, so a script that exits after an error still logs Exited
            // rather than Aborted.
            if (this.exited) {
                this.addLog("Exited " + FileUtils.currentTimeString());
            } else if (this.error == null) {
                this.addLog("Executed " + FileUtils.currentTimeString());
            } else {
                this.addLog("Aborted " + FileUtils.currentTimeString());
            }
        }
        // Runs before the message is posted, so any error raised while syncing the editor is
        // already set when the handler receives the execution.
        reportError(other);
        // Posts the finished execution to `KeyboardHandler` under message id 288.
        KeyboardHandler.sendMessageWithObject(288, other);
    }

    public static ScriptExecution create(String code, int mode) {
        // The parser receives the new instance so parse errors land in its `error` field; callers
        // must check `getError` before starting.
        ScriptExecution out = new ScriptExecution(mode);
        out.script = ScriptParser.parseCode(code, out, mode);
        return out;
    }

    /**
     * Snapshots the cursor only when both cursor variables exist; otherwise the previous fields
     * stay. Values are cast to `FloatValue` and truncated by the int cast, for example 3.7 becomes
     * 3.
     */
    private void loadCursor() {
        SetVariableAction var_start = (SetVariableAction) this.variables.get("CURSOR_START");
        SetVariableAction var_end = (SetVariableAction) this.variables.get("CURSOR_END");
        if (var_start != null && var_end != null) {
            this.cursorStart = (int) ((FloatValue) var_start.getValue()).getValue();
            this.cursorEnd = (int) ((FloatValue) var_end.getValue()).getValue();
        }
    }

    /**
     * Writes back only the special variables the script assigned, in fixed order: `TEXT`, cursor,
     * `WRITE_TEXT`, `CLIPBOARD`, `LEVEL`, `LANGUAGE`. Replacing the text first lets the new
     * selection apply to it, and `WRITE_TEXT` then goes in at that selection. Does nothing when
     * there is no editor.
     */
    private void syncWithEditor() {
        if (DesignerApp.getEditor() != null) {

            SetVariableAction uvar = (SetVariableAction) this.variables.get("TEXT");
            if (uvar != null && uvar.isAssigned()) {
                DesignerApp.getEditor().replaceTextField(uvar.getValue().asText(), true);
                this.addLog("TEXT updated");
            }

            SetVariableAction var_start = (SetVariableAction) this.variables.get("CURSOR_START");
            SetVariableAction var_end = (SetVariableAction) this.variables.get("CURSOR_END");
            if (var_start != null && var_end != null) {
                // If either bound is assigned, the selection is reapplied; an unassigned start
                // still uses the variable's current value.
                if (var_start.isAssigned() || var_end.isAssigned()) {
                    int astart = (int) ((FloatValue) var_start.getValue()).getValue();
                    int aend;
                    if (var_end.isAssigned()) {
                        aend = (int) ((FloatValue) var_end.getValue()).getValue();
                    } else {
                        // Keeps the old selection length. For example, with a snapshot of 5..8 and
                        // the script setting only `CURSOR_START` to 10, `aend` is 10 - 5 + 8 = 13.
                        aend = astart - this.cursorStart + this.cursorEnd;
                    }
                    // Log lines are added only when the editor accepts the range; a rejected range
                    // leaves no log and no error.
                    boolean success = DesignerApp.getEditor().selectRange(astart, aend, true);
                    if (success) {
                        if (var_start.isAssigned()) {
                            this.addLog("CURSOR_START updated");
                        }
                        if (var_end.isAssigned()) {
                            this.addLog("CURSOR_END updated");
                        }
                    }
                }
            }

            SetVariableAction wvar = (SetVariableAction) this.variables.get("WRITE_TEXT");
            if (wvar != null && wvar.isAssigned()) {
                DesignerApp.getEditor().commitTextToField(wvar.getValue().asText(), 1, true);
                this.addLog("WRITE_TEXT written to text field at cursor position");
            }

            SetVariableAction clvar = (SetVariableAction) this.variables.get("CLIPBOARD");
            if (clvar != null && clvar.isAssigned()) {
                // Uses `toString()` of the value, unlike `TEXT` and `WRITE_TEXT`, which use
                // `asText()`.
                DesignerApp.copyToClipboard(clvar.getValue().toString());
                this.addLog("CLIPBOARD updated");
            }

            SetVariableAction var_size = (SetVariableAction) this.variables.get("LEVEL");
            if (var_size != null && var_size.isAssigned()) {
                int new_level = (int) ((FloatValue) var_size.getValue()).getValue();
                // Valid levels run from 1 to `KeyboardKey.symbolBitmap()` inclusive. An
                // out-of-range value records `ERROR_INVALID_LEVEL`, but the `LANGUAGE` step below
                // still runs.
                if (new_level < 1 || new_level> KeyboardKey.symbolBitmap()) {
                    this.setError(new ExecutionError(-1, ResourceIds2.ERROR_INVALID_LEVEL, String.valueOf(new_level)));
                } else {
                    EditorConnector.setSizeLevel(new_level);
                    this.addLog("LEVEL updated to " + new_level);
                }
            }

            SetVariableAction var_language = (SetVariableAction) this.variables.get("LANGUAGE");
            if (var_language != null && var_language.isAssigned()) {
                // The value is expected to be a `TextValue`; the language must be known to
                // `FileUtils.hasLanguage` before the locale is switched.
                String new_language = ((TextValue) var_language.getValue()).getText();
                if (FileUtils.hasLanguage(new_language)) {
                    KeyboardDatabase.switchLocale(new_language);
                    this.addLog("LANGUAGE updated to '" + new_language + "'");
                } else {
                    this.setError(new ExecutionError(-1, ResourceIds2.ERROR_UNKNOWN_LANGUAGE, new_language));
                }
            }
        }
    }

    /**
     * Parses the given code block and starts its execution, or shows the parse result on error.
     */
    public static void run(CodeBlock code, int mode) {
        // A null block leaves `current` unchanged, so a paused earlier run can still be resumed.
        if (code == null) {
            return;
        }
        // Replaces `current`, so any earlier paused execution can no longer be resumed through
        // `continueWith`.
        current = create(code.getCode(), mode);
        if (current.getError() == null) {
            current.startExecution(current);
        } else {
            // Parse errors are shown only through `showResult`, which outputs in modes 0 and 2; in
            // mode 1 nothing is displayed here.
            current.showResult();
        }
    }

    /**
     * Static entry that runs `current.finish(other)`; the final step, logging, reporting and
     * handler message all happen there.
     */
    public static void finishWith(ScriptExecution current, ScriptExecution other) {
        current.finish(other);
    }

    /**
     * Appends one method element whose syntax, example and description text come from
     * `StringResources.getString2`, indented to sit inside the methods element.
     */
    private static void appendMethodXml(int syntax_id, int example_id, int descr_id, StringBuilder res) {
        res.append("    <method>\n");
        res.append("      <syntax>").append(StringResources.getString2(syntax_id)).append("</syntax>\n");
        res.append("      <example>").append(StringResources.getString2(example_id)).append("</example>\n");
        res.append("      <description>").append(StringResources.getString2(descr_id)).append("</description>\n");
        res.append("    </method>\n");
    }

    /**
     * Appends one variable element with the literal name and a description looked up by id.
     */
    private static void appendVariableXml(int description_id, String name, StringBuilder res) {
        res.append("    <variable>\n");
        res.append("      <name>").append(name).append("</name>\n");
        res.append("      <description>").append(StringResources.getString2(description_id)).append("</description>\n");
        res.append("    </variable>\n");
    }

    /**
     * Modes other than 1 are ignored here; their results go out through `showResult`. The error is
     * checked again after syncing because the sync itself can set one.
     */
    public static void reportError(ScriptExecution other) {
        // mode 1 = script
        if (other.getMode() == 1) {
            if (other.getError() == null) {
                other.syncWithEditor();
            }
            if (other.getError() != null) {
                // The message appears only if the keyboard view with that id exists; otherwise the
                // error stays in the log alone.
                KeyboardView view = KeyboardView.getViewById(ResourceIds.KEYBOARD_VIEW);
                if (view != null) {
                    view.showMessageWithOffset("Error: " + other.getError().toMessage(), 6000, 1);
                }
            }
        }
    }

    public static void continueWith(String value, int value_type) {
        // Types 4 and 6 set the input text, 5 sets the input value; any other type only resumes.
        // With no script run, a closed box has nothing to resume.
        if (current == null) {
            return;
        }
        if (value_type == 4 || value_type == 6) {
            current.setInputText(value);
        } else if (value_type == 5) {
            current.setInputValue(value);
        }
        // Cleared before restarting so a `finish` reached by this pass can log its outcome.
        current.stopWaiting();

        // A null or empty value logs the generic continue message instead of quoting the value.
        if (value != null && !value.isEmpty()) {
            current.addLog("Continue with value '" + value + "' " + FileUtils.currentTimeString());
        } else {
            current.addLog("Continue execution " + FileUtils.currentTimeString());
        }
        // Resumes by starting the whole execution again, which retakes the cursor snapshot and
        // resets the timeout clock; with a recorded error nothing restarts.
        if (current.getError() == null) {
            current.startExecution(current);
        }
    }

    /**
     * Execution done in Thread
     */
    private void startExecution(ScriptExecution other) {
        // Snapshot and start time are taken on the calling thread before the worker starts, so
        // `isTimedOut` measures each start or resume separately.
        this.loadCursor();
        this.addLog("Start execution " + FileUtils.currentTimeString());
        this.markStart();
        try {
            // If the thread cannot be started, the error is set on `other` and `finish` never runs
            // for this pass.
            new Thread(new PairTask(this, other)).start();
        } catch (Exception e) {
            other.setError(new ExecutionError(-1, ResourceIds2.ERROR_EXCEPTION, e.getMessage()));
        }
    }

    private String buildLog() {
        // Inserting each entry at position 0 reverses the order. For example, log [A, B] yields
        // B's line first, then A's, each prefixed with symbol 26 and a space.
        StringBuilder log = new StringBuilder();
        for (String msg : (List<String>) this.log) {
            log.insert(0, StringResources.getSymbol(26) + " " +  msg + "\n");
        }
        return log.toString();
    }

    /**
     * Builds an XML help document with a `kdl` root holding 43 method entries and 19 variable
     * entries, all text taken from string resources, and returns it as a share file.
     */
    public static File createHelpFile() {
        StringBuilder res = new StringBuilder();
        res.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        res.append("<kdl>\n");
        res.append("  <methods>\n");
        appendMethodXml(ResourceIds2.HELP_METHOD_01_SYNTAX, ResourceIds2.HELP_METHOD_01_EXAMPLE, ResourceIds2.HELP_METHOD_01_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_02_SYNTAX, ResourceIds2.HELP_METHOD_02_EXAMPLE, ResourceIds2.HELP_METHOD_02_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_03_SYNTAX, ResourceIds2.HELP_METHOD_03_EXAMPLE, ResourceIds2.HELP_METHOD_03_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_04_SYNTAX, ResourceIds2.HELP_METHOD_04_EXAMPLE, ResourceIds2.HELP_METHOD_04_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_05_SYNTAX, ResourceIds2.HELP_METHOD_05_EXAMPLE, ResourceIds2.HELP_METHOD_05_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_06_SYNTAX, ResourceIds2.HELP_METHOD_06_EXAMPLE, ResourceIds2.HELP_METHOD_06_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_07_SYNTAX, ResourceIds2.HELP_METHOD_07_EXAMPLE, ResourceIds2.HELP_METHOD_07_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_08_SYNTAX, ResourceIds2.HELP_METHOD_08_EXAMPLE, ResourceIds2.HELP_METHOD_08_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_09_SYNTAX, ResourceIds2.HELP_METHOD_09_EXAMPLE, ResourceIds2.HELP_METHOD_09_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_10_SYNTAX, ResourceIds2.HELP_METHOD_10_EXAMPLE, ResourceIds2.HELP_METHOD_10_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_11_SYNTAX, ResourceIds2.HELP_METHOD_11_EXAMPLE, ResourceIds2.HELP_METHOD_11_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_12_SYNTAX, ResourceIds2.HELP_METHOD_12_EXAMPLE, ResourceIds2.HELP_METHOD_12_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_13_SYNTAX, ResourceIds2.HELP_METHOD_13_EXAMPLE, ResourceIds2.HELP_METHOD_13_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_14_SYNTAX, ResourceIds2.HELP_METHOD_14_EXAMPLE, ResourceIds2.HELP_METHOD_14_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_15_SYNTAX, ResourceIds2.HELP_METHOD_15_EXAMPLE, ResourceIds2.HELP_METHOD_15_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_16_SYNTAX, ResourceIds2.HELP_METHOD_16_EXAMPLE, ResourceIds2.HELP_METHOD_16_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_17_SYNTAX, ResourceIds2.HELP_METHOD_17_EXAMPLE, ResourceIds2.HELP_METHOD_17_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_18_SYNTAX, ResourceIds2.HELP_METHOD_18_EXAMPLE, ResourceIds2.HELP_METHOD_18_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_19_SYNTAX, ResourceIds2.HELP_METHOD_19_EXAMPLE, ResourceIds2.HELP_METHOD_19_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_20_SYNTAX, ResourceIds2.HELP_METHOD_20_EXAMPLE, ResourceIds2.HELP_METHOD_20_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_21_SYNTAX, ResourceIds2.HELP_METHOD_21_EXAMPLE, ResourceIds2.HELP_METHOD_21_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_22_SYNTAX, ResourceIds2.HELP_METHOD_22_EXAMPLE, ResourceIds2.HELP_METHOD_22_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_23_SYNTAX, ResourceIds2.HELP_METHOD_23_EXAMPLE, ResourceIds2.HELP_METHOD_23_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_24_SYNTAX, ResourceIds2.HELP_METHOD_24_EXAMPLE, ResourceIds2.HELP_METHOD_24_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_25_SYNTAX, ResourceIds2.HELP_METHOD_25_EXAMPLE, ResourceIds2.HELP_METHOD_25_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_26_SYNTAX, ResourceIds2.HELP_METHOD_26_EXAMPLE, ResourceIds2.HELP_METHOD_26_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_27_SYNTAX, ResourceIds2.HELP_METHOD_27_EXAMPLE, ResourceIds2.HELP_METHOD_27_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_28_SYNTAX, ResourceIds2.HELP_METHOD_28_EXAMPLE, ResourceIds2.HELP_METHOD_28_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_29_SYNTAX, ResourceIds2.HELP_METHOD_29_EXAMPLE, ResourceIds2.HELP_METHOD_29_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_30_SYNTAX, ResourceIds2.HELP_METHOD_30_EXAMPLE, ResourceIds2.HELP_METHOD_30_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_31_SYNTAX, ResourceIds2.HELP_METHOD_31_EXAMPLE, ResourceIds2.HELP_METHOD_31_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_32_SYNTAX, ResourceIds2.HELP_METHOD_32_EXAMPLE, ResourceIds2.HELP_METHOD_32_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_33_SYNTAX, ResourceIds2.HELP_METHOD_33_EXAMPLE, ResourceIds2.HELP_METHOD_33_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_34_SYNTAX, ResourceIds2.HELP_METHOD_34_EXAMPLE, ResourceIds2.HELP_METHOD_34_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_35_SYNTAX, ResourceIds2.HELP_METHOD_35_EXAMPLE, ResourceIds2.HELP_METHOD_35_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_36_SYNTAX, ResourceIds2.HELP_METHOD_36_EXAMPLE, ResourceIds2.HELP_METHOD_36_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_37_SYNTAX, ResourceIds2.HELP_METHOD_37_EXAMPLE, ResourceIds2.HELP_METHOD_37_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_38_SYNTAX, ResourceIds2.HELP_METHOD_38_EXAMPLE, ResourceIds2.HELP_METHOD_38_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_39_SYNTAX, ResourceIds2.HELP_METHOD_39_EXAMPLE, ResourceIds2.HELP_METHOD_39_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_40_SYNTAX, ResourceIds2.HELP_METHOD_40_EXAMPLE, ResourceIds2.HELP_METHOD_40_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_41_SYNTAX, ResourceIds2.HELP_METHOD_41_EXAMPLE, ResourceIds2.HELP_METHOD_41_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_42_SYNTAX, ResourceIds2.HELP_METHOD_42_EXAMPLE, ResourceIds2.HELP_METHOD_42_DESCRIPTION, res);
        appendMethodXml(ResourceIds2.HELP_METHOD_43_SYNTAX, ResourceIds2.HELP_METHOD_43_EXAMPLE, ResourceIds2.HELP_METHOD_43_DESCRIPTION, res);
        res.append("  </methods>\n");
        res.append("  <variables>\n");
        appendVariableXml(ResourceIds2.HELP_VARIABLE_TEXT, "TEXT", res);
        appendVariableXml(ResourceIds2.HELP_VARIABLE_TEXT_MARKED, "TEXT_MARKED", res);
        appendVariableXml(ResourceIds2.HELP_VARIABLE_TEXT_BEFORE, "TEXT_BEFORE", res);
        appendVariableXml(ResourceIds2.HELP_VARIABLE_TEXT_AFTER, "TEXT_AFTER", res);
        appendVariableXml(ResourceIds2.HELP_VARIABLE_TEXT_CHAR, "TEXT_CHAR", res);
        appendVariableXml(ResourceIds2.HELP_VARIABLE_TEXT_WORD, "TEXT_WORD", res);
        appendVariableXml(ResourceIds2.HELP_VARIABLE_CURSOR_START, "CURSOR_START", res);
        appendVariableXml(ResourceIds2.HELP_VARIABLE_CURSOR_END, "CURSOR_END", res);
        appendVariableXml(ResourceIds2.HELP_VARIABLE_WRITE_TEXT, "WRITE_TEXT", res);
        appendVariableXml(ResourceIds2.HELP_VARIABLE_CLIPBOARD, "CLIPBOARD", res);
        appendVariableXml(ResourceIds2.HELP_VARIABLE_APP_NAME, "APP_NAME", res);
        appendVariableXml(ResourceIds2.HELP_VARIABLE_APP_PACKAGE, "APP_PACKAGE", res);
        appendVariableXml(ResourceIds2.HELP_VARIABLE_KEY_SYMBOL_PRESS, "KEY_SYMBOL_PRESS", res);
        appendVariableXml(ResourceIds2.HELP_VARIABLE_DESIGN_NAME, "DESIGN_NAME", res);
        appendVariableXml(ResourceIds2.HELP_VARIABLE_DESIGN_ID, "DESIGN_ID", res);
        appendVariableXml(ResourceIds2.HELP_VARIABLE_MODE_NAME, "MODE_NAME", res);
        appendVariableXml(ResourceIds2.HELP_VARIABLE_MODE_ID, "MODE_ID", res);
        appendVariableXml(ResourceIds2.HELP_VARIABLE_LANGUAGE, "LANGUAGE", res);
        appendVariableXml(ResourceIds2.HELP_VARIABLE_LEVEL, "LEVEL", res);
        res.append("  </variables>\n");
        res.append("</kdl>\n");
        // Creating the share file with empty content yields the file that is deleted, so the next
        // call writes `bot_help.xml` fresh rather than onto an old copy.
        FileUtils.deleteFile(FileStore.createShareFile("bot_help.xml", ""));
        return FileStore.createShareFile("bot_help.xml", res.toString());
    }

    public boolean isWaiting() {
        return this.waiting;
    }

    /**
     * Returns false when the store cannot be loaded, the name is absent, or the check throws; only
     * a thrown exception records an error, while the other cases just log "does not exist".
     */
    public boolean checkVariableExists(String varname, int line_number) {
        if (this.savedVariables == null) {
            this.savedVariables = FileStore.loadSavedVariables();
        }
        boolean exists = false;
        try {
            exists = (this.savedVariables != null && FileUtils.hasJsonObject(this.savedVariables, varname));
            this.addLog("Variable '" + varname + "' " + (exists ? "exists" : "does not exist"));
        } catch (Exception e) {
            this.setError(new ExecutionError(line_number, ResourceIds2.ERROR_EXCEPTION, e.getMessage()));
        }
        return exists;
    }

    /**
     * The timeout defaults to 3 seconds, or `TIMEOUT` if set, clamped to 0..120. For example,
     * `TIMEOUT` 200 becomes 120, which gives a limit of 120000 ms. The comparison is strict, and
     * debuggable builds never report a timeout.
     */
    public boolean isTimedOut(int line_number) {
        SetVariableAction uvar = (SetVariableAction) this.variables.get("TIMEOUT");
        int seconds = 3;
        if (uvar != null) {
            seconds = (int) ((FloatValue) uvar.getValue()).getValue();
        }
        seconds = Math.min(120, seconds);
        seconds = Math.max(0, seconds);
        // The clamped bound keeps `seconds * 1000` at most 120000, so the int product cannot
        // overflow.
        boolean exceeded = (System.currentTimeMillis() - this.startTime) > (seconds * 1000);
        if (exceeded) {
            if (!DesignerApp.isDebuggable()) {
                this.setError(new ExecutionError(line_number, ResourceIds2.ERROR_TIMEOUT, String.valueOf(seconds)));
                return true;
            }
        }
        return false;
    }

    /**
     * @param default_value when not null returns the default value and does not set any error
     */
    public ExpressionValue loadVariable(String varname, ExpressionValue default_value, int line_number) {
        // The store loads on first use; a missing store and a missing name are handled the same
        // way.
        if (this.savedVariables == null) {
            this.savedVariables = FileStore.loadSavedVariables();
        }
        try {
            if (this.savedVariables == null || !FileUtils.hasJsonObject(this.savedVariables, varname)) {
                if (default_value != null) {
                    return default_value;
                } else {
                    this.setError(new ExecutionError(line_number, ResourceIds2.ERROR_VARIABLE_NOT_FOUND, varname));
                    return null;
                }
            }
            // The stored JSON object is turned back into a value by `ExpressionValue.fromJson`;
            // the log shows at most 10 characters of it.
            ExpressionValue loaded = ExpressionValue.fromJson(this.savedVariables.getJSONObject(varname), varname);
            this.addLog("Variable '" + varname + "' loaded with value '" + loaded.asTruncatedText(10) + "'");
            return loaded;
        } catch (Exception e) {
            this.setError(new ExecutionError(line_number, ResourceIds2.ERROR_EXCEPTION, e.getMessage()));
            return null;
        }
    }

    /**
     * Marks all variable assignments via markDirty().
     */
    public void disposeVariables() {
        // Entries stay in the map; only their state is changed through `markDirty()`.
        for (SetVariableAction action : (Collection<SetVariableAction>) this.variables.values()) {
            action.markDirty();
        }
    }

    public void startWaiting() {
        this.waiting = true;
    }

    public void stopWaiting() {
        this.waiting = false;
    }

    /**
     * First error wins: with errors A then B, `getError` returns A, while both appear in the log
     * as "Exception:" lines.
     */
    public void setError(ExecutionError error) {
        if (this.error == null) {
            this.error = error;
        }
        this.addLog("Exception: " + error.toMessage());
    }

    /**
     * Reads the static `current`, not the receiver. Mode 0 puts the newest-first log into the
     * editor dialog, mode 2 hands a single result string to the test runner, and other modes show
     * nothing.
     */
    public void showResult() {
        // mode 0 = editor, mode 2 = bot test
        if (current.getMode() == 0) {
            ItemEditorDialog.setSecondaryText(current.buildLog());
        } else if (current.getMode() == 2) {
            SetVariableAction uvar = (SetVariableAction) current.getVariables().get("TEXT");
            // In bot test mode the runner gets the error message if one exists, otherwise a
            // missing-TEXT message if `TEXT` was never put, otherwise the text of `TEXT`.
            KeyboardTestRunner.onScriptResult((current.getError() != null) ? "ERROR: " + current.getError().toMessage() : ((uvar == null) ? "ERROR: No code assignment TEXT" : uvar.getValue().asText()));
        }
    }

    /**
     * Clears the log and makes `start` its first entry, which `insertLog` places later entries
     * after.
     */
    void resetLog(String start) {
        this.log.clear();
        this.addLog(start);
    }

    /**
     * Refuses to change the stored `TYPE` of an existing name and records a type-mismatch error
     * instead. If `toJson` returns null nothing is saved and no error is set. Each successful save
     * writes the whole store.
     */
    public void saveVariable(String varname, ExpressionValue value, int line_number) {
        if (this.savedVariables == null) {
            this.savedVariables = FileStore.loadSavedVariables();
        }
        try {
            if (this.savedVariables != null) {
                JSONObject vdata = value.toJson();
                if (vdata != null) {
                    // Check if existing value has same type
                    if (FileUtils.hasJsonObject(this.savedVariables, varname) && FileUtils.hasJsonString(this.savedVariables.getJSONObject(varname), "TYPE") &&
                            ! this.savedVariables.getJSONObject(varname).getString("TYPE").equals(vdata.getString("TYPE"))) {
                        this.setError(new ExecutionError(line_number, ResourceIds2.ERROR_VARIABLE_TYPE_MISMATCH, varname, this.savedVariables.getJSONObject(varname).getString("TYPE"), vdata.getString("TYPE")));
                    } else {
                        this.savedVariables.put(varname, vdata);
                        FileStore.saveSavedVariables(this.savedVariables);
                        // Counted after the put, so the total includes the variable just saved.
                        int keys = this.savedVariables.length();
                        this.addLog("Variable '" + varname + "' saved with value '" + value.asTruncatedText(10) + "', " + keys + " variables in total");
                    }
                }
            } else {
                this.setError(new ExecutionError(line_number, ResourceIds2.ERROR_VARIABLES_NOT_AVAILABLE, varname));
            }
        } catch (Exception e) {
            this.setError(new ExecutionError(line_number, ResourceIds2.ERROR_EXCEPTION, e.getMessage()));
        }
    }

    public void setInputValue(String inputValue) {
        this.inputValue = inputValue;
    }

    public void setInputText(String controllerValue) {
        this.inputText = controllerValue;
    }

    public void markStart() {
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Stored under the upper-cased name while the action keeps the name as given, so "text" and
     * "TEXT" share one slot and the later put replaces the earlier.
     */
    public void putNumber(String name, float value, int line_start) {
        SetVariableAction assignment = new SetVariableAction(name, new FloatValue(value), line_start);
        this.variables.put(name.toUpperCase(), assignment);
    }

    public void putText(String name, String value, int line_start) {
        SetVariableAction assignment = new SetVariableAction(name, new TextValue(value), line_start);
        this.variables.put(name.toUpperCase(), assignment);
    }

    public void putBoolean(String name, boolean value, int line_start) {
        SetVariableAction assignment = new SetVariableAction(name, new BoolValue(value), line_start);
        this.variables.put(name.toUpperCase(), assignment);
    }

    /**
     * Keyed by the upper-cased name of the assignment itself, replacing any earlier assignment to
     * that name.
     */
    public void putVariable(SetVariableAction assignment) {
        this.variables.put(assignment.getVariableName().toUpperCase(), assignment);
    }

    void addLog(String s) {
        this.log.add(s);
    }

    void insertLog(String s) {
        // Places the message right after the first entry; the log must hold at least one entry,
        // since `add(1, ...)` on an empty list throws `IndexOutOfBoundsException`.
        this.log.add(1, s);
    }

    public boolean hasVariable(String name) {
        return this.variables.containsKey(name.toUpperCase());
    }

    /**
     * An unavailable store and a missing name both record `ERROR_VARIABLE_NOT_FOUND`; a successful
     * delete removes the entry and writes the whole store.
     */
    public void deleteVariable(String varname, int line_number) {
        if (this.savedVariables == null) {
            this.savedVariables = FileStore.loadSavedVariables();
        }
        try {
            if (this.savedVariables != null && FileUtils.hasJsonObject(this.savedVariables, varname)) {
                if (!FileUtils.hasJsonObject(this.savedVariables, varname)) {
                    this.setError(new ExecutionError(line_number, ResourceIds2.ERROR_VARIABLE_NOT_FOUND, varname));
                } else {
                    this.savedVariables.remove(varname);
                    FileStore.saveSavedVariables(this.savedVariables);
                    this.addLog("Variable '" + varname + "' deleted");
                }
            } else {
                this.setError(new ExecutionError(line_number, ResourceIds2.ERROR_VARIABLE_NOT_FOUND, varname));
            }
        } catch (Exception e) {
            this.setError(new ExecutionError(line_number, ResourceIds2.ERROR_EXCEPTION, e.getMessage()));
        }
    }

    public void markExited() {
        // Makes `finish` log Exited, even when an error was also recorded.
        this.exited = true;
    }

    /**
     * Returns the live map, so changes made through it affect this execution, including what
     * `showResult` and `syncWithEditor` read.
     */
    public HashMap<String, SetVariableAction> getVariables() {
        return this.variables;
    }

    /**
     * The lookup is case-insensitive; returns null when the name was never put.
     */
    public ExpressionValue getVariableValue(String name) {
        SetVariableAction var = (SetVariableAction) this.variables.get(name.toUpperCase());
        if (var == null) {
            return null;
        }
        return var.getValue();
    }

    public int getMode() {
        return this.mode;
    }

    public ExecutionError getError() {
        return this.error;
    }

    public String getInputValue() {
        return this.inputValue;
    }

    public String getInputText() {
        return this.inputText;
    }

    /**
     * Reads the `DATE` field stored with a saved variable, parses it with
     * `FileUtils.parseDateMillis` and wraps it in a calendar in the default time zone. A missing
     * store, name or date each record an error and return null.
     */
    public DateValue loadDate(String varname, int line_number) {
        if (this.savedVariables == null) {
            this.savedVariables = FileStore.loadSavedVariables();
        }
        try {
            if (this.savedVariables == null || !FileUtils.hasJsonObject(this.savedVariables, varname)) {
                this.setError(new ExecutionError(line_number, ResourceIds2.ERROR_VARIABLE_NOT_FOUND, varname));
                return null;
            } else if (this.savedVariables.getJSONObject(varname).has("DATE")) {
                Date savetime = FileUtils.parseDateMillis(this.savedVariables.getJSONObject(varname).getString("DATE"));
                GregorianCalendar cal = new GregorianCalendar();
                cal.setTime(savetime);
                DateValue loaded = new DateValue(cal);
                this.addLog("Variable '" + varname + "' has been saved on " + loaded.asText());
                return loaded;
            } else {
                this.setError(new ExecutionError(line_number, ResourceIds2.ERROR_EXCEPTION, "No saved date for variable '" + varname + "'"));
                return null;
            }
        } catch (Exception e) {
            this.setError(new ExecutionError(line_number, ResourceIds2.ERROR_EXCEPTION, e.getMessage()));
            return null;
        }
    }

    /**
     * Selects keys that contain the filter anywhere, not only at the start; for example, "abc"
     * matches "xabcx". A null or empty filter selects all keys. The result is comma-separated
     * without spaces, in the store's iteration order.
     */
    public String listVariables(String startswith, int line_number) {
        StringBuilder list = new StringBuilder();
        if (this.savedVariables == null) {
            this.savedVariables = FileStore.loadSavedVariables();
        }
        int count = 0;
        try {
            if (this.savedVariables != null) {
                for (Iterator<String> it = this.savedVariables.keys(); it.hasNext(); ) {
                        String key = it.next();
                        if (startswith == null || startswith.isEmpty() || key.contains(startswith)) {
                            list.append((list.length() > 0) ? "," : "").append(key);
                            count++;
                        }
                }
            } else {
                this.setError(new ExecutionError(line_number, ResourceIds2.ERROR_EXCEPTION, "No variables saved"));
            }
        } catch (Exception e) {
            this.setError(new ExecutionError(line_number, ResourceIds2.ERROR_EXCEPTION, e.getMessage()));
        }
        // Logged even after an error, with a total of 0 when the store could not be loaded.
        this.addLog("Found " + count + " variables, " + ((this.savedVariables != null) ? this.savedVariables.length() : 0)+" variables in total");

        return list.toString();
    }

    public boolean isExited() {
        return this.exited;
    }
}
