/*
 * Turns one line of script text into a numeric type code, a keyword and up to seven argument
 * expressions, then runs that line against a ScriptExecution. parse makes a single pass over the
 * characters while tracking bracket depth. It takes the keyword from the first separator and the
 * argument text from the first top-level bracket pair, or from the text after a top-level '='.
 * Each recognised keyword parses its arguments with ExpressionValue.parse. An "if" or "else" line
 * hands its trailing statement to a nested ScriptLine inside a new CodeBlock. execute first
 * evaluates the argument fields in place, then switches on the type code to assign a variable, run
 * a block, compute result, open an input dialog or work on saved variables. Neither phase throws;
 * problems are recorded with setError on the context or execution, and both phases check getError
 * before going on. Dialog keywords need two execute calls: the first opens the dialog and starts
 * waiting, and a later call reads the entered value.
 */
package app.script;

import de.renrivia.keyboarddesigner.Controls.KeyboardView;
import de.renrivia.keyboarddesigner.Controls.UIControls;
import de.renrivia.keyboarddesigner.EditorConnector;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.res.ResourceIds2;

import app.core.KeySequence;
import app.core.FileUtils;
import app.core.DesignerApp;
import app.core.StringResources;

/**
 * Represents a source code line in a script.
 * 
 */
public class ScriptLine extends CodeNode
{
	/**
	 * Raw source of the line. parse reads only this field, and reset parses it again.
	 */
	private String text;
	/**
	 * Block passed in by the caller. An "if" line uses it as its then-block unless a statement
	 * follows the condition.
	 */
	private CodeBlock owner;
	/**
	 * Execution used while parsing, for error reporting and for looking up and registering
	 * variables.
	 */
	private ScriptExecution context;
	private int lineNumber;
	/**
	 * Text inside the keyword's top-level brackets, or the text after '=' for assignments. It
	 * appears in error messages, and "for" splits it again on every iteration.
	 */
	private String args = null;
	/**
	 * Type code chosen by parse and switched on by execute. 0 means nothing has been recognised
	 * yet, and the '=' branch in parse only fires while it is still 0.
	 */
	private int type = 0;
	/**
	 * Text before the first space, '(', '=' or newline. For a declaration such as "float x = 1" it
	 * is replaced by the variable name.
	 */
	private String keyword = null;
	/**
	 * Argument expressions in source order. execute overwrites each one with its evaluated value,
	 * and the cases then cast them to concrete value classes.
	 */
	private ExpressionValue first = null;
	private ExpressionValue second = null;
	private ExpressionValue third = null;
	private ExpressionValue fourth = null;
	private ExpressionValue fifth = null;
	private ExpressionValue sixth = null;
	private ExpressionValue seventh = null;
	/**
	 * Variable that a declaration creates or an assignment targets. It is the same object that is
	 * registered in the execution's variable map.
	 */
	private SetVariableAction variable = null;
	/**
	 * Value produced by function-like types. It stays null for statements such as print, if and
	 * save.
	 */
	private ExpressionValue result = null;
	/**
	 * Block run when the "if" condition is true: the owner, or a new block holding the trailing
	 * statement.
	 */
	private CodeBlock thenBlock = null;
	/**
	 * Block run when the condition is false. It is filled by an "else" line or attached through
	 * setElseBlock.
	 */
	private CodeBlock elseBlock = null;
	/**
	 * Loop body, read only by the "for" case and supplied through setBody.
	 */
	private CodeBlock body = null;
	/**
	 * Set once an input or showString dialog has been opened, so that the next execute reads the
	 * input instead of opening the dialog again.
	 */
	private boolean connectorOpened = false;


	/**
	 * Creates a line with no owner block. "for" uses it to build its init and step statements.
	 */
	public ScriptLine(String text, ScriptExecution context, int line)
	{
		this(text, null, context, line);
	}


	/**
	 * Parsing runs immediately. Any failure is left as an error on context, so callers must check
	 * getError after construction.
	 */
	public ScriptLine(String text, CodeBlock owner, ScriptExecution context, int line)
	{
		this.text = text;
		this.owner = owner;
		this.context = context;
		this.lineNumber = line;

		parse();
	}


	/**
	 * Leaves every field at its default. Only copy uses it and fills the fields afterwards.
	 */
	public ScriptLine()
	{
	}


	/**
	 * Single left-to-right scan. The keyword is fixed at the first separator, and the matching
	 * top-level ')' selects the function keyword. A top-level '=' selects a declaration or
	 * assignment. lineParsed records whether any form matched. If nothing matches, the line ends
	 * with a syntax error.
	 */
	private void parse()
	{
		// Index just after the top-level '(' that follows the keyword, or -1 while no bracket has
		// been seen.
		int openBracketPos = -1;
		// Position of the ')' that closes an "if" condition. 0 means no condition has been closed
		// yet, and it also marks where the then-statement starts.
		int closingBracketPos = 0;
		int bracketLevel = 0;
		boolean lineParsed = false;

		for (int i = 0; i < this.text.length(); i++)
		{
			char chr = this.text.charAt(i);

			/* try to parse "else" */
			if (this.keyword == null && (chr == ' ' || chr == '(' || chr == '=' || chr == '\n'))
			{
				// Only the first separator sets the keyword. In "print(x)" it becomes "print" at
				// the '(', in "x=5" it becomes "x" at the '=', and in "if (a) b" it becomes "if"
				// at the space.
				this.keyword = this.text.substring(0, i).trim();

				// "else" needs some text after it. For "else print(x)", the rest "print(x)" is
				// parsed as a nested line inside a new elseBlock. execute has no case for type 3,
				// so the block is reached through getElseBlock.
				if (keyword.equalsIgnoreCase("else") && i + 1 < this.text.length())
				{
					this.type = 3;
					String text = this.text.substring(i).trim();
					this.elseBlock = new CodeBlock();
					ScriptLine line = new ScriptLine(text, this.elseBlock, this.context, this.lineNumber);

					// The nested line reports into the same context. If it failed, the error is
					// replaced by a syntax error that names the whole text after "else".
					if (this.context.getError() == null)
					{
						this.elseBlock.addChild(line);
						lineParsed = true;
					}
					else
					{
						this.context.setError(new ExecutionError(this.lineNumber, ResourceIds2.syntaxError, text));
					}
				}
			}

			if (chr == '(')
			{
				// The keyword is set in the same iteration when the separator is '(' itself, so
				// "print(x)" records openBracketPos 6 at its first bracket. Brackets nested deeper
				// do not move it.
				if (this.keyword != null && bracketLevel == 0)
				{
					openBracketPos = i + 1;
				}

				bracketLevel++;
			}

			// Breaking to this label skips the final lineParsed assignment. This is how a wrong
			// argument count or an unknown keyword leaves the line unparsed.
			closingBracket:
			if (chr == ')')
			{
				bracketLevel--;

				// Only the bracket that returns depth to 0 ends the argument text. For
				// "length(trim(s))" the depth goes 1, 2, 1, 0, so args becomes "trim(s)".
				if (bracketLevel == 0 && openBracketPos > -1 && closingBracketPos == 0)
				{
					this.args = this.text.substring(openBracketPos, i).trim();

					/* try to parse "if" */
					if (!lineParsed && this.keyword != null && this.keyword.equalsIgnoreCase("if"))
					{
						// For "if (a>1) print(a)" the condition is "a>1", and closingBracketPos 7
						// makes the code after the loop parse "print(a)" as the then-statement.
						this.type = 2;
						this.thenBlock = owner;
						this.first = ExpressionValue.parse(this.args, this.context,
								this.lineNumber);
						closingBracketPos = i;
					}
					/* try to parse "exit" */
					else if (!lineParsed && this.keyword != null
							&& this.keyword.equalsIgnoreCase("exit"))
					{
						// exit takes no arguments. Whatever is inside its brackets is kept only in
						// args.
						this.type = 31;
					}
					/* try to parse "print" */
					else if (!lineParsed && this.keyword != null
							&& this.keyword.equalsIgnoreCase("print"))
					{
						this.type = 4;
						this.first = ExpressionValue.parse(this.args, this.context,
								this.lineNumber);
					}
					/* try to parse "length" */
					else if (!lineParsed && this.keyword != null
							&& this.keyword.equalsIgnoreCase("length"))
					{
						this.type = 5;
						this.first = ExpressionValue.parse(this.args, this.context,
								this.lineNumber);
					}
					/* try to parse "trim" */
					else if (!lineParsed && this.keyword != null
							&& this.keyword.equalsIgnoreCase("trim"))
					{
						this.type = 12;
						this.first = ExpressionValue.parse(this.args, this.context,
								this.lineNumber);
					}
					/* try to parse "upper" */
					else if (!lineParsed && this.keyword != null
							&& this.keyword.equalsIgnoreCase("upper"))
					{
						this.type = 14;
						this.first = ExpressionValue.parse(this.args, this.context,
								this.lineNumber);
					}
					/* try to parse "lower" */
					else if (!lineParsed && this.keyword != null
							&& this.keyword.equalsIgnoreCase("lower"))
					{
						this.type = 15;
						this.first = ExpressionValue.parse(this.args, this.context,
								this.lineNumber);
					}
					/* try to parse "contains" */
					else if (!lineParsed && this.keyword != null
							&& this.keyword.equalsIgnoreCase("contains"))
					{
						this.type = 13;
						// contains(text, part) needs exactly two arguments. Any other count
						// records wrongParameters and leaves through the label.
						List<String> params = FileUtils.splitCommaList(this.args);

						if (params.size() == 2)
						{
							this.first = ExpressionValue.parse(params.get(0), this.context,
									this.lineNumber);
							this.second = ExpressionValue.parse(params.get(1), this.context,
									this.lineNumber);
						}
						else
						{
							this.context.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters,
									this.args));
							break closingBracket;
						}
					}
					/* try to parse "position" */
					else if (!lineParsed && this.keyword != null
							&& this.keyword.equalsIgnoreCase("position"))
					{
						// position(text, search, from) takes two or three arguments. When from is
						// missing, third stays null and the search starts at index 0.
						this.type = 6;
						List<String> params = FileUtils.splitCommaList(this.args);

						if (params.size() >= 2 && params.size() <= 3)
						{
							this.first = ExpressionValue.parse(params.get(0), this.context,
									this.lineNumber);
							this.second = ExpressionValue.parse(params.get(1), this.context,
									this.lineNumber);
							this.third = params.size() == 2 ? null : ExpressionValue.parse(
									params.get(2), this.context, this.lineNumber);
						}
						else
						{
							this.context.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters,
									this.args));
							break closingBracket;
						}
					}
					/* try to parse "next" or "last" */
					else if (!lineParsed && this.keyword != null
							&& (this.keyword.equalsIgnoreCase("next") || this.keyword.equalsIgnoreCase("last")))
					{
						// next and last share one parser and differ only by type 16 or 17. They
						// accept one to four arguments, whose allowed combinations are checked in
						// execute.
						this.type = this.keyword.equalsIgnoreCase("next") ? 16 : 17;
						List<String> params = FileUtils.splitCommaList(this.args);

						if (params.size() >= 1 && params.size() <= 4)
						{
							this.first = ExpressionValue.parse(params.get(0), this.context,
									this.lineNumber);
							this.second = params.size() == 1 ? null : ExpressionValue.parse(
									params.get(1), this.context, this.lineNumber);
							this.third = params.size() <= 2 ? null : ExpressionValue.parse(
									params.get(2), this.context, this.lineNumber);
							this.fourth = params.size() <= 3 ? null : ExpressionValue.parse(
									params.get(3), this.context, this.lineNumber);
						}
						else
						{
							this.context.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters,
									this.args));
							break closingBracket;
						}
					}
					/* try to parse "substring" */
					else if (!lineParsed && this.keyword != null
							&& this.keyword.equalsIgnoreCase("substring"))
					{
						// substring(text, start, end) takes two or three arguments. Without end,
						// the rest of the text is returned.
						this.type = 7;
						List<String> params = FileUtils.splitCommaList(this.args);

						if (params.size() >= 2 && params.size() <= 3)
						{
							this.first = ExpressionValue.parse(params.get(0), this.context,
									this.lineNumber);
							this.second = ExpressionValue.parse(params.get(1), this.context,
									this.lineNumber);
							this.third = params.size() == 2 ? null : ExpressionValue.parse(
									params.get(2), this.context, this.lineNumber);
						}
						else
						{
							this.context.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters,
									this.args));
							break closingBracket;
						}
					}
					/* try to parse "replace" */
					else if (!lineParsed && this.keyword != null
							&& this.keyword.equalsIgnoreCase("replace"))
					{
						// replace(text, old, new) needs all three arguments.
						this.type = 10;
						List<String> params = FileUtils.splitCommaList(this.args);

						if (params.size() == 3)
						{
							this.first = ExpressionValue.parse(params.get(0), this.context,
									this.lineNumber);
							this.second = ExpressionValue.parse(params.get(1), this.context,
									this.lineNumber);
							this.third = ExpressionValue.parse(params.get(2), this.context,
									this.lineNumber);
						}
						else
						{
							this.context.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters,
									this.args));
							break closingBracket;
						}
					}
					/* try to parse "round" */
					else if (!lineParsed && this.keyword != null
							&& this.keyword.equalsIgnoreCase("round"))
					{
						// round(value, digits) takes one or two arguments. Without digits it
						// rounds to a whole number.
						this.type = 19;
						List<String> params = FileUtils.splitCommaList(this.args);

						if (params.size() >= 1 && params.size() <= 2)
						{
							this.first = ExpressionValue.parse(params.get(0), this.context,
									this.lineNumber);
							this.second = params.size() == 1 ? null : ExpressionValue.parse(
									params.get(1), this.context, this.lineNumber);
						}
						else
						{
							this.context.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters,
									this.args));
							break closingBracket;
						}
					}
					/* try to parse "min" or "max" */
					else if (!lineParsed && this.keyword != null
							&& (this.keyword.equalsIgnoreCase("min") || this.keyword.equalsIgnoreCase("max")))
					{
						// min is type 28 and max is type 29. Each needs exactly two numbers.
						this.type = this.keyword.equalsIgnoreCase("min") ? 28 : 29;
						List<String> params = FileUtils.splitCommaList(this.args);

						if (params.size() == 2)
						{
							this.first = ExpressionValue.parse(params.get(0), this.context,
									this.lineNumber);
							this.second = ExpressionValue.parse(params.get(1), this.context,
									this.lineNumber);
						}
						else
						{
							this.context.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters,
									this.args));
							break closingBracket;
						}
					}
					/* try to parse "stringToFloat" */
					else if (!lineParsed && this.keyword != null
							&& this.keyword.equalsIgnoreCase("stringToFloat"))
					{
						this.type = 23;
						List<String> params = FileUtils.splitCommaList(this.args);

						if (params.size() == 1)
						{
							this.first = ExpressionValue.parse(params.get(0), this.context,
									this.lineNumber);
						}
						else
						{
							this.context.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters,
									this.args));
							break closingBracket;
						}
					}
					/* try to parse "unicodeToString" or "stringToUnicode" */
					else if (!lineParsed && this.keyword != null
							&& (this.keyword.equalsIgnoreCase("unicodeToString") || 
									this.keyword.equalsIgnoreCase("stringToUnicode")))
					{
						// unicodeToString is type 27 and stringToUnicode is type 26. Each takes
						// exactly one argument.
						this.type = this.keyword.equalsIgnoreCase("unicodeToString") ? 27 : 26;
						List<String> params = FileUtils.splitCommaList(this.args);

						if (params.size() == 1)
						{
							this.first = ExpressionValue.parse(params.get(0), this.context,
									this.lineNumber);
						}
						else
						{
							this.context.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters,
									this.args));
							break closingBracket;
						}
					}
					/* try to parse "encodeURL" or "decodeURL" */
					else if (!lineParsed && this.keyword != null
							&& (this.keyword.equalsIgnoreCase("encodeURL") || 
									this.keyword.equalsIgnoreCase("decodeURL")))
					{
						// encodeURL is type 25 and decodeURL is type 24. An optional second
						// argument names the charset.
						this.type = this.keyword.equalsIgnoreCase("encodeURL") ? 25 : 24;
						List<String> params = FileUtils.splitCommaList(this.args);

						if (params.size() >= 1 && params.size() <= 2)
						{
							this.first = ExpressionValue.parse(params.get(0), this.context,
									this.lineNumber);
							this.second = params.size() == 1 ? null : ExpressionValue.parse(
									params.get(1), this.context, this.lineNumber);
						}
						else
						{
							this.context.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters,
									this.args));
							break closingBracket;
						}
					}
					/* try to parse "insert" */
					else if (!lineParsed && this.keyword != null
							&& this.keyword.equalsIgnoreCase("insert"))
					{
						// insert(text, position, piece) needs exactly three arguments.
						this.type = 20;
						List<String> params = FileUtils.splitCommaList(this.args);

						if (params.size() == 3)
						{
							this.first = ExpressionValue.parse(params.get(0), this.context,
									this.lineNumber);
							this.second = ExpressionValue.parse(params.get(1), this.context,
									this.lineNumber);
							this.third = ExpressionValue.parse(params.get(2), this.context,
									this.lineNumber);
						}
						else
						{
							this.context.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters,
									this.args));
							break closingBracket;
						}
					}
					/* try to parse "dateToString" or "dateToFloat" */
					else if (!lineParsed && this.keyword != null
							&& (this.keyword.equalsIgnoreCase("dateToString") || 
									this.keyword.equalsIgnoreCase("dateToFloat")))
					{
						// dateToString is type 21 and dateToFloat is type 22. The arguments are a
						// pattern, an optional date or date text, and an optional language.
						this.type = this.keyword.equalsIgnoreCase("dateToString") ? 21 : 22;
						List<String> params = FileUtils.splitCommaList(this.args);

						if (params.size() >= 1 && params.size() <= 3)
						{
							this.first = ExpressionValue.parse(params.get(0), this.context,
									this.lineNumber);
							this.second = params.size() > 1 ? ExpressionValue.parse(params.get(1),
									this.context, this.lineNumber) : null;
							this.third = params.size() > 2 ? ExpressionValue.parse(params.get(2),
									this.context, this.lineNumber) : null;
						}
						else
						{
							this.context.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters,
									this.args));
							break closingBracket;
						}
					}
					/* try to parse "timeSpanToString" or "timeSpanToFloat" */
					else if (!lineParsed && this.keyword != null
							&& (this.keyword.equalsIgnoreCase("timeSpanToString") || 
									this.keyword.equalsIgnoreCase("timeSpanToFloat")))
					{
						// timeSpanToString is type 39 and timeSpanToFloat is type 40. The
						// arguments are a time span and an optional format.
						this.type = this.keyword.equalsIgnoreCase("timeSpanToString") ? 39 : 40;
						List<String> params = FileUtils.splitCommaList(this.args);

						if (params.size() >= 1 && params.size() <= 2)
						{
							this.first = ExpressionValue.parse(params.get(0), this.context,
									this.lineNumber);
							this.second = params.size() > 1 ? ExpressionValue.parse(params.get(1),
									this.context, this.lineNumber) : null;
						}
						else
						{
							this.context.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters,
									this.args));
							break closingBracket;
						}
					}
					/* try to parse "repeat" */
					else if (!lineParsed && this.keyword != null
							&& this.keyword.equalsIgnoreCase("repeat"))
					{
						this.type = 11;
						List<String> params = FileUtils.splitCommaList(this.args);

						if (params.size() == 2)
						{
							this.first = ExpressionValue.parse(params.get(0), this.context,
									this.lineNumber);
							this.second = ExpressionValue.parse(params.get(1), this.context,
									this.lineNumber);
						}
						else
						{
							this.context.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters,
									this.args));
							break closingBracket;
						}
					}
					/* try to parse "showString" */
					else if (!lineParsed && this.keyword != null
							&& this.keyword.equalsIgnoreCase("showString"))
					{
						// showString accepts zero to four arguments. Missing ones stay null, and
						// execute replaces them with resource texts or "".
						this.type = 30;
						List<String> params = FileUtils.splitCommaList(this.args);

						if (params.size() <= 4)
						{
							this.first = params.isEmpty() ? null : ExpressionValue.parse(
									params.get(0), this.context, this.lineNumber);
							this.second = params.size() < 2 ? null : ExpressionValue.parse(
									params.get(1), this.context, this.lineNumber);
							this.third = params.size() < 3 ? null : ExpressionValue.parse(
									params.get(2), this.context, this.lineNumber);
							this.fourth = params.size() < 4 ? null : ExpressionValue.parse(
									params.get(3), this.context, this.lineNumber);
						}
						else
						{
							this.context.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters,
									this.args));
							break closingBracket;
						}
					}
					/* try to parse "inputString" or "inputFloat" */
					else if (!lineParsed && this.keyword != null
							&& (this.keyword.equalsIgnoreCase("inputString") || 
									this.keyword.equalsIgnoreCase("inputFloat")))
					{
						// inputString is type 8 and inputFloat is type 9. They accept zero to
						// three arguments: a prompt, a default value and a bool flag.
						this.type = this.keyword.equalsIgnoreCase("inputString") ? 8 : 9;
						List<String> params = FileUtils.splitCommaList(this.args);

						if (params.size() <= 3)
						{
							this.first = params.isEmpty() ? null : ExpressionValue.parse(
									params.get(0), this.context, this.lineNumber);
							this.second = params.size() < 2 ? null : ExpressionValue.parse(
									params.get(1), this.context, this.lineNumber);
							this.third = params.size() < 3 ? null : ExpressionValue.parse(
									params.get(2), this.context, this.lineNumber);
						}
						else
						{
							this.context.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters,
									this.args));
							break closingBracket;
						}
					}
					/* try to parse "for" */
					else if (!lineParsed && this.keyword != null
							&& this.keyword.equalsIgnoreCase("for"))
					{
						// "for" splits on semicolons, not commas, so "for(int i = 0; i < 3; i = i
						// + 1)" gives three parts. The init and step parts become full ScriptLines
						// wrapped in References, and only the middle part is an expression.
						this.type = 18;
						List<String> params = FileUtils.splitSemicolonList(this.args);

						if (params.size() == 3)
						{
							this.first = new Reference(new ScriptLine(params.get(0), this.context,
									this.lineNumber), this.lineNumber);
							this.second = ExpressionValue.parse(params.get(1), this.context,
									this.lineNumber);
							this.third = new Reference(new ScriptLine(params.get(2), this.context,
									this.lineNumber), this.lineNumber);
						}
						else
						{
							this.context.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters,
									this.args));
							break closingBracket;
						}
					}
					/* try to parse "save" */
					else if (!lineParsed && this.keyword != null
							&& this.keyword.equalsIgnoreCase("save"))
					{
						// save(name, value) needs both arguments.
						this.type = 32;
						List<String> params = FileUtils.splitCommaList(this.args);

						if (params.size() == 2)
						{
							this.first = ExpressionValue.parse(params.get(0), this.context,
									this.lineNumber);
							this.second = ExpressionValue.parse(params.get(1), this.context,
									this.lineNumber);
						}
						else
						{
							this.context.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters,
									this.args));
							break closingBracket;
						}
					}
					/* try to parse "load" or "existsSavedVariable" */
					else if (!lineParsed && this.keyword != null
							&& (this.keyword.equalsIgnoreCase("load") || 
									this.keyword.equalsIgnoreCase("existsSavedVariable")))
					{
						// load is type 33 and existsSavedVariable is type 35. Each takes a name
						// plus an optional second value.
						this.type = this.keyword.equalsIgnoreCase("load") ? 33 : 35;
						List<String> params = FileUtils.splitCommaList(this.args);

						if (params.size() >= 1 && params.size() <= 2)
						{
							this.first = ExpressionValue.parse(params.get(0), this.context,
									this.lineNumber);
							this.second = params.size() == 1 ? null : ExpressionValue.parse(
									params.get(1), this.context, this.lineNumber);
						}
						else
						{
							this.context.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters,
									this.args));
							break closingBracket;
						}
					}
					/* try to parse "dateSavedVariable" */
					else if (!lineParsed && this.keyword != null
							&& this.keyword.equalsIgnoreCase("dateSavedVariable"))
					{
						this.type = 36;
						List<String> params = FileUtils.splitCommaList(this.args);

						if (params.size() >= 1 && params.size() <= 2)
						{
							this.first = ExpressionValue.parse(params.get(0), this.context,
									this.lineNumber);
							this.second = params.size() == 1 ? null : ExpressionValue.parse(
									params.get(1), this.context, this.lineNumber);
						}
						else
						{
							this.context.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters,
									this.args));
							break closingBracket;
						}
					}
					/* try to parse "delete" */
					else if (!lineParsed && this.keyword != null
							&& this.keyword.equalsIgnoreCase("delete"))
					{
						// delete takes exactly one name.
						this.type = 34;
						List<String> params = FileUtils.splitCommaList(this.args);

						if (params.size() == 1)
						{
							this.first = ExpressionValue.parse(params.get(0), this.context,
									this.lineNumber);
						}
						else
						{
							this.context.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters,
									this.args));
							break closingBracket;
						}
					}
					/* try to parse "namesSavedVariablesAsCSV" */
					else if (!lineParsed && this.keyword != null
							&& this.keyword.equalsIgnoreCase("namesSavedVariablesAsCSV"))
					{
						// namesSavedVariablesAsCSV takes an optional prefix and nothing else.
						this.type = 37;
						List<String> params = FileUtils.splitCommaList(this.args);

						if (params.size() <= 1)
						{
							this.first = params.isEmpty() ? null : ExpressionValue.parse(
									params.get(0), this.context, this.lineNumber);
						}
						else
						{
							this.context.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters,
									this.args));
							break closingBracket;
						}
					}
					/* try to parse "floatToDate" */
					else if (!lineParsed && this.keyword != null
							&& this.keyword.equalsIgnoreCase("floatToDate"))
					{
						// floatToDate takes up to seven arguments. Each missing one stays null and
						// later becomes -1.
						this.type = 38;
						List<String> params = FileUtils.splitCommaList(this.args);

						if (params.size() <= 7)
						{
							this.first = params.isEmpty() ? null : ExpressionValue.parse(
									params.get(0), this.context, this.lineNumber);
							this.second = params.size() < 2 ? null : ExpressionValue.parse(
									params.get(1), this.context, this.lineNumber);
							this.third = params.size() < 3 ? null : ExpressionValue.parse(
									params.get(2), this.context, this.lineNumber);
							this.fourth = params.size() < 4 ? null : ExpressionValue.parse(
									params.get(3), this.context, this.lineNumber);
							this.fifth = params.size() < 5 ? null : ExpressionValue.parse(
									params.get(4), this.context, this.lineNumber);
							this.sixth = params.size() < 6 ? null : ExpressionValue.parse(
									params.get(5), this.context, this.lineNumber);
							this.seventh = params.size() < 7 ? null : ExpressionValue.parse(
									params.get(6), this.context, this.lineNumber);
						}
						else
						{
							this.context.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters,
									this.args));
							break closingBracket;
						}
					}
					else if (!lineParsed)
					{
						// An unknown keyword followed by brackets leaves the line unparsed. A
						// top-level '=' seen earlier may still have matched it as an assignment.
						break closingBracket;
					}

					// Setting this stops every later bracket pair on the same line from being read
					// as another function call.
					lineParsed = true;
				}
			}

			/* try to parse a variable "string", "float", "bool", "date" or "timeSpan" */
			if (!lineParsed && bracketLevel == 0 && chr == '=' && this.type == 0)
			{
				// A '=' as the last character gives no value text. The line then falls through to
				// the final syntax error.
				if (this.text.length() > i + 1)
				{
					this.type = 1;
					this.args = this.text.substring(i + 1).trim();
					ExpressionValue value = null;

					if (this.keyword != null
							&& (this.keyword.trim().equalsIgnoreCase("string")
									|| this.keyword.trim().equalsIgnoreCase("float")
									|| this.keyword.trim().equalsIgnoreCase("bool")
									|| this.keyword.trim().equalsIgnoreCase("date") || this.keyword.trim()
										.equalsIgnoreCase("timeSpan")))
					{
						// For "string s = length(t)" the name is the text between the keyword and
						// the '=', which here is "s".
						String name = this.text.substring(this.keyword.length(), i).trim();

						if (!name.isEmpty())
						{
							// Variable names are stored in upper case, so "string A" after "string
							// a" is rejected. The return skips the final syntax-error check.
							if (this.context.getVariables().containsKey(name.toUpperCase()))
							{
								this.context.setError(new ExecutionError(this.lineNumber, ResourceIds2.variableAlreadyExists,
										name));
								return;
							}

							if (this.keyword.equalsIgnoreCase("string"))
							{
								value = new TextValue();
								lineParsed = true;
							}
							else if (this.keyword.equalsIgnoreCase("float"))
							{
								value = new FloatValue();
								lineParsed = true;
							}
							else if (this.keyword.equalsIgnoreCase("bool"))
							{
								value = new BoolValue();
								lineParsed = true;
							}
							else if (this.keyword.equalsIgnoreCase("date"))
							{
								value = new DateValue();
								lineParsed = true;
							}
							else if (this.keyword.equalsIgnoreCase("timeSpan"))
							{
								// timeSpan variables hold a DecimalValue, which is the class the
								// timeSpan cases in execute cast to.
								value = new DecimalValue();
								lineParsed = true;
							}
							else
							{
								this.context.setError(new ExecutionError(this.lineNumber, ResourceIds2.syntaxError,
										this.text));
								value = null;
							}

							// keyword becomes the variable name. The variable is registered only
							// if its initial expression parsed cleanly, so only lines parsed after
							// this one can find it through hasVariable.
							if (lineParsed && this.context.getError() == null)
							{
								this.keyword = name;
								this.variable = new SetVariableAction(name, value, this.lineNumber);
								this.first = ExpressionValue.parse(this.args, this.context,
										this.lineNumber);

								if (this.context.getError() == null)
								{
									this.context.putVariable(this.variable);
									this.context.addLog("Variable '" + name + "' initiated");
								}
							}
						}
						else
						{
							this.context.setError(new ExecutionError(this.lineNumber, ResourceIds2.invalidValue,
									this.args));
						}
					}
					else if (!lineParsed && this.keyword != null
							&& this.context.hasVariable(this.keyword.toUpperCase()))
					{
						// An assignment reuses the SetVariableAction its declaration registered,
						// so execute assigns to the object every other line sees.
						this.variable = this.context.getVariables().get(this.keyword.toUpperCase());

						if (this.variable != null)
						{
							this.variable.pin();
						}

						this.first = ExpressionValue.parse(this.args, this.context,
								this.lineNumber);
						lineParsed = true;
					}
				}
			}
		}

		// Text after the condition's ')' replaces the owner as the then-block, in a new CodeBlock.
		// When the condition ends the line, thenBlock stays the owner.
		if (this.type == 2 && closingBracketPos + 1 < this.text.length())
		{
			String text = this.text.substring(closingBracketPos + 1).trim();
			this.thenBlock = new CodeBlock();
			ScriptLine line = new ScriptLine(text, this.thenBlock, this.context, this.lineNumber);

			if (this.context.getError() == null)
			{
				this.thenBlock.addChild(line);
			}
			else
			{
				this.context.setError(new ExecutionError(this.lineNumber, ResourceIds2.syntaxError, text));
			}
		}

		// This also runs after a branch recorded wrongParameters and broke out, so setError is
		// called a second time for that line, now with the whole text.
		if (!lineParsed)
		{
			this.context.setError(new ExecutionError(this.lineNumber, ResourceIds2.syntaxError, this.text));
		}
	}


	/**
	 * Returns true for any character outside ASCII letters and digits, and also for "" because the
	 * pattern needs at least one character. For example "score1" gives false and "my score" gives
	 * true.
	 */
	private boolean containsNonAlnum(String str)
	{
		return !str.matches("[0-9a-zA-Z]+");
	}


	/**
	 * Lets a caller attach an else block from a separate line to this "if".
	 */
	public void setElseBlock(CodeBlock elseBlock)
	{
		this.elseBlock = elseBlock;
	}


	@Override
	public ScriptLine copy()
	{
		// Expressions and blocks are copied, but variable refers to the same object, so a copy
		// assigns to the shared variable. text, owner and context stay null and connectorOpened
		// stays false.
		ScriptLine newLine = new ScriptLine();
		newLine.lineNumber = this.lineNumber;
		newLine.keyword = this.keyword;
		newLine.type = this.type;
		newLine.args = this.args;
		newLine.variable = this.variable == null ? null : this.variable;
		newLine.first = this.first == null ? null : this.first.copy();
		newLine.second = this.second == null ? null : this.second.copy();
		newLine.third = this.third == null ? null : this.third.copy();
		newLine.fourth = this.fourth == null ? null : this.fourth.copy();
		newLine.fifth = this.fifth == null ? null : this.fifth.copy();
		newLine.sixth = this.sixth == null ? null : this.sixth.copy();
		newLine.seventh = this.seventh == null ? null : this.seventh.copy();
		newLine.result = null;
		newLine.thenBlock = this.thenBlock == null ? null : this.thenBlock.copy();
		newLine.elseBlock = this.elseBlock == null ? null : this.elseBlock.copy();
		newLine.body = this.body != null ? this.body.copy() : null;
		return newLine;
	}


	/**
	 * Runs one line. Arguments are evaluated first, and then the type code decides the action.
	 * Every error is recorded on execution, and the method returns early on a timeout or while a
	 * dialog is pending.
	 */
	public void execute(ScriptExecution execution, boolean optimize)
	{
		if (execution.isTimedOut(this.lineNumber))
		{
			return;
		}

		if (execution.isWaiting())
		{
			return;
		}

		// "for" is skipped here because its fields are a Reference and a Formula, which the loop
		// evaluates itself on every pass.
		if (this.type != 18)
		{
			if (this.first != null)
			{
				// The field is replaced by its evaluated value, so the casts below see TextValue,
				// FloatValue and so on instead of unevaluated expressions.
				this.first = this.first.evaluate(execution, this.lineNumber, optimize);
			}

			// If evaluating first started waiting, second is not evaluated on this call. The
			// fields after it still are.
			if (this.second != null && !execution.isWaiting())
			{
				this.second = this.second.evaluate(execution, this.lineNumber, optimize);
			}

			if (this.third != null)
			{
				this.third = this.third.evaluate(execution, this.lineNumber, optimize);
			}

			if (this.fourth != null)
			{
				this.fourth = this.fourth.evaluate(execution, this.lineNumber, optimize);
			}

			if (this.fifth != null)
			{
				this.fifth = this.fifth.evaluate(execution, this.lineNumber, optimize);
			}

			if (this.sixth != null)
			{
				this.sixth = this.sixth.evaluate(execution, this.lineNumber, optimize);
			}

			if (this.seventh != null)
			{
				this.seventh = this.seventh.evaluate(execution, this.lineNumber, optimize);
			}
		}

		// Any error blocks the switch, including an error set by an earlier line.
		if (execution.getError() != null)
		{
			return;
		}

		switch (this.type)
		{
			/* variable */
			case 1:
				// Assignment is skipped while the execution waits for dialog input.
				if (this.variable != null && this.first != null && !execution.isWaiting())
				{
					this.variable.assign(this.first, execution);
				}
				break;

			/* if */
			case 2:
				// A condition that is not a bool does nothing and records no error. The result is
				// logged as TRUE or FALSE before a block runs.
				if (this.first != null && this.first.isBool())
				{
					execution.addLog("Condition row " + lineNumber + ": " + this.args + " is "
							+ (((BoolValue)this.first).getValue() ? "TRUE" : "FALSE"));

					if (((BoolValue)this.first).getValue())
					{
						if (this.thenBlock != null)
						{
							this.thenBlock.execute(execution, 0);
						}
					}
					else
					{
						if (this.elseBlock != null)
						{
							this.elseBlock.execute(execution, 0);
						}
					}
				}
				break;

			/* print */
			case 4:
				// Empty text prints nothing. Mode 0 logs the text, mode 2 appends it to the TEXT
				// variable, and any other mode shows a hint on the keyboard view.
				String text = this.first != null ? this.first.asText() : "";

				if (!text.isEmpty())
				{
					if (execution.getMode() == 0)
					{
						execution.addLog("PRINT: " + text);
					}
					else if (execution.getMode() == 2)
					{
						SetVariableAction var = execution.getVariables().get("TEXT");

						if (var != null)
						{
							// With TEXT "ab", print("c") leaves TEXT "abPRINT[c]". The cast
							// assumes TEXT holds a TextValue.
							String s = var.getValue().asText();
							String e = "PRINT[" + text + "]";
							((TextValue)var.getValue()).setText(s + e);
						}
					}
					else
					{
						KeyboardView.showHintMessageWithOffset(text, 3000, 1);
					}
				}
				break;

			/* length */
			case 5:
				if (this.first != null && this.first.isString())
				{
					// Length is the String length in UTF-16 units, returned as a float.
					this.result = new FloatValue(this.first.toString().length());
				}
				else
				{
					execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters, this.args));
				}
				break;

			/* position */
			case 6:
				if (this.first != null && this.first.isString() && this.second != null
						&& this.second.isString() && (this.third == null || this.third.isFloat()))
				{
					if (this.third == null)
					{
						// Backslashes are removed from the searched text but not from the search
						// text, so "a\b" searched for "b" gives 1. A missing match gives -1.
						this.result = new FloatValue(((TextValue)this.first).getText()
								.replace("\\", "").indexOf(((TextValue)this.second).getText()));
					}
					else
					{
						this.result = new FloatValue(((TextValue)this.first)
								.getText()
								.replace("\\", "")
								.indexOf(((TextValue)this.second).getText(),
										(int)((FloatValue)this.third).getValue()));
					}
				}
				else
				{
					execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters, this.args));
				}
				break;

			/* substring */
			case 7:
				if (this.first != null && this.first.isString() && this.second != null
						&& this.second.isFloat() && (this.third == null || this.third.isFloat()))
				{
					// The start is truncated to an int and must lie between 0 and the length
					// inclusive. For "hello" with 5 the result is "", and 6 is an error.
					int start = (int)((FloatValue)this.second).getValue();

					if (start < 0 || start > ((TextValue)this.first).getText().length())
					{
						execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.indexOutOfRange, "" + start,
								"" + ((TextValue)this.first).getText().length()));
						break;
					}

					if (this.third == null)
					{
						this.result = new TextValue(((TextValue)this.first).getText().substring(
								start));
					}
					else
					{
						// The end is checked against the same range. A start greater than the end
						// makes String.substring throw, which becomes indexOutOfRange with both
						// values: "hello", 1, 3 gives "el", while 3, 1 is an error.
						int end = (int)((FloatValue)this.third).getValue();

						if (end <= ((TextValue)this.first).getText().length() && end >= 0)
						{
							if (start >= 0 && start <= ((TextValue)this.first).getText().length())
							{
								try
								{
									this.result = new TextValue(((TextValue)this.first).getText()
											.substring(start, end));
								}
								catch (IndexOutOfBoundsException e)
								{
									execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.indexOutOfRange,
											"" + start, "" + end));
								}
							}
							else
							{
								execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.indexOutOfRange, ""
										+ start, "" + ((TextValue)this.first).getText().length()));
							}
						}
						else
						{
							execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.indexOutOfRange, "" + end,
									"" + ((TextValue)this.first).getText().length()));
						}
					}
				}
				else
				{
					execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters, this.args));
				}
				break;

			/* inputString, inputFloat, showString */
			case 8:
			case 9:
			case 30:
				if (execution.getMode() == 2)
				{
					// In mode 2 no dialog is shown. Types 8 and 30 yield the text "INPUT", and
					// type 9 yields 42.0.
					this.result = this.type == 9 ? new FloatValue(42.0F) : new TextValue("INPUT");
					break;
				}
				else if (execution.getMode() != 1 && this.type != 30
						&& (!FileUtils.isKeyboardInputMethodEnabled()
						|| !FileUtils.isDefaultInputMethod()))
				{
					execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.inputMethodNotActive));
					break;
				}

				// First call: open the dialog, start waiting and remember that it is open. The
				// call after waiting ends reads the value in the else branch. With no editor
				// connector, nothing opens and no error is recorded.
				if (!this.connectorOpened)
				{
					// The first argument is the prompt. Without it a per-type resource text is
					// used.
					String text1 = this.first != null ? this.first.toString() : StringResources.getString2(type == 8 ? ResourceIds2.inputStringPrompt
							: (type == 9 ? ResourceIds2.inputFloatPrompt : ResourceIds2.showStringTitle));

					if (this.type == 30)
					{
						if ((this.second == null || this.second.isString())
								&& (this.third == null || this.third.isString())
								&& (this.fourth == null || this.fourth.isString()))
						{
							String text2;
							String text3;

							// With two or more arguments they are the title and the message. One
							// argument is the message under the default title. With none, both
							// title and message come from resources.
							if (this.second != null)
							{
								text2 = text1;
								text3 = this.second.toString();
							}
							else if (this.first != null)
							{
								text2 = StringResources.getString2(ResourceIds2.showStringTitle);
								text3 = text1;
							}
							else
							{
								text2 = text1;
								text3 = StringResources.getString2(ResourceIds2.showStringMessage);
							}

							String text4 = this.third == null ? "" : this.third.toString();
							String text5 = this.fourth != null ? this.fourth.toString() : "";

							if (!UIControls.isRecording())
							{
								UIControls.toggleKeyboard();
							}

							EditorConnector connector = DesignerApp.getEditor();

							if (connector != null)
							{
								connector.showDialogAsync(text2, text3, text4, text5, 6);
								execution.startWaiting();
								this.connectorOpened = true;
							}
						}
						else
						{
							execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters, this.args));
						}

						break;
					}

					// For the input types the third argument must be a bool, because it is cast
					// below to give keepCase.
					if (this.third != null && !this.third.isBool())
					{
						execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters, this.args));
						break;
					}

					if (!UIControls.isRecording())
					{
						UIControls.toggleKeyboard();
					}

					EditorConnector connector = DesignerApp.getEditor();

					if (connector != null)
					{
						SetVariableAction var = null;

						// The allowed characters come from the ACCEPTED_CHARS_STRING or
						// ACCEPTED_CHARS_FLOAT variable, cast to TextValue. If the variable is
						// absent, "" is passed.
						if (this.type == 8)
						{
							var = execution.getVariables().get("ACCEPTED_CHARS_STRING");
						}
						else if (this.type == 9)
						{
							var = execution.getVariables().get("ACCEPTED_CHARS_FLOAT");
						}

						String chars = var != null ? ((TextValue)var.getValue()).getText() : "";
						int inputType = this.type == 8 ? 4 : 5;
						String defaultValue = this.second != null ? this.second.asText() : "";
						int charLimit = this.type == 8 ? 1 : 2;
						boolean keepCase = this.third == null ? false
								: ((BoolValue)this.third).getValue();
						connector.showMessageInternal(text1, inputType, defaultValue, -1, charLimit,
								keepCase, chars);
						execution.startWaiting();
						this.connectorOpened = true;
					}
				}
				else
				{
					if (this.type == 8 || type == 30)
					{
						// showString also reads the input text back as its result.
						this.result = new TextValue(execution.getInputText());
					}
					else if (this.type == 9)
					{
						try
						{
							// Input that is not a float records invalidValue with the raw input.
							// Float.parseFloat ignores surrounding whitespace.
							this.result = new FloatValue(Float.parseFloat(execution.getInputValue()));
						}
						catch (Exception e)
						{
							execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.invalidValue,
									execution.getInputValue()));
						}
					}
				}
				break;

			/* replace */
			case 10:
				if (this.first != null && this.first.isString() && this.second != null
						&& this.second.isString() && this.third != null && this.third.isString())
				{
					// The second and third arguments are taken as plain text, so "." matches a dot.
					this.result = new TextValue(((TextValue)this.first).getText().replace(
							this.second.asText(), this.third.asText()));
				}
				else
				{
					execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters, this.args));
				}
				break;

			/* repeat */
			case 11:
				if (this.first != null && this.first.isString() && this.second != null
						&& this.second.isFloat() && ((FloatValue)this.second).getValue() > 0)
				{
					// The count is truncated after the > 0 check, so "ab" repeated 2.7 times gives
					// "abab", and 0.5 passes the check but gives "".
					int count = (int)((FloatValue)this.second).getValue();
					StringBuilder builder = new StringBuilder();

					for (int i = 0; i < count; i++)
					{
						builder.append(this.first.asText());
					}

					this.result = new TextValue(builder.toString());
				}
				else
				{
					execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters, this.args));
				}
				break;

			/* trim */
			case 12:
				if (this.first != null && this.first.isString())
				{
					// Only the surrounding whitespace recognised by String.trim is removed.
					this.result = new TextValue(this.first.toString().trim());
				}
				else
				{
					execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters, this.args));
				}
				break;

			/* contains */
			case 13:
				if (this.first != null && this.second != null && this.first.isString()
						&& this.second.isString())
				{
					// The match is case-sensitive: "Hello" contains "ell" but not "ELL".
					this.result = new BoolValue(this.first.toString().contains(
							this.second.toString()));
				}
				else
				{
					execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters, this.args));
				}
				break;

			/* upper */
			case 14:
				if (this.first != null && this.first.isString())
				{
					// String.toUpperCase here and toLowerCase below use the default locale.
					this.result = new TextValue(this.first.toString().toUpperCase());
				}
				else
				{
					execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters, this.args));
				}
				break;

			/* lower */
			case 15:
				if (this.first != null && this.first.isString())
				{
					this.result = new TextValue(this.first.toString().toLowerCase());
				}
				else
				{
					execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters, this.args));
				}
				break;

			/* next, last */
			case 16:
			case 17:
				// Accepted forms are (s), (s, count), (s, count, caseSensitive), (s, count,
				// caseSensitive, jump), (s, caseSensitive) and (s, caseSensitive, jump). A bool
				// second argument takes the place of the count.
				if (this.first != null
						&& this.first.isString()
						&& (this.second == null || this.second.isFloat() || this.second.isBool()
								&& this.fourth == null)
						&& (this.third == null || this.third.isBool()
								&& (this.fourth == null || this.fourth.isBool())))
				{
					// The search runs on the TEXT variable from the CURSOR_START position. Missing
					// variables mean 0 and "".
					SetVariableAction var = execution.getVariables().get("CURSOR_START");
					int start = var == null ? 0 : (int)((FloatValue)var.getValue()).getValue();
					var = execution.getVariables().get("TEXT");
					String s1 = var == null ? "" : var.getValue().asText();
					// A literal backslash followed by n in the search text is turned into a
					// newline.
					String s2 = ((TextValue)this.first).getText().replace("\\n", "\n");
					boolean caseComparison = this.second != null && this.second.isBool();
					// A bool second argument means one pass. Counts above 9999 are capped, so
					// 20000 becomes 9999.
					int count = Math.min(9999,
							this.second == null || caseComparison ? 1 : (int)((FloatValue)this.second)
									.getValue());

					if (caseComparison)
					{
						// A case-sensitivity flag of false lowercases both strings. With count
						// forms the flag is the third argument instead.
						if (this.second == null || !((BoolValue)this.second).getValue())
						{
							s1 = s1.toLowerCase();
							s2 = s2.toLowerCase();
						}
					}
					else
					{
						if (this.third != null && !((BoolValue)this.third).getValue())
						{
							s1 = s1.toLowerCase();
							s2 = s2.toLowerCase();
						}
					}

					int pos = -1;

					// Each pass moves from the last hit, and once a search returns -1 the
					// remaining passes do nothing. For "next", TEXT "abcabc", cursor 0, "b" and
					// count 2 give hits at 1 then 4, so the result is 4. For "last", the cursor is
					// stepped back one before each lastIndexOf. With cursor 6 and count 2, the
					// searches start at 5 and then 3 and give 4 and then 1.
					for (int i = 0; i < count; i++)
					{
						if (i == 0 || pos != -1)
						{
							if (this.type == 16)
							{
								pos = s1.indexOf(s2, start);
								start = pos + 1;
							}
							else
							{
								start--;
								pos = s1.lastIndexOf(s2, start);
								start = pos;
							}
						}
					}

					/* if not found, jump to the start ("last") or end ("next") of the text */
					if (caseComparison && this.third != null && ((BoolValue)this.third).getValue()
							|| !caseComparison && this.fourth != null
							&& ((BoolValue)this.fourth).getValue())
					{
						if (pos == -1)
						{
							// With the jump flag, "next" of "z" in "abc" gives 3, the length of
							// TEXT, and "last" gives 0 instead of -1.
							pos = this.type == 17 ? 0 : s1.length();
						}
					}

					this.result = new FloatValue(pos);
				}
				else
				{
					execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters, this.args));
				}
				break;

			/* for */
			case 18:
				if (this.first != null && this.second != null && this.second.isGroup()
						&& this.third != null)
				{
					// The init statement runs once before the first condition check.
					this.first.evaluate(execution, this.lineNumber, false);
					// A copy is evaluated for the first check, so the stored condition keeps its
					// unevaluated form for the loop.
					Formula condition = (Formula)this.second.copy();
					Reference dynamic = (Reference)this.third;

					if (this.body != null)
					{
						int count = 0;
						SetVariableAction var = execution.getVariables().get("MAX_FOR_COUNTER");
						// MAX_FOR_COUNTER sets the iteration limit when it holds a float.
						// Otherwise the limit is 9999.
						int limit = (int)(var != null && var.getValue().isFloat() ? ((FloatValue)var
								.getValue()).getValue() : 9999);
						ExpressionValue result = condition.evaluate(execution, this.lineNumber,
								false);

						boolean toContinue = result.isBool() && ((BoolValue)result).getValue();
						boolean lowMemory = DesignerApp.isLowMemory();

						while (true)
						{
							// The loop stops on a timeout, on the limit, on a false or non-bool
							// condition, or when memory is low. Low memory is checked before the
							// first pass as well.
							if (execution.isTimedOut(this.lineNumber) || count >= limit
									|| !toContinue || lowMemory)
							{
								break;
							}

							this.body.execute(execution, 0);
							// Each pass runs the body, runs the step, then evaluates the
							// condition. The body is reset afterwards so it can run again.
							dynamic.evaluate(execution, this.lineNumber, false);
							result = this.second.evaluate(execution, this.lineNumber, false);
							toContinue = result.isBool() && ((BoolValue)result).getValue();
							this.body.reset();
							lowMemory = DesignerApp.isLowMemory();

							// Evaluation replaced second and used up the step, so both are parsed
							// again from args before the next pass. parse has already ensured that
							// args has three parts.
							List<String> params = FileUtils.splitSemicolonList(this.args);
							this.second = ExpressionValue.parse(params.get(1), execution,
									this.lineNumber);
							dynamic = new Reference(new ScriptLine(params.get(2), execution,
									this.lineNumber), this.lineNumber);

							count++;
						}

						// With a limit of 3 and a condition that is always true, count reaches 3
						// and loopLimitReached is recorded. Otherwise the number of passes is
						// logged.
						if (lowMemory)
						{
							execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.lowMemory));
						}
						else if (count == limit)
						{
							execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.loopLimitReached, "" + limit));
						}
						else
						{
							execution.addLog("For loop executed " + count + " times in row "
									+ this.lineNumber);
						}
					}
				}
				else
				{
					execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.invalidValue, this.args));
				}
				break;

			/* round */
			case 19:
				if (this.first != null && this.first.isFloat()
						&& (this.second == null || this.second.isFloat()))
				{
					if (this.second == null)
					{
						// Without digits, Math.round on a float gives the nearest whole number,
						// with .5 rounded up.
						this.result = new FloatValue(Math.round(((FloatValue)this.first).getValue()));
					}
					else
					{
						// The value is scaled by 10^digits before rounding. 3.14159 with 2 gives
						// round(314.159) / 100 = 3.14, and 1234 with -2 gives 1200.
						int precision = (int)((FloatValue)this.second).getValue();
						this.result = new FloatValue(
								(float)(Math.round(((FloatValue)this.first).getValue()
										* Math.pow(10.0D, precision)) / Math.pow(10.0D, precision)));
					}
				}
				else
				{
					execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters, this.args));
				}
				break;

			/* insert */
			case 20:
				if (this.first != null && this.first.isString() && this.second != null
						&& this.second.isFloat() && this.third != null && this.third.isString())
				{
					// The position is truncated and may be anything from 0 to the length. "abc",
					// 1, "X" gives "aXbc".
					int pos = (int)((FloatValue)this.second).getValue();
					String str = this.first.toString();

					if (pos < 0 || pos > str.length())
					{
						execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.indexOutOfRange, "" + pos,
								"" + str.length()));
						break;
					}
					this.result = new TextValue(str.substring(0, pos) + this.third.toString()
							+ str.substring(pos));
				}
				else
				{
					execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters, this.args));
				}
				break;

			/* dateToString, dateToFloat */
			case 21:
			case 22:
				Date date = null;

				if (this.second != null && (this.second.isString() || this.second.isDate())
						&& (this.third == null || this.third.isString()))
				{
					// Date text and the optional language go to FileUtils.parseDateWithLocale. A
					// Date value is used directly.
					if (this.second.isString())
					{
						String format = this.second.toString();
						String language = this.third != null ? this.third.toString() : null;
						date = FileUtils.parseDateWithLocale(format, language);
					}
					else if (this.second.isDate())
					{
						date = ((DateValue)this.second).getCalendar().getTime();
					}

					if (date == null)
					{
						// A null parse result falls back to the date built by the deprecated Date
						// constructor, so the formatting step below still has a value.
						date = new Date(0, 0, 1, 0, 0, 0);
					}
				}

				if (date == null)
				{
					// With no usable second argument, the current time is formatted.
					date = new Date();
				}

				if (this.first != null
						&& this.first.isString()
						&& (this.second == null || this.second.isString() || this.second.isDate())
						&& (this.third == null || this.third.isString()))
				{
					try
					{
						// The first argument is a SimpleDateFormat pattern. A bad pattern throws
						// and records invalidValue.
						DateFormat format = new SimpleDateFormat(this.first.toString(),
								Locale.getDefault());

						if (this.type == 21)
						{
							this.result = new TextValue(format.format(date));
						}
						else
						{
							// dateToFloat parses the formatted text as a float. Pattern "HHmm" at
							// 09:30 gives 930.0, while a pattern that produces letters records
							// invalidValue.
							this.result = new FloatValue(Float.parseFloat(format.format(date)));
						}
					}
					catch (Exception e)
					{
						execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.invalidValue, this.args));
					}
				}
				else
				{
					execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters, this.args));
				}
				break;

			/* stringToFloat */
			case 23:
				if (this.first != null && this.first.isString())
				{
					try
					{
						// Text such as " 1e3 " parses to 1000.0. Anything Float.parseFloat rejects
						// records invalidValue.
						this.result = new FloatValue(Float.parseFloat(this.first.toString()));
					}
					catch (Exception e)
					{
						execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.invalidValue, this.args));
					}
				}
				else
				{
					execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters, this.args));
				}
				break;

			/* encodeURL, decodeURL */
			case 24:
			case 25:
				if (this.first != null && this.first.isString()
						&& (this.second == null || this.second.isString()))
				{
					// The charset defaults to UTF-8. An unsupported charset name throws and
					// records invalidValue.
					String charset = this.second != null && this.second.isString() ? this.second
							.asText() : "UTF-8";

					try
					{
						if (this.type == 25)
						{
							// URLEncoder encodes a space as '+', so "a b" becomes "a+b". decodeURL
							// turns it back.
							this.result = new TextValue(URLEncoder.encode(this.first.toString(),
									charset));
						}
						else
						{
							this.result = new TextValue(URLDecoder.decode(this.first.toString(),
									charset));
						}
					}
					catch (Exception e)
					{
						execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.invalidValue, this.args));
					}
				}
				else
				{
					execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters, this.args));
				}
				break;

			/* stringToUnicode */
			case 26:
				// The text must form exactly one key by KeySequence's count, and its code point is
				// returned as a float.
				if (this.first != null && this.first.isString()
						&& new KeySequence((CharSequence)this.first.asText()).keyCount() == 1)
				{
					try
					{
						KeySequence keys = new KeySequence(this.first.asText());
						this.result = new FloatValue(keys.keyAtOrNull(0).getCodePoint());
					}
					catch (Exception e)
					{
						execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.invalidValue, this.args));
					}
				}
				else
				{
					execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters, this.args));
				}
				break;

			/* unicodeToString */
			case 27:
				if (this.first != null && this.first.isFloat())
				{
					try
					{
						// The number is truncated to an int and handed to KeySequence.ofChar. Any
						// exception there records invalidValue.
						this.result = new TextValue(KeySequence.ofChar((int)((FloatValue)this.first).getValue()).toString());
					}
					catch (Exception e)
					{
						execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.invalidValue, this.args));
					}
				}
				else
				{
					execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters, this.args));
				}
				break;

			/* min, max */
			case 28:
			case 29:
				if (this.first != null && this.first.isFloat() && this.second != null
						&& this.second.isFloat())
				{
					if (this.type == 28)
					{
						this.result = new FloatValue(Math.min(((FloatValue)this.first).getValue(),
								((FloatValue)this.second).getValue()));
					}
					else
					{
						this.result = new FloatValue(Math.max(((FloatValue)this.first).getValue(),
								((FloatValue)this.second).getValue()));
					}
				}
				else
				{
					execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters, this.args));
				}
				break;

			/* exit */
			case 31:
				// Only marks the execution as exited. Stopping later lines depends on the
				// execution.
				execution.markExited();
				break;

			/* save */
			case 32:
				if (this.first != null && this.first.isString() && this.second != null)
				{
					// A saved name must consist only of ASCII letters and digits. The same check
					// guards load, delete, existsSavedVariable and dateSavedVariable.
					if (containsNonAlnum(this.first.asText()))
					{
						execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.invalidVariableName, this.args));
						break;
					}

					execution.saveVariable(this.first.asText(), this.second, this.lineNumber);
				}
				else
				{
					execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.invalidValue, this.args));
				}
				break;

			/* load */
			case 33:
				if (this.first != null && this.first.isString())
				{
					if (containsNonAlnum(this.first.asText()))
					{
						execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.invalidVariableName, this.args));
						break;
					}

					// The optional second argument is passed to loadVariable as it is, or as null.
					this.result = execution.loadVariable(this.first.asText(), this.second,
							this.lineNumber);
				}
				else
				{
					execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.invalidValue, this.args));
				}
				break;

			/* delete */
			case 34:
				if (this.first != null && this.first.isString())
				{
					if (containsNonAlnum(this.first.asText()))
					{
						execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.invalidVariableName, this.args));
						break;
					}

					execution.deleteVariable(this.first.asText(), this.lineNumber);
				}
				else
				{
					execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.invalidValue, this.args));
				}
				break;

			/* existsSavedVariable */
			case 35:
				if (this.first != null && this.first.isString())
				{
					if (containsNonAlnum(this.first.asText()))
					{
						execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.invalidVariableName, this.args));
						break;
					}

					this.result = new BoolValue(execution.checkVariableExists(this.first.asText(),
							this.lineNumber));
				}
				else
				{
					execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.invalidValue, this.args));
				}
				break;

			/* dateSavedVariable */
			case 36:
				if (this.first != null && this.first.isString())
				{
					if (containsNonAlnum(this.first.asText()))
					{
						execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.invalidVariableName, this.args));
						break;
					}

					this.result = execution.loadDate(this.first.asText(), this.lineNumber);
				}
				else
				{
					execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.invalidValue, this.args));
				}
				break;

			/* namesSavedVariablesAsCSV */
			case 37:
				// Without an argument, the prefix passed to listVariables is null.
				String prefix = this.first != null ? this.first.asText() : null;
				this.result = new TextValue(execution.listVariables(prefix, this.lineNumber));
				break;

			/* floatToDate */
			case 38:
				if (this.first != null && this.first.isString())
				{
					// Text becomes a DateValue parsed by that class, and a date argument is
					// returned unchanged.
					this.result = new DateValue(this.first.toString());
				}

				else if (this.first != null && this.first.isDate())
				{
					this.result = this.first;
				}
				else if (
						(this.first == null || this.first.isFloat())
						&& (this.second == null || this.second.isFloat())
						&& (this.third == null || this.third.isFloat())
						&& (this.fourth == null || this.fourth.isFloat())
						&& (this.fifth == null || this.fifth.isFloat())
						&& (this.sixth == null || this.sixth.isFloat())
						&& (this.seventh == null || this.seventh.isFloat())
				)
				{
					// Every missing part is passed as -1, so floatToDate() with no arguments gives
					// -1 for all seven parts.
					this.result = new DateValue(
							this.first == null ? -1 : ((FloatValue)this.first).getValue(),
							this.second == null ? -1 : ((FloatValue)this.second).getValue(),
							this.third == null ? -1 : ((FloatValue)this.third).getValue(),
							this.fourth == null ? -1 : ((FloatValue)this.fourth).getValue(),
							this.fifth == null ? -1 : ((FloatValue)this.fifth).getValue(),
							this.sixth == null ? -1 : ((FloatValue)this.sixth).getValue(),
							this.seventh == null ? -1 : ((FloatValue)this.seventh).getValue()
					);
				}
				else
				{
					execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters, this.args));
				}

				break;

			/* timeSpanToString, timeSpanToFloat */
			case 39:
			case 40:
				if (this.first != null && this.first.isTimeSpan()
						&& (this.second == null || this.second.isString() || this.second.isDate())
						&& (this.third == null || this.third.isString()))
				{
					try
					{
						// Without a format argument, timeSpanToString and timeSpanToFloat use
						// different fixed patterns, passed to DecimalValue.formatAmount.
						String format = ((DecimalValue)this.first).formatAmount(
								this.second == null ?
										this.type == 39 ? "RdR'd 'RHR'h 'RmR'm 'RsR's 'RSR'S"
												: "Tm"
										: this.second.asText()
						);

						if (this.type == 39)
						{
							this.result = new TextValue(format);
						}
						else
						{
							// The float variant parses the formatted text. Text that is not a
							// number records invalidValue.
							this.result = new FloatValue(Float.parseFloat(format));
						}
					}
					catch (Exception e)
					{
						execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.invalidValue, this.args));
					}
				}
				else
				{
					execution.setError(new ExecutionError(this.lineNumber, ResourceIds2.wrongParameters, this.args));
				}

				break;
		}
	}


	/**
	 * Returns the else block, which is also how a parsed "else" line hands over its statement.
	 */
	public CodeBlock getElseBlock()
	{
		return this.elseBlock;
	}


	/**
	 * For a declaration this is the variable name, not "string" or "float".
	 */
	public String getKeyword()
	{
		return this.keyword;
	}


	/**
	 * Null until a function-like type has executed, and null again in a fresh copy.
	 */
	public ExpressionValue getResult()
	{
		return this.result;
	}


	/**
	 * Line number given at construction. It is attached to every error and log entry for this
	 * line.
	 */
	public int getLineNumber()
	{
		return this.lineNumber;
	}


	/**
	 * Returns the type code chosen by parse.
	 */
	public int getType()
	{
		return this.type;
	}


	/**
	 * Clears the type and parses text again, rebuilding the fields that execute overwrote. keyword
	 * keeps its value, because parse only sets it while it is null.
	 */
	public void reset()
	{
		this.type = 0;
		parse();
	}


	/**
	 * Attaches the loop body. Only the "for" case reads it.
	 */
	public void setBody(CodeBlock body)
	{
		this.body = body;
	}

	/**
	 * The type name of the line's result, or "" while it has none. A reference to the line logs
	 * as this name.
	 */
	public String getTypeName()
	{
		return this.result == null ? "" : this.result.getTypeName();
	}
}
