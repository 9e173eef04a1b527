/*
 * Android SparseIntArray whose reads can be forced to a single value: after setOverrideValue,
 * every get returns that value for any key. Only clear turns the override off, and it also empties
 * the stored entries.
 */
package app.core;

import android.util.SparseIntArray;

public class OverridableIntArray extends SparseIntArray
{
    private boolean overridden = false;
    private int overrideValue = 0;
    public OverridableIntArray()
    {
        super();
    }

    public int getOverrideValue()
    {
        return this.overrideValue;
    }
    public boolean isOverridden()
    {
        return this.overridden;
    }

    public void setOverrideValue(int value)
    {
        this.overrideValue = value;
        this.overridden = true;
    }

    @Override
    public void clear()
    {
        super.clear();
        this.overrideValue = 0;
        this.overridden = false;
    }

    @Override
    public int get(int key)
    {
        // Missing keys read as 0.
        return get(key, 0);
    }
    @Override
    public int get(int key, int valueIfKeyNotFound)
    {
        if(!this.overridden)
        {
            return super.get(key, valueIfKeyNotFound);
        } else
        {
            return this.overrideValue;
        }
    }
}
