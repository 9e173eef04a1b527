// Stand-in for the Wear OS data layer's key-value map.
package com.google.android.gms.wearable;

import android.os.Bundle;

public class DataMap {
    private final Bundle values = new Bundle();

    public void putString(String key, String value) {
        values.putString(key, value);
    }

    public void putInt(String key, int value) {
        values.putInt(key, value);
    }

    public String getString(String key) {
        return values.getString(key);
    }

    public int getInt(String key, int defaultValue) {
        return values.getInt(key, defaultValue);
    }
}
