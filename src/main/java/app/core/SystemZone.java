/*
 * Returns the JVM's default time zone as a ZoneId.
 */
package app.core;

import java.time.ZoneId;

public abstract class SystemZone {
    public static ZoneId systemZone() {
        return ZoneId.systemDefault();
    }
}
