/*
 * Extends the platform SparseArray so that, once setDefaultValue has run, both get overloads
 * ignore stored entries and return that one value. clear drops the entries and the default flag,
 * and copyFrom mirrors another instance's entries and default state.
 */
package app.core;

import android.util.SparseArray;

/**
 * SparseArray that returns one fixed value for every key once a default value has been set.
 */
public class BooleanSparseArray extends SparseArray {

    private Object defaultValue;
    private boolean hasDefault = false;

    public Object getDefaultValue()
	{
		return defaultValue;
	}

    public boolean isDefaultSet()
    {
        return hasDefault;
    }

    /**
     * Copies the default value first and then clears, which resets hasDefault, so the flag has to
     * be restored after clear or it would be lost. Entries are then re-put one by one.
     */
    public void copyFrom(BooleanSparseArray origin)
    {
        this.defaultValue = origin.defaultValue;
        try {
            this.clear();
            this.hasDefault = origin.hasDefault;
            for (int i = 0; i < origin.size(); i++) {
                this.put(origin.keyAt(i), origin.valueAt(i));
            }
        }catch(Exception ex){

        }
    }

    @Override
    public void clear()
    {
        super.clear();
        hasDefault = false;
    }

    public void setDefaultValue(Object value)
    {
        defaultValue = value;
        hasDefault = true;
    }

    @Override
    public Object get(int key)
    {
        if(hasDefault) {
            return defaultValue;
        }
        else {
            return super.get(key, null);
        }
    }

    @Override
    public Object get(int key, Object valueIfKeyNotFound)
    {
        if(hasDefault) {
            return defaultValue;
        }
        else {
            return super.get(key, valueIfKeyNotFound);
        }
    }

}
