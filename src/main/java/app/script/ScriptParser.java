/*
 * Turns script source text into a tree of CodeBlock and ScriptLine nodes and reports the first
 * syntax problem through the ScriptExecution. parseCode first seeds the execution with system
 * variables. Depending on the type, their values come from the live editor, from the stored
 * SystemVariables test values, or are left empty. It then hands the whole source to parseBlock.
 * parseBlock scans the characters once, tracking strings, comments and bracket depth, and cuts
 * statements at top-level semicolons and at brace-delimited blocks, recursing into each block body
 * with a fresh CodeBlock. The loop checks execution.getError() on every character, so the first
 * recorded error ends parsing; afterwards parseCode logs the pinned variables that ended up dirty.
 */
package app.script;

import de.renrivia.keyboarddesigner.Controls.KeyboardView;
import de.renrivia.keyboarddesigner.EditorConnector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.res.ResourceIds2;

import app.core.KeyboardDatabase;
import app.core.TextState;
import app.core.KeySequence;
import app.core.FileUtils;
import app.core.DesignerApp;

/**
 * This class parses script code into code blocks and checks script syntax errors.
 */

public abstract class ScriptParser  {

    /**
     * Parses a code string into a code block. Errors are reported to the execution.
     * Type 1 uses the current editor state, type 0 the stored test values and type 2 empty values.
     */
    static CodeBlock parseCode(String code, ScriptExecution execution, int type) {

        // Set input system variables

        execution.addLog("Add system variables " + FileUtils.currentTimeString());

        // These six variables are set for every type before the type-specific ones; a type other
        // than 0, 1 or 2 gets only these six.
        execution.putNumber("MAX_LOG_CHARS", 20, 0);
        execution.putText("ACCEPTED_CHARS_STRING", "", 0);
        execution.putText("ACCEPTED_CHARS_FLOAT", "0123456789.,", 0); // Characters accepted to type as number
        execution.putNumber("MAX_FOR_COUNTER", 9999, 0);
        execution.putText("C_LB", KeySequence.ofChar('\n').toString(), 0); // Save the line break into a variable named C_LB
        // Types 0 and 2 are both test runs; only type 1 reads live editor state.
        execution.putBoolean("IS_TEST", type == 0 || type == 2, 0);

        // Only type 1 takes this branch; types 0 and 2 are matched by the else-if branches below.
        boolean isExecuted = (type == 1);

        if (isExecuted) {

            // Get current selection (type = 1)

            int i = TextState.current();
            // The positions must satisfy 0 <= start <= end <= text length, because the substring
            // calls below throw StringIndexOutOfBoundsException otherwise.
            int start = TextState.selectionStart(i);
            int end = TextState.selectionEnd(i);
            String text = TextState.plainText().toString();
            String word = TextState.currentWord(i).toString();

            KeySequence keyboardKeyPerformSymbol = KeyboardView.getPressedKeyboardKeyPressSymbolOfUsedKeyboard();

            execution.putText("TEXT", text, 0);
            // Worked example: text "hello" with start = end = 3 gives TEXT_BEFORE "hel",
            // TEXT_AFTER "lo", TEXT_CHAR "l" and an empty TEXT_MARKED.
            execution.putText("TEXT_BEFORE", text.substring(0, start), 0);
            execution.putText("TEXT_AFTER", text.substring(end), 0);
            execution.putText("TEXT_WORD", word, 0);
            // At start 0 there is no character before the cursor, so TEXT_CHAR becomes empty
            // instead of calling substring(-1, 0).
            execution.putText("TEXT_CHAR", start == 0 ? "" : text.substring(start - 1, start) , 0);
            execution.putText("TEXT_MARKED", text.substring(start, end), 0);
            execution.putText("WRITE_TEXT", "", 0);
            // Here and below, a lookup that can yield null (app instance, layout, selected key,
            // id, package or key symbol) falls back to an empty string.
            execution.putText("CLIPBOARD", DesignerApp.getInstance() != null && DesignerApp.getInstance().getClipboardText() != null ? DesignerApp.getInstance().getClipboardText().toString() : "", 0);
            execution.putNumber("CURSOR_START", start, 0);
            execution.putNumber("CURSOR_END", end, 0);
            execution.putNumber("LEVEL", EditorConnector.getSizeLevel(), 0);
            execution.putText("LANGUAGE", KeyboardDatabase.getCurrentDesignName(), 0);
            execution.putText("DESIGN_NAME", KeyboardDatabase.getCurrentLayout() != null ? KeyboardDatabase.getCurrentLayout().getName() : "", 0);
            execution.putText("DESIGN_ID", KeyboardDatabase.getCurrentLayout() != null && KeyboardDatabase.getCurrentLayout().getId() != null ? KeyboardDatabase.getCurrentLayout().getId().toString() : "", 0);
            execution.putText("MODE_NAME", KeyboardDatabase.getCurrentSelectedKey() != null ? KeyboardDatabase.getCurrentSelectedKey().getName() : "", 0);
            execution.putText("MODE_ID", KeyboardDatabase.getCurrentSelectedKey() != null && KeyboardDatabase.getCurrentSelectedKey().getIdentifier() != null ? KeyboardDatabase.getCurrentSelectedKey().getIdentifier().toString() : "", 0);
            execution.putText("KEY_SYMBOL_PRESS", keyboardKeyPerformSymbol == null ? "" : keyboardKeyPerformSymbol.toString(), 0);
            execution.putText("APP_NAME", DesignerApp.getInstance() == null ? "" : DesignerApp.getInstance().getAppName(), 0);
            execution.putText("APP_PACKAGE", DesignerApp.getInstance() == null || DesignerApp.getInstance().getAppPackage() == null ? "" : DesignerApp.getInstance().getAppPackage(), 0);

        }
        else if (type == 0) {

            // Load system variables

            SystemVariables.load();

            // Values come from the static SystemVariables fields, filled from settings by the
            // load() call above on first use; the cursor positions here are fixed at 0 and 1.
            execution.putText("TEXT", SystemVariables.text, 0);
            execution.putText("TEXT_BEFORE", SystemVariables.textBefore, 0);
            execution.putText("TEXT_AFTER", SystemVariables.textAfter, 0);
            execution.putText("TEXT_WORD", SystemVariables.textWord, 0);
            execution.putText("TEXT_CHAR", SystemVariables.textChar, 0);
            execution.putText("TEXT_MARKED", SystemVariables.textMarked, 0);
            execution.putText("WRITE_TEXT", "", 0);
            execution.putText("CLIPBOARD", SystemVariables.clipboard, 0);
            execution.putNumber("CURSOR_START", 0, 0);
            execution.putNumber("CURSOR_END", 1, 0);
            execution.putText("LEVEL", SystemVariables.level, 0);
            execution.putText("LANGUAGE", SystemVariables.language, 0);
            execution.putText("DESIGN_NAME", SystemVariables.designName, 0);
            execution.putText("DESIGN_ID", SystemVariables.designId, 0);
            execution.putText("MODE_NAME", SystemVariables.modeName, 0);
            execution.putText("MODE_ID", SystemVariables.modeId, 0);
            execution.putText("KEY_SYMBOL_PRESS", SystemVariables.keySymbolPress, 0);
            execution.putText("APP_NAME", SystemVariables.appName, 0);
            execution.putText("APP_PACKAGE", SystemVariables.appPackage, 0);

        }
        else if (type == 2) {

            // Load system variables

            SystemVariables.load();

            // Type 2 still calls load() but sets every text variable to an empty string and fixes
            // the cursor positions at 2 and 3.
            execution.putText("TEXT", "", 0);
            execution.putText("TEXT_BEFORE", "", 0);
            execution.putText("TEXT_AFTER", "", 0);
            execution.putText("TEXT_WORD", "", 0);
            execution.putText("TEXT_CHAR", "", 0);
            execution.putText("TEXT_MARKED", "", 0);
            execution.putText("WRITE_TEXT", "", 0);
            execution.putText("CLIPBOARD", "", 0);
            execution.putNumber("CURSOR_START", 2, 0);
            execution.putNumber("CURSOR_END", 3, 0);
            execution.putText("LEVEL", "", 0);
            execution.putText("LANGUAGE", "", 0);
            execution.putText("DESIGN_NAME", "", 0);
            execution.putText("DESIGN_ID", "", 0);
            execution.putText("MODE_NAME", "", 0);
            execution.putText("MODE_ID", "", 0);
            execution.putText("KEY_SYMBOL_PRESS", "", 0);
            execution.putText("APP_NAME", "", 0);
            execution.putText("APP_PACKAGE", "", 0);

        }

        execution.disposeVariables();

        execution.addLog("Start parsing code " + FileUtils.currentTimeString());

        // The root block starts counting lines at 1 with recursion level 0, and the list
        // parseBlock returns is appended to the root's children.
        CodeBlock result = new CodeBlock();
        result.getChildren().addAll(parseBlock(code, execution, result, 1, 0));

        boolean atLeastOne = false;
        // Each value is cast to SetVariableAction, so every entry in the variables map must be
        // one; a pinned value that is dirty is logged through insertLog as a system variable the
        // script set.
        for (Map.Entry var : execution.getVariables().entrySet()) {

            if (var != null && ((SetVariableAction) var.getValue()).isPinned() && ((SetVariableAction) var.getValue()).isDirty()) {

                execution.insertLog("Set system variable '" + (String) var.getKey() + "' to " + ((SetVariableAction) var.getValue()).formatValue(execution));
                atLeastOne = true;

            }

        }

        // When no such variable was logged and parsing recorded no error, resetLog is called with
        // a single note; after an error the log is left as it is.
        if (!atLeastOne && execution.getError() == null) {
            execution.resetLog("No system variable used " + FileUtils.currentTimeString());
        }

        return result;

    }

    /**
     * Internal method for parsing a codeblock
     * @param code Code string to parse
     * @param execution Script execution block
     * @param result Codeblock linked with code
     * @param startLine Startline number
     * @param level Current recursion level
     * @return List collected from nested blocks without condition
     */
    static List parseBlock(String code, ScriptExecution execution, CodeBlock result, int startLine, int level) {

        // Parse errors are not put into this list; they are recorded through execution.setError,
        // which ends every parsing loop.
        List errors = new ArrayList<>();
        // The level counts from 0 at the root, so at most 21 nested levels are parsed; anything
        // deeper is skipped and yields an empty list.
        if (level > 20) return errors; // Stop on too deep recursion

        boolean isString = false;
        boolean isComment = false;
        boolean isLongComment = false;
        // braceCount tracks curly nesting, so only a brace that closes back to depth 0 ends a
        // block; conditionCount tracks round brackets, so semicolons and closing braces inside
        // them are not treated as terminators.
        int braceCount = 0;
        int conditionCount = 0;

        // start marks where the current statement or block header begins; contentStart holds the
        // index of the open top-level brace, -1 when none is open.
        int start = 0;
        int contentStart = -1;
        String condition = "";
        int conditionLine = 0;

        // line counts newlines outside strings from startLine and is passed to ScriptLine and
        // ExecutionError as the error position.
        int line = startLine;

        // The loop also stops as soon as any error is recorded, including errors set by ScriptLine
        // constructors or nested calls.
        for (int i = 0; i < code.length() && execution.getError() == null; i++) {

            // Get current character
            char c = code.charAt(i);

            // Check if a string starts or ends (escaped quotes inside a string are skipped)
            if (c == '\"' && !isComment && !isLongComment && (i == 0 || code.charAt(i - 1) != '\\' || !isString)) {
                // A quote preceded by a backslash does not toggle while inside a string, so "a\"b"
                // stays one string; outside a string any quote opens one.
                isString = !isString;
            }

            // Increase line counter
            if (!isString && c == '\n') {
                line++;
                // End line comment?
                if (isComment) {
                    isComment = false;
                    // Moving start past the newline keeps the comment text out of the next
                    // statement or block header.
                    start = i + 1;
                }
            }

            // Check if a line comment starts with //
            if (!isString && c == '/' && code.length() > i + 1 && code.charAt(i + 1) == '/') {
                // Because the checks form an else-if chain, the slash is not examined further; the
                // !isComment guards then ignore every character up to the newline.
                isComment = true;
            }

            // Check if a multiline comment starts with /*
            else if (!isString && !isComment && c == '/' && code.length() > i + 1 && code.charAt(i + 1) == '*') {
                isLongComment = true;
            }

            // Check if a multiline comment ends with */
            else if (!isString && isLongComment && c == '*' && code.length() > i + 1 && code.charAt(i + 1) == '/') {
                isLongComment = false;
                start = i + 2;
            }

            // Count of round braces must be 0 at end of code block
            else if (!isString && !isComment && !isLongComment && c == '(') {
                // Round brackets are counted before any brace, so the brackets of if (a) { ... }
                // are balanced by the time the brace is seen.
                conditionCount++;
            }
            else if (!isString && !isComment && !isLongComment && c == ')') {
                conditionCount--;
            }

            // If code area starts on first level process all code before as condition
            else if (!isString && !isComment && !isLongComment && c == '{') {

                if (braceCount == 0) {
                    // Only the outermost brace captures a header: for "if (a > 1) { b = 2; }", the
                    // text "if (a > 1)" becomes the condition and contentStart records the index
                    // of the brace.
                    condition = code.substring(start, i).trim();
                    conditionLine = line;
                    contentStart = i;
                }

                braceCount++;

            }

            // New code block level is created  with the { char
            // If the end of the current code block is reached, parse starts with the code content of the block
            else if (!isString && !isComment && !isLongComment && conditionCount == 0 && c == '}' && execution.getError() == null) {

                // A closing brace is only counted while round brackets are balanced.
                braceCount--;

                if (braceCount == 0) {

                    // content is the text strictly between the outer braces; inner braces stay in
                    // it for the recursive call.
                    String content = code.substring(contentStart + 1, i);

                    // A block without a header is a plain nested scope, and its returned list is
                    // merged into this one.
                    if (condition.trim().isEmpty()) {

                        CodeBlock child = new CodeBlock();
                        result.addChild(child);
                        // The child parse starts at conditionLine, the line of the opening brace,
                        // because content begins right after that brace.
                        errors.addAll(ScriptParser.parseBlock(content, execution, child, conditionLine, level + 1));

                    }
                    else {

                        // The header is classified by case-insensitive prefix in the order for,
                        // if, else if, else; any other header records an invalid-block error.
                        boolean isFor = condition.trim().toLowerCase().startsWith("for");

                        ScriptLine forLine = null;

                        if (isFor) {
                            // The for line is built and added before its body is parsed, with a
                            // null body that setBody fills in afterwards, so it keeps its place
                            // among its siblings.
                            forLine = new ScriptLine(condition.trim(), null, execution, conditionLine);
                            if (execution.getError() == null) {
                                result.addChild(forLine);
                            }
                        }

                        CodeBlock child = new CodeBlock();
                        // The list returned for a headed block is discarded; errors inside its
                        // body still stop parsing through execution.getError().
                        ScriptParser.parseBlock(content, execution, child, conditionLine, level + 1);

                        if (forLine != null) {
                            forLine.setBody(child);
                        }
                        else if (condition.trim().toLowerCase().startsWith("if")) {

                            // The if line is added only when its construction recorded no error.
                            ScriptLine ifLine = new ScriptLine(condition.trim(), child, execution, conditionLine);
                            if (execution.getError() == null) {
                                result.addChild(ifLine);
                            }

                        }
                        else if (condition.trim().toLowerCase().startsWith("else") && condition.substring(4).trim().toLowerCase().startsWith("if") && result.getLastRow() != null) {

                            // substring(4) strips the leading "else" (the condition is already
                            // trimmed), so "else if (b)" yields "if (b)".
                            ScriptLine ifLine = new ScriptLine(condition.substring(4).trim(), child, execution, conditionLine);
                            if (execution.getError() == null) {

                                // Wrap everything in a single code node
                                if (result.getLastRow() != null) {

                                    // The new if is wrapped in its own block as the else branch of
                                    // the previous row and then becomes the last row. For example,
                                    // in "if (a) {} else if (b) {} else {}" the final else
                                    // attaches to the if (b) line.
                                    CodeBlock nestedChild = new CodeBlock();
                                    nestedChild.addChild(ifLine);

                                    result.getLastRow().setElseBlock(nestedChild);
                                    result.setLastRow(ifLine);

                                }

                            }

                        }
                        else if (condition.trim().equalsIgnoreCase("else") && result.getLastRow() != null) {

                            // Add as child to last if
                            result.getLastRow().setElseBlock(child);

                        }
                        else {
                            // Add last condition error (either: Unsupported short code block; else without if)
                            execution.setError(new ExecutionError(conditionLine, ResourceIds2.errorInvalidBlock, condition));
                        }

                    }

                    // Moving start past the brace and resetting contentStart to -1 lets the next
                    // header or statement begin after this block.
                    start = i + 1;
                    contentStart = -1;

                }

            }

            // If the code row ends with ; char, parse the row as script line
            else if (!isString && !isComment && !isLongComment && c == ';' && braceCount == 0 && conditionCount == 0 && execution.getError() == null) {

                // Statements end only at semicolons outside strings, comments, braces and round
                // brackets, so "for (i = 0; i < 3; i++)" is not cut at its inner semicolons.
                String content = code.substring(start, i).trim();

                // The row is tagged with the line of its terminating semicolon.
                ScriptLine row = new ScriptLine(content, execution, line);
                if (execution.getError() == null) {

                    // Type 3: row carries an else block for the last row
                    if (row.getType() == 3) {

                        // A type 3 row needs a preceding row to attach its else block to; without
                        // one, an invalid-block error is recorded and this level returns at once.
                        if (result.getLastRow() == null) {
                            execution.setError(new ExecutionError(line, ResourceIds2.errorInvalidBlock, content));
                            return errors;
                        }
                        result.getLastRow().setElseBlock(row.getElseBlock());

                        // Set row as last row
                        if (row.getElseBlock() != null &&
                                row.getElseBlock().getChildren() != null&&
                                row.getElseBlock().getChildren().size() > 0 &&
                                ((CodeNode) row.getElseBlock().getChildren().get(0)).isTerminalRow()) {
                            // When the first child of the else block reports isTerminalRow, it
                            // becomes the last row, so a later else attaches to it instead of to
                            // the earlier row.
                            result.setLastRow((ScriptLine) row.getElseBlock().getChildren().get(0));
                        }

                    }
                    else {
                        result.addChild(row);
                    }

                }

                // start moves past the semicolon whether or not the row was accepted; after an
                // error the loop ends anyway.
                start = i + 1;

            }

        }

        return errors;

    }

}
