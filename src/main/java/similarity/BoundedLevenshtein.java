package similarity;

/**
 * Bounded Levenshtein distance with adjacent transpositions (optimal string alignment).
 * <br>
 * The two row buffers are kept on the instance and grown when a longer string is seen.
 *
 * @see similarity.BoundedLevenshteinBuffered
 */
public class BoundedLevenshtein implements StringSimilarity {

    /**
     * Both row buffers are reused across calls and replaced together, so one instance must not
     * serve two calls at once.
     */
    private int[] costRow = new int[0];
    private int[] scratchRow = new int[0];

    /**
     * Computes the banded distance between source and target
     *
     * @param source       source string
     * @param target       target string
     * @param sourceLength source length
     * @param targetLength target length
     * @param offset       prefix offset to use
     * @param bound        maximum distance
     * @param costRow      cost row buffer
     * @param scratchRow   buffer holding the previous diagonal costs for transpositions
     * @return Banded distance or -1
     */
    static int computeBanded(String source, String target, int sourceLength, int targetLength, int offset, int bound, int[] costRow, int[] scratchRow) {
        int j;

        // Seeds row zero: cell j holds j+1, the cost of inserting the first j+1 target chars, up
        // to the bound; bound 2 gives 1, 2.
        for (j = 0; j < bound; j = costRow[j] = j + 1) {
        }
        // Cells past the bound start at bound+1, out of reach; callers band only when bound <
        // targetLength, so the seed stays in range.
        while (j < targetLength) {
            costRow[j] = bound + 1;
            j++;
        }

        int lengthDiff = targetLength - sourceLength;
        // Row i computes only columns [startIndex, endIndex): the left edge moves right once i
        // passes bound - lengthDiff, the right edge grows by one per row. Because lengthDiff <=
        // bound, endIndex reaches targetLength by the last row, so result ends on the final cell.
        int maxOffsetFromDiag = bound - lengthDiff;

        int result = 0;
        int i = 0;

        int startIndex = 0;
        int endIndex = bound;
        char s_im1 = ' ';

        while (i < sourceLength) {
            char s_i = source.charAt(offset + i);
            startIndex += i > maxOffsetFromDiag ? 1 : 0;
            endIndex += endIndex < targetLength ? 1 : 0;
            int diagCost1 = i;
            int diagCost = diagCost1;
            char t_im1 = ' ';
            int swapCost = 0;

            for (int index = startIndex; index < endIndex; index++) {
                // The old value here is the cost two rows up, used one column later as the
                // transposition base; the new value is this row's upper-left cost.
                int deletionCost = scratchRow[index];
                scratchRow[index] = diagCost1;
                int costAbove = costRow[index];
                char t_i = target.charAt(offset + index);
                if (s_i != t_i) {
                    // Mismatch: one more than the cheapest of substitution (diagCost1 on entry),
                    // insertion (diagCost) and deletion (costAbove). On a match the upper-left
                    // cost carries over.
                    if (diagCost < diagCost1) {
                        diagCost1 = diagCost;
                    }
                    if (costAbove < diagCost1) {
                        diagCost1 = costAbove;
                    }
                    diagCost1++;

                    // adjacent transposition
                    if (i != 0 && index != 0 && s_i == t_im1 && s_im1 == t_i) {
                        int transposeCost = swapCost + 1;
                        if (transposeCost < diagCost1) {
                            diagCost1 = transposeCost;
                        }
                    }
                }
                t_im1 = t_i;

                costRow[index] = diagCost1;
                diagCost = diagCost1;
                result = diagCost;
                // This column's above cost becomes the next column's upper-left.
                diagCost1 = costAbove;
                swapCost = deletionCost;
            }

            // This cell lies on the diagonal that ends at the last cell; once it exceeds bound the
            // call stops with -1 before finishing the rows.
            if (costRow[i + lengthDiff] > bound) {
                return -1;
            }
            i++;
            s_im1 = s_i;
        }

        return result > bound ? -1 : result;
    }


    /**
     * Computes the full distance between shorter and longer
     *
     * @param shorter       shorter string
     * @param longer        longer string
     * @param shorterLength shorter length
     * @param longerLength  longer length
     * @param offset        prefix offset to use
     * @param costRow       cost row buffer
     * @param scratchRow    buffer holding the previous diagonal costs for transpositions
     * @return Full distance
     */
    static int computeFull(String shorter, String longer, int shorterLength, int longerLength, int offset, int[] costRow, int[] scratchRow) {
        // Precondition: shorterLength >= 1, since with no rows result stays 0. Row zero is seeded
        // 1..longerLength.
        for (int j = 0; j < longerLength; j = costRow[j] = j + 1) {
        }

        char s_im1 = ' ';
        int result = 0;
        int i = 0;
        while (i < shorterLength) {
            char s_i = shorter.charAt(offset + i);
            char t_im1 = ' ';
            int diagCost1 = i;
            int diagCost = diagCost1;
            int swapCost = 0;

            for (int index = 0; index < longerLength; index++) {
                int deletionCost = scratchRow[index];
                scratchRow[index] = diagCost1;
                int costAbove = costRow[index];
                char t_i = longer.charAt(offset + index);
                if (s_i != t_i) {
                    if (diagCost < diagCost1) {
                        diagCost1 = diagCost;
                    }
                    if (costAbove < diagCost1) {
                        diagCost1 = costAbove;
                    }
                    diagCost1++;

                    // adjacent transposition
                    if (i != 0 && index != 0 && s_i == t_im1 && s_im1 == t_i) {
                        int transposeCost = swapCost + 1;
                        if (transposeCost < diagCost1) {
                            diagCost1 = transposeCost;
                        }
                    }
                }
                t_im1 = t_i;

                costRow[index] = diagCost1;
                diagCost = diagCost1;
                result = diagCost;
                diagCost1 = costAbove;
                swapCost = deletionCost;
            }
            i++;
            s_im1 = s_i;
        }
        return result;
    }

    /**
     * @see similarity.StringSimilarity#distance(java.lang.String, java.lang.String, double)
     */
    @Override
    public double distance(final String a, final String b, final double limit) {
        final String shorter;
        final String longer;
        int result;
        if (a == null || b == null) {
            result = SimilarityUtils.fallbackDistance(a, b, limit);
        } else {
            if (limit <= 0) {
                result = !a.equals(b) ? -1 : 0;
            } else {
                // Fractional limits round up, so 2.3 gives bound 3; values beyond int range clamp
                // to Integer.MAX_VALUE.
                double ceil = Math.ceil(limit);
                int bound = ceil <= Integer.MAX_VALUE ? (int) ceil : Integer.MAX_VALUE;

                if (a.length() > b.length()) {
                    shorter = b;
                    longer = a;
                } else {
                    shorter = a;
                    longer = b;
                }

                // Each extra char costs at least one edit, so "ab" against "abcde" with bound 2
                // gives -1 here.
                if (longer.length() - shorter.length() > bound) {
                    result = -1;
                } else {
                    int[] mods = SimilarityUtils.trimCommonAffixes(shorter, longer);
                    int shorterLength = mods[0];
                    int longerLength = mods[1];
                    int offset = mods[2];
                    // With the shorter side trimmed away only insertions remain, so the distance
                    // is the longer remainder.
                    if (shorterLength == 0) {
                        result = longerLength <= bound ? longerLength : -1;
                    } else {

                        // Buffers must hold longerLength cells and are only ever grown.
                        if (longerLength > costRow.length) {
                            costRow = new int[longerLength];
                            scratchRow = new int[longerLength];
                        }

                        // Banding needs bound < longerLength for its row seed.
                        if (bound < longerLength) {
                            result = computeBanded(shorter, longer, shorterLength, longerLength, offset, bound, costRow, scratchRow);
                        } else {
                            result = computeFull(shorter, longer, shorterLength, longerLength, offset, costRow, scratchRow);
                        }
                    }
                }
            }
        }

        return result;
    }
}
