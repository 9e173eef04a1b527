/*
 * Base type for all script values. It turns expression text into a value tree, evaluates that
 * tree, copies values and maps them to text and JSON. parseExpression builds three Formula levels:
 * the root joins boolean groups with & and |, each boolean group joins numeric groups with
 * comparison operators, and each numeric group holds operands joined by arithmetic operators.
 * Function calls become Reference operands that wrap a ScriptLine. evaluate runs those lines
 * through simplify and folds each Formula with Formula.evaluate. Errors go to the ScriptExecution
 * instead of being thrown, except in fromJson.
 */
package app.script;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import app.core.FileUtils;
import app.core.StringResources;
import app.res.ResourceIds2;

import org.json.JSONObject;

public abstract class ExpressionValue {
    /**
     * Subclasses read and write this directly. BoolValue uses it to mark an unset value, and copy
     * carries it over.
     */
    boolean temporary = true;
    /**
     * Set only by freeze. copy returns a frozen value as the same instance, so every holder shares
     * and changes one object.
     */
    private boolean frozen = false;
    /**
     * Unit suffixes that parseLiteral accepts for time spans. The chars are boxed to Character, so
     * contains with a char argument matches them.
     */
    private static final ArrayList timeUnits = new ArrayList() {{
        add('d'); add('h'); add('m'); add('s'); add('S');
    }};

    private static ExpressionValue parseExpression(String token, int depth, ScriptExecution execution, int row) {
        // Recursion through parenthesised groups stops at depth 20 with null.
        if (depth > 20) return null;
        ExpressionValue subExpression = null;
        // Each level starts with one empty child added with operator 0, the value used when an
        // operand has no preceding operator.
        Formula root = new Formula(), booleanFormula = new Formula(), numericFormula = new Formula();
        root.add2(booleanFormula,0);
        booleanFormula.add2(numericFormula, 0);
        int start = 0, depth2 = 0, parenStart= 0, operator = 0;
        boolean negate = false, inQuote = false;
        for (int j = 0; j < token.length() && execution.getError() == null; j ++) {
            char ch = token.charAt(j);
            // A quote flips the in-string state unless a backslash comes before it while already
            // inside a string, so an escaped quote does not end the text.
            if (ch == '"' && (j == 0 || token.charAt(j - 1) != '\\'|| !inQuote)) inQuote = !inQuote;
            if (!inQuote && ch == '(') {
                // Only the outermost opening parenthesis is recorded; nested ones just raise
                // depth2.
                if (depth2 == 0) parenStart = j;
                depth2++;
            }
            else if (!inQuote && ch == ')') {
                if (-- depth2 == 0) {
                    // The text between the last operator and the parenthesis is the function name.
                    // "(1+2)" is parsed recursively as a group, while "max(a, b)" becomes a
                    // Reference to a ScriptLine built from "max(a, b)".
                    String functionName = (start < parenStart) ? token.substring(start, parenStart).trim() : "";
                    String params = token.substring(parenStart + 1,j).trim();
                    ExpressionValue subExpression2 = (functionName.isEmpty()) ? parseExpression(params, depth + 1, execution, row) :
                        new Reference(new ScriptLine(functionName + "(" + params + ")", execution, row), row);
                    if (subExpression2 != null) {
                        if (negate && (subExpression2.isFloat())) {
                            ((FloatValue) subExpression2).negate();
                            negate = false; // apply a pending unary minus
                        }
                        if (subExpression2 != subExpression) {
                            if (negate && subExpression2.isFloat()) {
                                ((FloatValue) subExpression2).negate();
                                negate = false;
                            }
                            numericFormula.add2(subExpression2, operator);
                            operator = 0;
                        }
                        subExpression = subExpression2;
                    }
                    // Text after the closing parenthesis starts a new operand.
                    start = j + 1;
                }
            }
            else if (!inQuote && depth2 == 0 && (ch == '+' || ch == '-' || ch == '*' || ch == '/' || ch == '&' || ch == '|' || ch == '=' || ch == '<' || ch == '>' || ch == '!')) {
                // Operand text since the previous operator; it is empty when an operator directly
                // follows a parenthesised group or another operator.
                String tokenPart = token.substring(start, j).trim();
                ExpressionValue subExpression2 = subExpression;
                // A name known to the execution is taken as that variable's value before literal
                // parsing is tried.
                if (!tokenPart.isEmpty()) {
                    if (execution.hasVariable(tokenPart.toUpperCase())) subExpression2 = execution.getVariableValue(tokenPart);
                    else
                        subExpression2 = parseLiteral(tokenPart, execution, row);
                }
                if (subExpression2 != null) {
                    // When the operand is the same object as the last one added, nothing new was
                    // read, so it is not added again, and a '-' after another operator marks a
                    // unary minus. For "2*-3", the '-' sets negate; 3 is later negated to -3 and
                    // added with the '*' operator.
                    if (subExpression2 != subExpression) {
                        if (negate && subExpression2.isFloat()) {
                            ((FloatValue) subExpression2).negate();
                            negate = false; // apply a pending unary minus
                        }
                        numericFormula.add2(subExpression2, operator);
                        operator = 0;
                    }
                    else if (ch == '-' && operator != 0) {
                        negate = true;
                        start = j + 1;
                    }
                    subExpression = subExpression2;
                }
                else if (ch == '-') {
                    negate = true;
                    start = j + 1;
                }
                else
                    execution.setError(new ExecutionError(row, ResourceIds2.SCRIPT_ERROR, tokenPart));
                // The following character lets Formula.precedence tell two-character operators
                // from single ones.
                char nextChar = (j + 1 < token.length()) ? token.charAt(j + 1) : ' ';
                if (!negate) {
                    operator = Formula.precedence(ch, nextChar);
                    // The codes isCompoundOperator lists span two characters, so the second
                    // character is skipped.
                    if (isCompoundOperator(operator))
                        j++;
                    start = j + 1;
                }
                // A comparison closes the current numeric group and opens a new one inside the
                // boolean group, joined by the comparison operator.
                if (ch == '=' || ch == '<' || ch == '>' || ch == '!') {
                    // After j was advanced for a two-character operator, charAt(j) is its second
                    // character, which gives the same pair as before.
                    nextChar = (!negate && isCompoundOperator(operator)) ? token.charAt(j) : (j + 1 < token.length()) ? token.charAt(j + 1) : ' ';
                    numericFormula = new Formula();
                    booleanFormula.add2(numericFormula, Formula.precedence(ch, nextChar));
                }
                // & or | closes the current boolean group and opens a new one at the root level,
                // with a fresh numeric group inside it.
                if (ch == '&' || ch == '|') {
                    booleanFormula = new Formula();
                    nextChar = (j + 1 < token.length()) ? token.charAt(j + 1) : ' ';
                    root.add2(booleanFormula,Formula.precedence(ch, nextChar));
                    numericFormula = new Formula();
                    booleanFormula.add2(numericFormula, 0);
                }
            }
        }
        // Whatever follows the last operator is the final operand; here variables are looked up by
        // their upper-case name.
        if (start < token.length()) {
            subExpression = null;
            String tokenPart = token.substring(start).trim();
            if (execution.hasVariable(tokenPart.toUpperCase())) {
                subExpression = execution.getVariableValue(tokenPart.toUpperCase());
                if (subExpression == null) subExpression = null;
            }
            else
                subExpression = parseLiteral(tokenPart, execution, row);
            if (subExpression != null) {
                // A variable holding a Formula has its operands merged into the current numeric
                // group instead of being nested.
                if (subExpression.isGroup()) numericFormula.addAll((Formula)subExpression);
                else {
                    if (subExpression.isFloat() && negate) ((FloatValue) subExpression).negate();
                    numericFormula.add2(subExpression, operator);
                }
            }
            else
                execution.setError(new ExecutionError(row, ResourceIds2.SCRIPT_ERROR, tokenPart));
        }
        // Collapses each level that has a single operand, keeping the operator of the lifted
        // operand. "3" ends as a plain FloatValue, and "a+1" ends as one numeric Formula instead
        // of three nested Formulas.
        for (int j = 0; j < root.getOperands().size(); j ++) {
            Formula formula = (Formula)root.getOperands().get(j);
            for (int i = 0; i < formula.getOperands().size(); i ++) {
                Formula subFormula = (Formula)formula.getOperands().get(i);
                if (subFormula.getOperands().size() == 1)
                    formula.setOperandAt(i, (ExpressionValue) subFormula.getOperands().get(0), (Integer) subFormula.getOperators().get(0));
            }
            if (formula.getOperands().size() == 1)
                root.setOperandAt(j, (ExpressionValue) formula.getOperands().get(0), (Integer) formula.getOperators().get(0));
        }
        if (root.getOperands().isEmpty()) return null;
        else if (root.getOperands().size() == 1) return (ExpressionValue)root.getOperands().get(0);
        else
            return root;
    }

    // Returns a single value, a Formula, or null when nothing could be parsed
    public static ExpressionValue parse(String input, ScriptExecution execution, int row) {
        return parseExpression(input, 0, execution, row);
    }

    public static ExpressionValue fromJson(JSONObject object, String callName) throws Exception {
        // TYPE picks the value kind, and VALUE must have the matching JSON type. Dates are epoch
        // milliseconds and time spans are decimal amounts, both stored as strings.
        if (object != null && FileUtils.hasJsonString(object, "TYPE")) {
            String typeName = object.getString("TYPE");
            switch (typeName) {
                case "string":
                    if (FileUtils.hasJsonString(object, "VALUE"))
                        return new TextValue(object.getString("VALUE"));
                    break;
                case "float":
                    if (FileUtils.hasJsonNumber(object, "VALUE"))
                        try {
                            return new FloatValue((float)object.getDouble("VALUE"));
                        } catch (Exception ignored) {}
                    break;
                case "bool":
                    if (FileUtils.hasJsonBoolean(object, "VALUE"))
                        return new BoolValue(object.getBoolean("VALUE"));
                    break;
                case "date":
                    if (FileUtils.hasJsonString(object, "VALUE"))
                        try {
                            long dateVal = Long.parseLong(object.getString("VALUE"));
                            GregorianCalendar greg = new GregorianCalendar();
                            greg.setTimeInMillis(dateVal);
                            return new DateValue(greg);
                        } catch (Exception ignored) {}
                    break;
                case "timeSpan":
                    if (FileUtils.hasJsonString(object, "VALUE")) {
                        try {
                            return new DecimalValue(new BigDecimal(object.getString("VALUE")));
                        } catch (Exception ignored) {}
                    }
                    break;
            }
        }
        // Reached for an unknown TYPE, a missing or mistyped VALUE, or a value that fails to
        // parse; callName is placed in the message.
        throw new Exception(StringResources.formatResource(ResourceIds2.SCRIPT_ERROR, callName));
    }

    private static boolean isCompoundOperator(int operator) {
        return operator == 10 || operator == 11 || operator == 12;
    }

    private ExpressionValue simplify(ScriptExecution execution, int row, boolean resume, int depth) {
        if (depth > 20) return null;
        // A call runs its target ScriptLine. If that line starts waiting, control falls through
        // and the Reference itself is returned, so evaluation can resume later.
        if (isCall() && !execution.isWaiting() && !execution.isExited()) {
            Reference callFunctionAction = (Reference)this;
            callFunctionAction.getTarget().execute(execution, resume);
            // When resuming, the wait is cleared after the target runs, so the target's result is
            // returned right away.
            if (resume) {execution.stopWaiting();resume = false;}
            if (!execution.isWaiting()) return callFunctionAction.getTarget().getResult();
        }
        if (isGroup()) {
            // Operands are simplified in order; once one starts waiting, the rest are kept as they
            // are. Null results are dropped.
            List filteredChildren = new ArrayList();
            for (ExpressionValue subExpression : (List<ExpressionValue>) ((Formula) this).getOperands()) {
                if (!execution.isWaiting())
                    subExpression = subExpression.simplify(execution, row, resume, depth + 1);
                if (subExpression != null) filteredChildren.add(subExpression);
            }
            ((Formula) this).setOperands(filteredChildren);
            if (!execution.isWaiting())
                return ((Formula) this).evaluate(execution, row);
            else
                return this;
        }
        else
            return this;
    }

    /**
     * Tries each form in a fixed order. A plain number gives a FloatValue, and a number with a
     * unit suffix such as "90s" gives a DecimalValue. Quoted text gives a TextValue without the
     * quotes, and true or false in any case gives a BoolValue. A variable name comes next, and
     * anything else sets an error and returns null.
     */
    public static ExpressionValue parseLiteral(String token, ScriptExecution execution, int row) {
        token = token.trim();
        if (FileUtils.isNumeric(token)) return new FloatValue(Float.parseFloat(token));
        else if (token.length() > 1 && FileUtils.isNumeric(token.substring(0, token.length() - 1)) && timeUnits.contains(token.charAt(token.length() - 1)))
            return new DecimalValue(Float.parseFloat(token.substring(0, token.length() - 1)), token.charAt(token.length() - 1));
        else if (token.startsWith("\"") && token.endsWith("\""))
            return new TextValue(token.substring(1, token.length() - 1));
        else if (token.equalsIgnoreCase("true")|| token.equalsIgnoreCase("false"))
            return new BoolValue(token.equalsIgnoreCase("true"));
        else if (execution.hasVariable(token.toUpperCase()))
            return execution.getVariableValue(token.toUpperCase());
        else {
            execution.setError(new ExecutionError(row, ResourceIds2.SCRIPT_ERROR, token));
            return null;
        }
    }

    private void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    public ExpressionValue copy() {
        if (frozen) return this;
        ExpressionValue copy = null;
        if (this.isString()) copy = new TextValue(((TextValue)this).getText());
        else if (this.isFloat()) copy = new FloatValue(((FloatValue)this).getValue());
        else if (this.isBool()) copy = new BoolValue(((BoolValue)this).getValue());
        else if (this.isCall()) {
            Reference callFunctionAction = (Reference)this;
            // The target ScriptLine is copied, and the Reference's index goes in the position the
            // parser uses for the row.
            copy = new Reference(((Reference) this).getTarget().copy(), callFunctionAction.getIndex());
        } else if (this.isGroup()) copy = new Formula(((Formula)this).getOperandValues(), ((Formula)this).getOperators());
        // The temporary flag is carried over, so a copy of an unset BoolValue stays unset.
        if (copy != null) copy.setTemporary(this.temporary);
        return copy;
    }

    public ExpressionValue evaluate(ScriptExecution execution, int row, boolean resume) {
        return simplify(execution, row, resume, 0);
    }

    public String getTypeName() {
        if (this instanceof TextValue) return "string";
        else if (this instanceof FloatValue) return "float";
        else if (this instanceof BoolValue) return "bool";
        else if (this instanceof DateValue) return "date";
        else if (this instanceof DecimalValue) return "timeSpan";
        else return "";
    }

    public JSONObject toJson() {
        String typeName = getTypeName();
        if (!typeName.isEmpty()) try {
            JSONObject json = null;
            Object value = null;
            switch (typeName) {
                case "string": value =  (this instanceof TextValue) ? asText() : null; break;
                case "float": value =  (this instanceof FloatValue) ? ((FloatValue)this).getValue() : null; break;
                case "bool": value =  (this instanceof BoolValue) ? ((BoolValue)this).getValue() : null; break;
                // Dates are written as epoch milliseconds. Time spans are written as the long
                // value of their amount, so an amount of 2.75 is written as "2".
                case "date": value =  (this instanceof DateValue) ? "" + ((DateValue)this).getCalendar().getTimeInMillis() : null; break;
                case "timeSpan": value =  (this instanceof DecimalValue) ? "" + ((DecimalValue)this).getAmount().longValue() : null; break;
            }
            if (value != null) {
                json = new JSONObject();
                try {
                    json.put("TYPE", typeName);
                    json.put("VALUE", value);
                    // DATE holds the time of writing, not part of the value; fromJson does not
                    // read it.
                    json.put("DATE", FileUtils.currentDateTimeMillis());
                } catch (Exception ignored) {}
            }
            return json;
        }
        catch (Exception ignored) {}
        // Null for a value with no type name, such as a Formula or a Reference.
        return null;
    }

    public String asText() {
        if (this instanceof TextValue) return ((TextValue) this).getText();
        else if (this instanceof FloatValue) return ((FloatValue) this).formatText();
        else if (this instanceof BoolValue) return ((BoolValue) this).getDisplayText();
        else if (this instanceof DateValue) return ((DateValue) this).formatDate();
        else if (this instanceof DecimalValue) return ((DecimalValue) this).formatDuration();
        else return "";
    }

    public String asTruncatedText(int maxLength) {
        String result = asText();
        // The suffix is added after the cut, so "abcdefg" with maxLength 5 becomes "abcde...",
        // which is eight characters long.
        if (result.length() > maxLength) result = result.substring(0, maxLength) + "...";
        return result;
    }
    public boolean isBool() {
        return this instanceof BoolValue;
    }
    public boolean isDate() {
        return this instanceof DateValue;
    }
    public boolean isFloat() {return this instanceof FloatValue;}
    public boolean isCall() {
        return this instanceof Reference;
    }
    public boolean isString() {return this instanceof TextValue;}
    public boolean isTimeSpan() {return this instanceof DecimalValue;}
    public boolean isGroup() {return this instanceof Formula;}

    public void freeze() {frozen = true;}

    public String toString() {
        return asText();
    }
}
