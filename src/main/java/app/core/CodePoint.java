package app.core;

/**
 * One key of a KeySequence: a single code point, held as its one char or as the two chars of a
 * surrogate pair.
 */
public class CodePoint {
    private final String text;

    public CodePoint(char character) {
        this.text = String.valueOf(character);
    }

    public CodePoint(int codePoint) {
        this.text = new String(Character.toChars(codePoint));
    }

    public CodePoint(char[] chars) {
        this.text = new String(chars);
    }

    /**
     * Reads the hex form that toUnicodeEscape and toHexPadded write, with or without a leading
     * backslash and "u": "0041", "\\u1F600". A piece that is not hex throws.
     */
    public CodePoint(String hex) {
        this(Integer.parseInt(hex.replaceFirst("^\\\\u?", ""), 16));
    }

    private CodePoint() {
        this.text = "";
    }

    public static CodePoint empty() {
        return new CodePoint();
    }

    public int getCodePoint() {
        return text.isEmpty() ? 0 : text.codePointAt(0);
    }

    /**
     * The number of chars: 2 for a surrogate pair.
     */
    public int length() {
        return text.length();
    }

    public char[] getChars() {
        return text.toCharArray();
    }

    public boolean isSupplementary() {
        return text.length() == 2;
    }

    public CharSequence asCharSequence() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }

    public String toUnicodeEscape() {
        return "\\u" + toHexPadded(4);
    }

    public int getHexLength() {
        return Integer.toHexString(getCodePoint()).length();
    }

    /**
     * Upper-case hex with at least the given number of digits: 0x41 with 4 gives "0041".
     */
    public String toHexPadded(int digits) {
        return String.format("%0" + digits + "X", getCodePoint());
    }

    public String getUnicodeName() {
        return Character.getName(getCodePoint());
    }
}
