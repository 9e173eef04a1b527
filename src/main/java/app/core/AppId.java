/*
 * Wraps an optional UUID. empty() holds none, and generate() holds a random one. constant()
 * creates one shared instance with a fixed UUID on its first call and returns that same object
 * afterwards. The string constructor parses a 36-character text.
 */
package app.core;

import java.util.UUID;

public class AppId {

    private static AppId instance;

    private UUID uuid = null;

    public static AppId empty() {
        return new AppId();
    }

    public static AppId constant() {
        if (instance == null) {
            instance = new AppId();
            instance.uuid = UUID.fromString("ce7902f4-ef51-4202-a7b4-3876dd267770");
        }

        return instance;
    }

    public static AppId generate() {
        AppId id = new AppId();
        id.uuid = UUID.randomUUID();

        return id;
    }

    public AppId(String id) {
        // Any string that is not exactly 36 characters long leaves the id empty instead of
        // failing. A 36-character string that is not a valid UUID still throws from
        // UUID.fromString.
        uuid = id.length() == 36 ? UUID.fromString(id) : null;
    }

    /**
     * Two empty ids match each other, and an empty id never matches a filled one in either
     * direction.
     */
    public boolean sameAs(AppId id) {
        return (uuid == null && id.uuid == null)
                || (uuid != null && uuid.equals(id.uuid));
    }

    @Override
    public String toString() {
        return uuid == null ? "" : uuid.toString();
    }

    private AppId() {}
}
