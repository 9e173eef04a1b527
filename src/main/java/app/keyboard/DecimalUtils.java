/*
 * Normalizes a BigDecimal by stripping trailing zeros, and returns zero with scale 0 for any zero
 * input.
 */
package app.keyboard;

import java.math.BigDecimal;
import java.math.BigInteger;

public abstract class DecimalUtils
{
    public static BigDecimal normalize(BigDecimal d)
    {
        if (d.signum() == 0)
        {
            return new BigDecimal(BigInteger.ZERO, 0);
        }
        else
        {
            return d.stripTrailingZeros();
        }
    }
}
