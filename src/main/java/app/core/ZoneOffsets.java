/*
 * Returns the UTC offset in effect for a zoned date-time.
 */
package app.core;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;

public abstract class ZoneOffsets {
    public static ZoneOffset offsetOf(ZonedDateTime zdt) {
        return zdt.getOffset();
    }
}
