/*
 * Creates a DateTimeFormatter for a pattern in a given locale via ofPattern.
 */
package app.core;

import java.time.format.DateTimeFormatter;
import java.util.Locale;

public abstract class DateFormatters {
    public static DateTimeFormatter create(String pattern, Locale locale) {
        return DateTimeFormatter.ofPattern(pattern, locale);
    }
}
