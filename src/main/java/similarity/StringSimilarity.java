package similarity;

/**
 * Implementations return -1 when the threshold is exceeded; callers must check for it.
 */
public interface StringSimilarity {

    /**
     * Returns the distance between 'a' and 'b', or -1 if it is over the threshold.
     *
     * @param a first string
     * @param b second string
     * @param k threshold
     * @return distance between 'a' and 'b' or -1
     */
    double distance(final String a, final String b, final double k);

}
