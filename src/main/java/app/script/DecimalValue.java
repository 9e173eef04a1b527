/*
 * Holds a BigDecimal amount that Formula uses as a time span counted in seconds. The unit
 * constructor converts days, hours, minutes or milliseconds into seconds, and the no-argument
 * constructor leaves the value temporary so toString and formatDuration print NAN.
 */
package app.script;

import java.math.BigDecimal;

import app.core.FileUtils;

public class DecimalValue extends ExpressionValue
{
	private BigDecimal amount = null;
	
	@Override
	public String toString()
	{
		return temporary ? "NAN" : "" + amount;
	}
	
	public String formatAmount(String pattern)
	{
		return FileUtils.formatDecimalPattern(amount, pattern);
	}
	
	public BigDecimal getAmount()
	{
		return amount;
	}
	
	public String formatDuration()
	{
		return temporary ? "NAN" : formatAmount("RdR'd 'RHR'H 'RmR'm 'RsR's 'RSR'S");
	}
	
	public void setAmount(BigDecimal amount)
	{
		this.amount = amount;
		temporary = false;
	}
	
	public DecimalValue()
	{
		temporary = true;
	}
	
	public DecimalValue(BigDecimal amount)
	{
		this.amount = amount;
		temporary = false;
	}
	
	public DecimalValue(float value, char unit)
	{
		switch (unit)
		{
			case 'd':
				// With unit 'h' and value 1.5, the amount becomes 1.5 * 3600 = 5400 seconds,
				// computed in float before the BigDecimal is built.
				amount = new BigDecimal(value * 86400);
				break;
				
			case 'h':
				amount = new BigDecimal(value * 3600);
				break;
				
			case 'm':
				amount = new BigDecimal(value * 60);
				break;
				
			case 's':
				amount = new BigDecimal(value);
				break;
				
			case 'S':
				amount = new BigDecimal(value / 1000);
				break;
				
			// Any other unit character yields zero seconds instead of failing.
			default:
				amount = new BigDecimal(0);
		}
		
		temporary = false;
	}
}
