/*
 * Keeps one Typeface per style value, creating it with Typeface.create on the first request and
 * returning the same object on later calls.
 */
package app.core;

import android.graphics.Typeface;

import java.util.HashMap;

public abstract class TypefaceCache {

    private static final HashMap cache = new HashMap();

    public static Typeface getTypeface(int font) {
        if (! cache.containsKey(font)) {
            cache.put(font, Typeface.create("font/roboto_regular.ttf", font));
        }

        return (Typeface) cache.get(font);
    }

}
