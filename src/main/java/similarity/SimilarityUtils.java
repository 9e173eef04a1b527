package similarity;

import java.util.regex.Pattern;

public abstract class SimilarityUtils {

    /**
     * Computes the fallback distance if one of the strings is null
     * <br>
     * If both are null, returns 0; otherwise returns the length of the non-null string,
     * or -1 if that length is over the limit
     *
     * @param a     first string
     * @param b     second string
     * @param limit limit
     * @return distance or -1
     */
    public static int fallbackDistance(final String a, final String b, final double limit) {
        int result;
        if (a == null) {
            if (b == null) {
                result = 0;
            } else if (b.length() <= limit) {
                result = b.length();
            } else {
                result = -1;
            }
        } else if (a.length() <= limit) {
            result = a.length();
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Computes the lengths left after removing the common prefix and suffix.
     * <br>
     * Returns the trimmed sizes of both strings + the prefix offset
     *
     * @param shorter shorter string
     * @param longer  longer string
     * @return int[] containing shorter-length, longer-length and offset
     */
    public static int[] trimCommonAffixes(final String shorter, final String longer) {
        // Precondition: shorter is no longer than longer, or the suffix loop would index before
        // the start of longer.
        int longerLength = longer.length();
        int shorterLength = shorter.length();
        while (shorterLength != 0) {
            if (shorter.charAt(shorterLength - 1) != longer.charAt(longerLength - 1)) {
                break;
            }
            shorterLength--;
            longerLength--;
        }
        // The prefix scan stops at the suffix-trimmed length, so prefix and suffix never overlap:
        // "abcd" and "abxcd" yield {0, 1, 2}.
        int prefixIndex = 0;
        while (prefixIndex != shorterLength && shorter.charAt(prefixIndex) == longer.charAt(prefixIndex)) {
            prefixIndex++;
        }

        if (prefixIndex != 0) {
            longerLength -= prefixIndex;
            shorterLength -= prefixIndex;
        }
        return new int[]{shorterLength, longerLength, prefixIndex};
    }

    /**
     * Test whether a char sequence is a single punctuation character
     *
     * @param text sequence
     * @return true if punctuation
     */
    public static boolean isPunctuation(final CharSequence text) {
        // matches needs the whole input to be one char of the ASCII punctuation class, so longer
        // text or non-ASCII marks give false.
        return Pattern.matches("\\p{Punct}", text);
    }

    /**
     * Test whether a char sequence is a single punctuation character, a space, a newline or a tab
     *
     * @param text sequence
     * @return true if punctuation or space
     */
    public static boolean isPunctuationOrSpace(final CharSequence text) {
        return isPunctuation(text) || text.equals(" ") || text.equals("\n") || text.equals("\t");
    }

}
