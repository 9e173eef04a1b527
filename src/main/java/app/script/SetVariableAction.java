/*
 * Stores one named script variable as a node that holds its value. The execution's variable map
 * holds these objects, and formatValue reads the MAX_LOG_CHARS entry from that map in the same
 * way. The stored value is frozen, so copies of it share one instance, and assign writes new
 * values into that instance. assign converts each incoming value into the stored type or reports a
 * type mismatch. A successful assign logs the new value and marks the variable assigned; pinned
 * and dirty are flags set only through pin and markDirty.
 */
package app.script;

import java.util.Locale;

import app.res.ResourceIds2;

public class SetVariableAction extends CodeNode {
    //A simple action: set the variable's value, unless the assigned value does not match, then there is an error
    private final String variableName;
    private final ExpressionValue value;
    private final int row;

    private boolean pinned = false;
    private boolean dirty = false;

    private boolean assigned = false;

    public SetVariableAction(String variableName, ExpressionValue value, int row) {
        this.variableName = variableName;
        this.value = value;
        this.row = row;
        // value must be non-null, because freeze is called on it; from here on, copy returns this
        // same object.
        value.freeze();
    }

    public ExpressionValue getValue() {
        return value;
    }
    public String getVariableName() {
        return variableName;
    }

    public String formatValue(ScriptExecution context) {
        if (value == null) return "NULL";
        if (value instanceof TextValue) {
            String text = ((TextValue) value).getText();
            // The limit comes from the MAX_LOG_CHARS variable, which must hold a float. Without
            // that variable the limit is -1 and text is never shortened.
            float maxCharacters = ((context.getVariables().get("MAX_LOG_CHARS")) != null) ? ((FloatValue) ((SetVariableAction) context.getVariables().get("MAX_LOG_CHARS")).value).getValue() : -1;
            if (text == null) return "NULL";
            // With a limit of 100, a 500-character text is logged as "500 chars" instead of its
            // content.
            if (maxCharacters > 0 && text.length() > maxCharacters) return text.length() + " chars";
            else return "\"" + text + "\"";
        }
        else if (value instanceof FloatValue) {
            float value = ((FloatValue) this.value).getValue();
            // Whole numbers print without a fraction, so 3.0 gives "3" and 2.5 gives "2.5". Values
            // beyond int range, such as 1e10, fail the cast test and print as "1.0E10".
            return ((value == (int)value) ?  ("" + String.format(Locale.US, "%d", (int)value)) : ("" + String.format(Locale.US, "%s", value)));
        }
        else if (value instanceof BoolValue) {
            String displayText = ((BoolValue) this.value).getDisplayText();
            return displayText;
        }
        else if (value instanceof DateValue) {
            String text = ((DateValue) this.value).formatDate();
            return text;
        }
        else if (value instanceof DecimalValue) {
            String duration = ((DecimalValue) this.value).formatDuration();
            return duration;
        }
        else if (value instanceof Reference) {
            Reference ref = ((Reference) this.value);
            // A call is shown by its target's type name instead of a value.
            return ref.getTarget().getTypeName();
        }
        else
            return "";

    }

    public boolean isAssigned() {
        return assigned;
    }
    public boolean isDirty() {return dirty;}
    public boolean isPinned() {
        return pinned;
    }

    public void markDirty() {dirty = true;}

    public void pin() {pinned = true;}

    public void assign(ExpressionValue value, ScriptExecution execution) {
        // A null incoming or stored value is ignored silently, with no error, no log entry and no
        // change to assigned.
        if (value == null) return;
        if (this.value == null) return;

        // A stored Formula accepts no value at all.
        if (this.value.isGroup()) {
            execution.setError(new ExecutionError(row, ResourceIds2.TYPE_MISMATCH, value.getTypeName(), this.value.getTypeName()));
            return;
        }

        // A text variable takes any value kind and stores its display text. In every branch the
        // stored value keeps its own type; only its content changes.
        if (this.value.isString()) {
            if (value.isString()) {
                ((TextValue) this.value).setText(((TextValue) value).getText());
            }
            else if (value.isFloat()) {
                ((TextValue) this.value).setText(((FloatValue) value).formatText());
            }
            else if (value.isBool()) {
                ((TextValue) this.value).setText(((BoolValue) value).getDisplayText());
            }
            else if (value.isDate()) {
                ((TextValue) this.value).setText(((DateValue) value).formatDate());
            }
            else if (value.isTimeSpan()) {
                ((TextValue) this.value).setText(((DecimalValue) value).formatDuration());
            }
        }
        else if (this.value.isFloat()) {
            if (value.isFloat())
                ((FloatValue) this.value).setValue(((FloatValue) value).getValue());
            else {
                execution.setError(new ExecutionError(row, ResourceIds2.TYPE_MISMATCH, value.getTypeName(), this.value.getTypeName()));
                return;
            }
        }
        else if (this.value.isBool()) {
            // Besides booleans, the floats 0 and 1 are accepted. 1 sets true and 0 sets false,
            // while 0.5 is a type mismatch.
            if (value.isBool()) {
                ((BoolValue) this.value).setValue(((BoolValue) value).getValue());
            }
            else if (value.isFloat() && (((FloatValue) value).getValue() == 0 || ((FloatValue) value).getValue() == 1)) {
                ((BoolValue) this.value).setValue(((FloatValue) value).getValue() == 1);
            }
            else {
                execution.setError(new ExecutionError(row, ResourceIds2.TYPE_MISMATCH, value.getTypeName(), this.value.getTypeName()));
                return;
            }
        }
        else if (this.value.isDate()) {
            if (value.isDate()) {
                ((DateValue) this.value).setCalendar(((DateValue)value).getCalendar());
            }
            else {
                execution.setError(new ExecutionError(row, ResourceIds2.TYPE_MISMATCH, value.getTypeName(), this.value.getTypeName()));
                return;
            }
        }
        else if (this.value.isTimeSpan()) {
            if (value.isTimeSpan()) {
                ((DecimalValue) this.value).setAmount(((DecimalValue)value).getAmount());
            }
            else {
                execution.setError(new ExecutionError(row, ResourceIds2.TYPE_MISMATCH, value.getTypeName(), this.value.getTypeName()));
                return;
            }
        }
        // Each mismatch returns earlier, so only a write that gets this far is logged and marks
        // the variable assigned.
        execution.addLog("Set variable '" + variableName + "' to " + formatValue(execution));
        assigned = true;
    }
}
