/*
 * One row of a semicolon-separated character table: a language, a position, a character code, an
 * enabled state, and optionally the KeyboardKey it was matched to. The copy constructor and
 * withOwner produce separate objects, so setting an owner or state on a copy leaves the source row
 * unchanged.
 */
package app.core;

import app.keyboard.KeyboardKey;

public class LanguageCharacter implements Comparable {

    private final String language;
    private final int position;
    private final int code;
    private int enabled;
    private KeyboardKey owner = null;

    public LanguageCharacter(LanguageCharacter source) {
        language = source.language;
        position = source.position;
        code = source.code;
        enabled = source.enabled;
        owner = source.owner;
    }

    public LanguageCharacter(String line) {
        String[] parts = line.split(";");

        language = parts[0];
        // Only fields 0, 2, 4 and 6 are read. For example, "en;x;5;y;300;z;P" gives position 5,
        // code 300 and enabled 0. A row with fewer fields defaults position and code to 0 and
        // enabled to 1.
        position = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
        code = parts.length > 4 ? Integer.parseInt(parts[4]) : 0;
        enabled = parts.length > 6 && parts[6].equals("P") ? 0 : 1;
    }

    public LanguageCharacter withOwner(KeyboardKey owner) {
        LanguageCharacter copy = new LanguageCharacter(this);
        copy.setOwner(owner);

        return copy;
    }

    @Override
    public int compareTo(Object other) {
        // Orders rows by position, lower first.
        return position - ((LanguageCharacter)other).position;
    }

    public int getPosition() {
        return position;
    }

    public String getLanguage() {
        return language;
    }

    public int getEnabled() {
        return enabled;
    }

    public int getCode() {
        return code;
    }

    public KeyboardKey getOwner() {
        return owner;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public void setOwner(KeyboardKey owner) {
        this.owner = owner;
    }
}
