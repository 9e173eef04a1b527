/*
 * Holds a flat expression as two parallel lists, operands and operator codes. The code at index i
 * joins operand i to what comes before it. evaluate sorts the operands by kind and, for plain
 * float arithmetic, folds * and / first. It then either compares exactly two operands or walks the
 * list left to right into a text, float, boolean, date or seconds result. Errors go to the
 * ScriptExecution rather than being thrown, and folding removes list entries and overwrites
 * FloatValue operands, so evaluating changes the formula.
 */
package app.script;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import app.res.ResourceIds2;

public class Formula extends ExpressionValue
{
	private List operands = new ArrayList();
	private List operators = new ArrayList();
	
	/**
	 * Turns an operator code back into its symbol for error messages; comparison codes 7 to 12 and
	 * unknown codes give an empty string.
	 */
	private String operatorSymbol(int index)
	{
		String symbol;
		
		switch (getOperator(index))
		{
			case 1:
				symbol = "+";
				break;
				
			case 2:
				symbol = "-";
				break;
				
			case 3:
				symbol = "*";
				break;
				
			case 4:
				symbol = "/";
				break;
				
			case 5:
				symbol = "&";
				break;
				
			case 6:
				symbol = "|";
				break;
				
			default:
				symbol = "";
		}
		
		return symbol;
	}
	
	/**
	 * Finds the operand with indexOf, which matches by equals, so the first equal operand supplies
	 * the symbol.
	 */
	private String symbolOf(ExpressionValue value)
	{
		return operatorSymbol(operands.indexOf(value));
	}
	
	// Maps an operator's characters to its code: 1 to 6 for + - * / & |, 7 to 12 for = < > <= >= !=
	static int precedence(char o1, char o2)
	{
		// A two-character operator passes its second character as o2, so "=<" maps to 10 like "<="
		// and "><" maps to 12 like "!=". A lone '!' or any unknown character yields 0.
		switch (o1)
		{
			case '=':
				switch (o2)
				{
					case '<':
						return 10;
						
					case '>':
						return 11;
				}
				
				return 7;
				
			case '<':
				switch (o2)
				{
					case '>':
						return 12;
						
					case '=':
						return 10;
				}
				
				return 8;
				
			case '>':
				switch (o2)
				{
					case '=':
						return 11;
						
					case '<':
						return 12;
				}
				
				return 9;
				
			case '+':
				return 1;
				
			case '-':
				return 2;
				
			case '*':
				return 3;
				
			case '&':
				return 5;
				
			case '/':
				return 4;
				
			case '|':
				return 6;
				
			case '!':
				switch (o2)
				{
					case '=':
						return 12;
				}
		}
		
		return 0;
	}
	
	/**
	 * Only index 1 is checked because a comparison is evaluated only when there are exactly two
	 * operands.
	 */
	private boolean isComparison()
	{
		int operator = getOperator(1);
		
		return operator == 7
			   || operator == 12
			   || operator == 8
			   || operator == 9
			   || operator == 10
			   || operator == 11;
	}
	
	List getOperators()
	{
		return operators;
	}
	
	public List getOperandValues()
	{
		// Builds a new list of a.copy() for each operand, so adding to or removing from the
		// returned list leaves operands unchanged.
		List copy = new ArrayList();
		
		for (ExpressionValue a : (List<ExpressionValue>) operands)
			copy.add(a.copy());
		
		return copy;
	}
	
	public ExpressionValue evaluate(ScriptExecution execution, int row)
	{
		// A single operand is returned as is, without being evaluated or copied.
		if (operands.size() == 1)
			return (ExpressionValue) operands.get(0);
		
		// A comparison code at index 1 with three or more operands does not count as a comparison,
		// so such formulas take the general walk below.
		boolean comparison = operands.size() == 2 && isComparison();
		
		StringBuilder strBuilder = new StringBuilder();
		
		float realArithmetic = 0;
		BigDecimal decimalResult = new BigDecimal(0);
		boolean boolResult = true;
		GregorianCalendar dateResult = null;
		
		boolean hasString = false,
				hasFloat = false,
				hasBool = false,
				hasDate = false,
				hasTimeSpan = false,
				hasMacroCall = false;
		
		int numDates = 0;
		
		// Null operands are skipped. Every other operand sets the flag for the first kind it
		// matches, and dates are counted because one date means shifting a date while two mean a
		// difference in seconds.
		for (ExpressionValue a : (List<ExpressionValue>) operands)
		{
			if (a == null)
				continue;
			
			if (a.isString())
				hasString = true;
				
			else if (a.isFloat())
				hasFloat = true;
				
			else if (a.isBool())
				hasBool = true;
				
			else if (a.isDate())
			{
				hasDate = true;
				numDates++;
			}
			
			else if (a.isTimeSpan())
				hasTimeSpan = true;
				
			else if (a.isCall() || a.isGroup())
				hasMacroCall = true;
		}
		
		// Any call or group operand hands the whole formula to evaluate(execution, row, false).
		if (hasMacroCall)
			return evaluate(execution, row, false);
		
		// Text wins over everything but comparison, so 1 + "a" gives text; float arithmetic needs
		// no string or span operand.
		boolean isTextCat = hasString && !comparison;
		boolean isRealArithmetic = hasFloat && !hasString && !hasTimeSpan && !comparison;
		boolean isBoolCompareOrOp = comparison || (hasBool && !(hasString || hasFloat));
		// Exactly one date makes the result a date, for example a date plus a span of seconds.
		boolean isDateDiff = hasDate && numDates == 1 && !comparison;
		// Two dates, or spans without a date, give a seconds amount, for example a date minus a
		// date.
		boolean isTimeSpanCompute = !isDateDiff && (hasTimeSpan || numDates == 2) && !comparison;
		
		// Multiplications and divisions are applied before additions and subtractions
		if (isRealArithmetic)
			for (int i = 0; i < operands.size(); i++)
			{
				int nextIndex = i + 1;
				
				if (nextIndex < operands.size())
				{
					int operator = getOperatorFor((ExpressionValue) operands.get(nextIndex));
					
					// For 2 + 3 * 4, operand 1 becomes 12 and entry 2 is removed from both lists,
					// leaving 2 + 12. i-- makes the loop revisit the same operand, so 2 * 3 * 4
					// folds fully into 24.
					if (operator == 3)
					{
						((FloatValue) operands.get(i)).setValue(((FloatValue) operands.get(i)).getValue() *
																((FloatValue) operands.get(nextIndex)).getValue());
						
						operands.remove(nextIndex);
						operators.remove(nextIndex);
						i--;
					}
					
					else if (operator == 4)
					{
						((FloatValue) operands.get(i)).setValue(((FloatValue) operands.get(i)).getValue() /
																((FloatValue) operands.get(nextIndex)).getValue());
						
						operands.remove(nextIndex);
						operators.remove(nextIndex);
						i--;
					}
				}
			}
		
		int operator = getOperator(1);
		
		if (comparison)
		{
			int comparisonResult = -1;
			
			// Each branch sets comparisonResult below, at or above zero like compareTo. Mismatched
			// types keep the -1 default after the error is recorded.
			if (((ExpressionValue) operands.get(0)).isString() && ((ExpressionValue) operands.get(1)).isString())
				comparisonResult = ((ExpressionValue) operands.get(0)).toString().compareTo(((ExpressionValue) operands.get(1)).toString());
			
			else if (((ExpressionValue) operands.get(0)).isFloat() && ((ExpressionValue) operands.get(1)).isFloat())
			{
				float left = ((FloatValue) operands.get(0)).getValue();
				float right = ((FloatValue) operands.get(1)).getValue();
				
				// When both values are negative the magnitudes are swapped: -2 against -5 gives
				// signum(5 - 2) = 1, the same sign as -2 - -5.
				if (left < 0 && right < 0)
					comparisonResult = (int) Math.signum(Math.abs(right) - Math.abs(left));
				
				else
					comparisonResult = (int) Math.signum(left - right);
			}
			
			else if (((ExpressionValue) operands.get(0)).isBool() && ((ExpressionValue) operands.get(1)).isBool() &&
					 (operator == 7 || operator == 12))
				comparisonResult = ((BoolValue) operands.get(0)).getValue() == ((BoolValue) operands.get(1)).getValue() ? 0 : -1;
			
			else if (((ExpressionValue) operands.get(0)).isDate() && ((ExpressionValue) operands.get(1)).isDate())
				comparisonResult = ((DateValue) operands.get(0)).getCalendar()
																.compareTo(((DateValue) operands.get(1)).getCalendar());
			
			else if (((ExpressionValue) operands.get(0)).isTimeSpan() && ((ExpressionValue) operands.get(1)).isTimeSpan())
				comparisonResult = ((DecimalValue) operands.get(0)).getAmount()
																   .compareTo(((DecimalValue) operands.get(1)).getAmount());
			
			else
				execution.setError(new ExecutionError(row,
													  ResourceIds2.incomparableValues,
													  (((ExpressionValue) operands.get(0)).toString() + " " + operatorSymbol(1) + " " +
													  ((ExpressionValue) operands.get(1)).toString())));
			
			// Maps the sign to the operator: 7 is =, 12 is !=, 8 is <, 9 is >, 10 is <= and 11 is
			// >=, so 3 <= 3 gives true. Booleans reach here only under = or !=, as 0 for equal and
			// -1 for unequal.
			switch (operator)
			{
				case 7:
					boolResult = comparisonResult == 0;
					break;
					
				case 12:
					boolResult = comparisonResult != 0;
					break;
					
				case 8:
					boolResult = comparisonResult < 0;
					break;
					
				case 9:
					boolResult = comparisonResult > 0;
					break;
					
				case 10:
					boolResult = comparisonResult <= 0;
					break;
					
				case 11:
					boolResult = comparisonResult >= 0;
					break;
			}
		}
		
		else
		{
			// setDate is true only for the first operand, which seeds the running result instead
			// of being combined with its operator.
			boolean setDate = true;
			
			for (Object o : operands)
			{
				ExpressionValue e = (ExpressionValue) o;
				
				int operation = getOperatorFor(e);
				
				if (e != null && e.isString())
				{
					if (setDate || operation == 1)
						strBuilder.append(((TextValue) e).getText());
					
					else
						execution.setError(new ExecutionError(row, ResourceIds2.invalidOperator, symbolOf(e)));
				}
				
				else if (e != null && e.isFloat())
				{
					if (isTextCat)
					{
						// After text, a float under - is appended as its negated text, so "a" - 2
						// gives "a-2".
						if (setDate || operation == 1)
							strBuilder.append(((FloatValue) e).formatText());
						
						else if (operation == 2)
							strBuilder.append(((FloatValue) e).negatedText());
						
						else
							execution.setError(new ExecutionError(row, ResourceIds2.invalidOperator, symbolOf(e)));
					}
					
					else if (isRealArithmetic)
					{
						// A minus code on the first operand negates it, so codes 2 and 1 on 5 and
						// 3 give -5 + 3 = -2.
						if (setDate)
							realArithmetic = ((FloatValue) e).getValue() * (operation == 2 ?
																			-1 :
																			1);
						
						else if (operation == 1)
							realArithmetic += ((FloatValue) e).getValue();
						
						else if (operation == 2)
							realArithmetic -= ((FloatValue) e).getValue();
						
						else if (operation == 3)
							realArithmetic *= ((FloatValue) e).getValue();
						
						else if (operation == 4)
							realArithmetic /= ((FloatValue) e).getValue();
						
						else
							execution.setError(new ExecutionError(row, ResourceIds2.invalidOperator, symbolOf(e)));
					}
					
					else if (isTimeSpanCompute)
					{
						// A float may only scale a span after the first operand. Division is
						// refused while the running amount or the divisor is zero.
						if (!setDate && operation == 3)
							decimalResult = decimalResult.multiply(new BigDecimal(((FloatValue) e).getValue()));
						
						else if (!setDate && operation == 4)
						{
							// DECIMAL128 limits the quotient to 34 digits, so 10 seconds / 3 does
							// not throw over a non-terminating expansion.
							if (!decimalResult.equals(BigDecimal.ZERO) && ((FloatValue) e).getValue() != 0)
								decimalResult = decimalResult.divide(new BigDecimal(((FloatValue) e).getValue()), MathContext.DECIMAL128);
							
							else
								execution.setError(new ExecutionError(row, ResourceIds2.invalidOperator, symbolOf(e)));
						}
						
						else
							execution.setError(new ExecutionError(row, ResourceIds2.invalidOperator, symbolOf(e)));
					}
					
					else
						execution.setError(new ExecutionError(row, ResourceIds2.invalidOperator, symbolOf(e)));
				}
				
				else if (e != null && e.isBool())
				{
					if (isTextCat)
					{
						if (setDate || operation == 1)
							strBuilder.append(((BoolValue) e).getDisplayText());
						
						else
							execution.setError(new ExecutionError(row, ResourceIds2.invalidOperator, symbolOf(e)));
					}
					
					else if (setDate)
						boolResult = ((BoolValue) e).getValue();
					
					else if (operation == 5)
						boolResult &= ((BoolValue) e).getValue();
					
					else if (operation == 6)
						boolResult |= ((BoolValue) e).getValue();
					
					else
						execution.setError(new ExecutionError(row, ResourceIds2.invalidOperator, symbolOf(e)));
				}
				
				else if (e != null && e.isTimeSpan())
				{
					// A leading span seeds decimalResult. Without a date, later spans are added or
					// subtracted as seconds.
					if (setDate)
						decimalResult = ((DecimalValue) e).getAmount();
					
					else if (hasDate && numDates == 1 && dateResult != null)
					{
						// After the first date, a span shifts dateResult by whole seconds
						// truncated by intValue, so 90.7 moves it by 90 seconds. add changes the
						// calendar held by the first date operand itself.
						if (operation == 1)
							dateResult.add(Calendar.SECOND, ((DecimalValue) e).getAmount().intValue());
						
						else if (operation == 2)
							dateResult.add(Calendar.SECOND, -((DecimalValue) e).getAmount().intValue());
						
						else
							execution.setError(new ExecutionError(row, ResourceIds2.invalidOperator, symbolOf(e)));
					}
					
					else if (operation == 1)
						decimalResult = decimalResult.add(((DecimalValue) e).getAmount());
					
					else if (operation == 2)
						decimalResult = decimalResult.subtract(((DecimalValue) e).getAmount());
					
					else
						execution.setError(new ExecutionError(row, ResourceIds2.invalidOperator, symbolOf(e)));
				}
				
				else if (e != null && e.isDate())
				{
					// A later date under - gives the difference in seconds as a double: 12:01:30
					// minus 12:00:00 gives 90.0. Any other operator after the first date is an
					// error.
					if (setDate)
						dateResult = ((DateValue) e).getCalendar();
					
					else if (dateResult != null && operation == 2 && ((DateValue) e).hasDate())
						decimalResult = BigDecimal.valueOf((dateResult.getTimeInMillis() / 1000d) -
														   (((DateValue) e).getCalendar().getTimeInMillis() / 1000d));
						
					else
						execution.setError(new ExecutionError(row, ResourceIds2.invalidOperator, e.toString()));
				}
				
				// Cleared after every operand, null ones included, so only the list's first entry
				// seeds a result.
				setDate = false;
			}
		}
		
		// The flags are tested in this fixed order. When none holds, for example when every
		// operand is null, the result is null.
		return isTextCat ?
			   new TextValue(strBuilder.toString()) :
			   isRealArithmetic ?
			   new FloatValue(realArithmetic) :
			   isBoolCompareOrOp ?
			   new BoolValue(boolResult) :
			   isDateDiff ?
			   new DateValue(dateResult) :
			   isTimeSpanCompute ? new DecimalValue(decimalResult) : null;
	}
	
	public void setOperands(List operands)
	{
		this.operands = operands;
	}
	
	public void setOperandAt(int index, ExpressionValue operand, Integer operator)
	{
		// Both entries are replaced at the same index so operand and operator stay aligned.
		operands.set(index, operand);
		operators.set(index, operator);
	}
	
	public void addAll(Formula source)
	{
		// The source's first code lands mid-list, where it now joins its first operand to this
		// formula's last one.
		operands.addAll(source.getOperands());
		operators.addAll(source.getOperators());
	}
	
	public void add2(ExpressionValue operand, int operator)
	{
		operands.add(operand);
		operators.add(operator);
	}
	
	public List getOperands()
	{
		return operands;
	}
	
	public int getOperator(int index)
	{
		// An index at or past the end of the list gives 0, the code for no operator.
		return operators.size() > index ? ((Integer) operators.get(index)).intValue() : 0;
	}
	
	public int getOperatorFor(ExpressionValue operand)
	{
		// The operand is found by indexOf, so it is matched by equals, and a position past the end
		// of the code list gives 0.
		int index = operands.indexOf(operand);
		
		return operators.size() > index ? ((Integer) operators.get(index)).intValue() : 0;
	}
	
	public Formula()
	{
		temporary = true;
	}
	
	public Formula(List operands, List operators)
	{
		this.operands = operands;
		this.operators = operators;
		temporary = false;
	}
}
