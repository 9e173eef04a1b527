/*
 * Parses date-time text with the given formatter into a LocalDateTime, throwing on a mismatch.
 */
package app.core;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public abstract class LocalDateTimeParser {
    public static LocalDateTime parse(CharSequence text, DateTimeFormatter fmt) {
        return LocalDateTime.parse(text, fmt);
    }
}
