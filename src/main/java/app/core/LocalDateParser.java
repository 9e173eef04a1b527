/*
 * Parses date text with the given formatter, throwing DateTimeParseException on a mismatch.
 */
package app.core;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public abstract class LocalDateParser {
    public static LocalDate parseDate(CharSequence text, DateTimeFormatter fmt) {
        return LocalDate.parse(text, fmt);
    }
}
