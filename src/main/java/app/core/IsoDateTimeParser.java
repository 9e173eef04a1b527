/*
 * Parses ISO local date-time text, throwing DateTimeParseException when it does not match.
 */
package app.core;

import java.time.LocalDateTime;

public abstract class IsoDateTimeParser {
    public static LocalDateTime parseIso(CharSequence text) {
        return LocalDateTime.parse(text);
    }
}
