/*
 * Orders KeyValuePair items by the text of their values through LanguageCharacters.compareByValue.
 */
package app.core;

import java.util.Comparator;

public final class LanguageOrderComparator implements Comparator {
    @Override
    public final int compare(Object o, Object o1) {
        return LanguageCharacters.compareByValue((KeyValuePair) o, (KeyValuePair) o1);
    }
}
