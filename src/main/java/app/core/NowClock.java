/*
 * Returns the current date-time in the system default zone.
 */
package app.core;

import java.time.ZonedDateTime;

public abstract class NowClock {
    public static ZonedDateTime now() {
        return ZonedDateTime.now();
    }
}
