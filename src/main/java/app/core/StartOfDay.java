/*
 * Returns the first instant of a date in a zone; a gap at midnight moves it later.
 */
package app.core;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;

public abstract class StartOfDay {
    public static ZonedDateTime startOfDay(LocalDate date, ZoneId zone) {
        return date.atStartOfDay(zone);
    }
}
