/*
 * Converts an Instant to java.util.Date, which throws if the Instant is out of range.
 */
package app.core;

import java.time.Instant;
import java.util.Date;

public abstract class InstantConverter {
    public static Date toDate(Instant instant) {
        return Date.from(instant);
    }
}
