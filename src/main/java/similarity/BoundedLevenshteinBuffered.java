/*
 * Computes the plain Levenshtein edit distance (insert, delete, substitute, no transpositions) and
 * reports -1 once the distance is known to exceed a limit. distance handles null inputs and a
 * non-positive limit directly. It then makes source the shorter string, rejects pairs whose length
 * gap alone passes the bound, and strips the shared prefix and suffix through SimilarityUtils.
 * Finally it runs either the banded or the full single-row dynamic program over the trimmed
 * middles, passing in one instance-level cost row that calls on the same instance reuse.
 */
package similarity;

/**
 * Bounded Levenshtein distance without transpositions.
 * <br>
 * A single row buffer is kept on the instance and grown when a longer string is seen.
 *
 * @see similarity.BoundedLevenshtein
 */
public class BoundedLevenshteinBuffered implements StringSimilarity {

    /**
     * Cost row shared by both compute methods; it starts empty, is replaced by a larger array when
     * a trimmed longer string does not fit, never shrinks, and the part used is rewritten at the
     * start of each computation.
     */
    private int[] buffer = new int[0];

    /**
     * Computes the banded Levenshtein distance between source and target
     *
     * @param source       source string
     * @param target       target string
     * @param sourceLength source length
     * @param targetLength target length
     * @param offset       prefix offset to use
     * @param bound        maximum distance
     * @param costRow      cost row buffer
     * @return Banded distance or -1
     */
    static int computeBanded(String source, String target, int sourceLength, int targetLength, int offset, int bound, int[] costRow) {
        int index;

        // Row for the empty source prefix: costRow[k] is the cost of reaching target prefix length
        // k+1, so cells below bound get k+1 and the rest get bound+1, already over the limit.
        // Example with bound 2 and targetLength 5: [1, 2, 3, 3, 3]. The loop header both stores
        // the value and advances index.
        for (index = 0; index < bound; index = costRow[index] = index + 1) {
        }
        while (index < targetLength) {
            costRow[index] = bound + 1;
            index++;
        }

        // Non-negative and at most bound, because distance swaps the strings and rejects larger
        // gaps; cell i + lengthDiff of each row lies on the diagonal that ends at the bottom-right
        // answer.
        int lengthDiff = targetLength - sourceLength;
        // Row number after which the window start moves right one cell per row, keeping the window
        // near the answer's diagonal.
        int maxOffsetFromDiag = bound - lengthDiff;
        int result;

        // Both branches run the same recurrence; this one indexes the strings directly because no
        // prefix was trimmed.
        if (offset == 0) {
            int endIndex = bound;
            result = 0;
            int startIndex = 0;
            for (int i = 0; i < sourceLength; i++) {
                char m_i = source.charAt(i);
                // The window [startIndex, endIndex) starts as [0, bound) and widens by one per row
                // until it reaches targetLength. Example with bound 2, sourceLength 3,
                // targetLength 4 (lengthDiff 1, maxOffsetFromDiag 1): rows 0 to 2 scan [0,3),
                // [0,4), [1,4). Since bound + sourceLength >= targetLength, the last row ends at
                // targetLength.
                startIndex += i > maxOffsetFromDiag ? 1 : 0;
                endIndex += endIndex < targetLength ? 1 : 0;
                // leftCost starts as the row index i and also serves as the diagonal cell; on a
                // mismatch the new cell is one more than the smallest of left, diagonal and above,
                // and on a match it copies the diagonal.
                int leftCost = i;
                int diagCost = leftCost;
                for (int k = startIndex; k < endIndex; k++) {
                    int currentAboveCost = costRow[k];
                    if (target.charAt(k) != m_i) {
                        if (leftCost >= diagCost) {
                            leftCost = diagCost;
                        }
                        if (currentAboveCost < leftCost) {
                            leftCost = currentAboveCost;
                        }
                        leftCost++;
                    } else {
                        leftCost = diagCost;
                    }
                    costRow[k] = leftCost;
                    // The old value of this cell, read before it was overwritten, becomes the
                    // diagonal for the next column.
                    diagCost = currentAboveCost;
                    // After the final row this holds the bottom-right cell, the distance between
                    // the trimmed middles.
                    result = leftCost;
                }
                // Costs never decrease along a diagonal of the table, so if the cell on the
                // answer's diagonal already passes bound, the final distance must too and scanning
                // can stop.
                if (costRow[i + lengthDiff] > bound) {
                    return -1;
                }
            }
        } else {
            int endIndex = bound;
            int startIndex = 0;
            result = 0;
            for (int i = 0; i < sourceLength; i++) {
                char m_i = source.charAt(offset + i);
                startIndex += i > maxOffsetFromDiag ? 1 : 0;
                endIndex += endIndex < targetLength ? 1 : 0;
                int leftCost = i;
                int diagCost = leftCost;
                for (int k = startIndex; k < endIndex; k++) {
                    int currentAboveCost = costRow[k];
                    if (target.charAt(offset + k) != m_i) {
                        if (leftCost >= diagCost) {
                            leftCost = diagCost;
                        }
                        if (currentAboveCost < leftCost) {
                            leftCost = currentAboveCost;
                        }
                        leftCost++;
                    } else {
                        leftCost = diagCost;
                    }
                    costRow[k] = leftCost;
                    diagCost = currentAboveCost;
                    result = leftCost;
                }
                if (costRow[i + lengthDiff] > bound) {
                    return -1;
                }
            }
        }
        // The last cell can still exceed bound when no earlier row tripped the diagonal check.
        return result <= bound ? result : -1;
    }

    /**
     * Computes the full Levenshtein distance between shorter and longer
     *
     * @param shorter       shorter string
     * @param longer        longer string
     * @param shorterLength shorter length
     * @param longerLength  longer length
     * @param offset        prefix offset to use
     * @param costRow       cost row buffer
     * @return Full distance
     */
    static int computeFull(String shorter, String longer, int shorterLength, int longerLength, int offset, int[] costRow) {
        // Full first row: costRow[j] = j + 1 for every column, the cost of building each target
        // prefix from nothing.
        for (int xi = 0; xi < longerLength; xi = costRow[xi] = xi + 1) {
        }
        int result;
        if (offset == 0) {
            result = 0;
            // Example with trimmed middles "ab" and "ba": the row goes from [1, 2] to [1, 1] after
            // 'a', then to [1, 2] after 'b', giving 2, because swapping two characters costs two
            // substitutions here.
            for (int i = 0; i < shorterLength; i++) {
                char sim1 = shorter.charAt(i);
                int leftCost = i;
                int diagCost = leftCost;
                for (int j = 0; j < longerLength; j++) {
                    int currentAboveCost = costRow[j];
                    if (longer.charAt(j) != sim1) {
                        if (leftCost >= diagCost) {
                            leftCost = diagCost;
                        }
                        if (currentAboveCost < leftCost) {
                            leftCost = currentAboveCost;
                        }
                        leftCost++;
                    } else {
                        leftCost = diagCost;
                    }
                    costRow[j] = leftCost;
                    diagCost = currentAboveCost;
                    // Both lengths are positive when distance calls this, so each loop runs and
                    // result ends as the bottom-right cell.
                    result = leftCost;
                }
            }
        } else {
            result = 0;
            for (int i = 0; i < shorterLength; i++) {
                char sim1 = shorter.charAt(offset + i);
                int leftCost = i;
                int diagCost = leftCost;
                for (int j = 0; j < longerLength; j++) {
                    int currentAboveCost = costRow[j];
                    if (longer.charAt(offset + j) != sim1) {
                        if (leftCost >= diagCost) {
                            leftCost = diagCost;
                        }
                        if (currentAboveCost < leftCost) {
                            leftCost = currentAboveCost;
                        }
                        leftCost++;
                    } else {
                        leftCost = diagCost;
                    }
                    costRow[j] = leftCost;
                    diagCost = currentAboveCost;
                    result = leftCost;
                }
            }
        }
        return result;
    }

    /**
     * Returns the int distance widened to double, or -1 when it is over the limit; only the buffer
     * field changes between calls.
     */
    @Override
    public double distance(String source, String target, final double limit) {
        int result;
        if (source == null || target == null) {
            result = SimilarityUtils.fallbackDistance(source, target, limit);
        } else {
            // A non-positive limit allows only identical strings: 0 when equal, otherwise -1.
            if (limit <= 0) {
                result = !source.equals(target) ? -1 : 0;
            } else {
                // The limit is rounded up and clamped to int range; for example a limit of 1.2
                // gives bound 2, so distances up to 2 are returned.
                double ceil = Math.ceil(limit);
                int bound = ceil <= Integer.MAX_VALUE ? (int) ceil : Integer.MAX_VALUE;
                // The swap puts the shorter string in source, which trimCommonAffixes and both
                // compute methods take as their first string.
                if (source.length() > target.length()) {
                    String tmp = source;
                    source = target;
                    target = tmp;
                }
                // The length gap is a lower bound on the edit distance, so a gap over bound is
                // rejected before any trimming or table work.
                if (target.length() - source.length() > bound) {
                    result = -1;
                } else {
                    // mods holds the lengths of the trimmed middles and the shared prefix length,
                    // used as the start offset into both strings.
                    int[] mods = SimilarityUtils.trimCommonAffixes(source, target);
                    int shorterLength = mods[0];
                    int longerLength = mods[1];
                    int prefixIndex = mods[2];

                    // With the shorter middle empty, the distance is the number of insertions, the
                    // longer middle's length.
                    if (shorterLength == 0) {
                        result = longerLength <= bound ? longerLength : -1;
                    } else {

                        // Banding only narrows the work when bound is below the longer middle's
                        // length; otherwise the full table is computed.
                        if (bound < longerLength) {
                            // The shared row is grown only when too small, and the larger array is
                            // stored back so later calls reuse it.
                            int[] buf = buffer;
                            if (longerLength > buf.length) {
                                buf = new int[longerLength];
                            }
                            buffer = buf;
                            result = computeBanded(source, target, shorterLength, longerLength, prefixIndex, bound, buf);
                        } else {
                            int[] buf = buffer;
                            if (longerLength > buf.length) {
                                buf = new int[longerLength];
                            }
                            buffer = buf;
                            result = computeFull(source, target, shorterLength, longerLength, prefixIndex, buf);
                        }
                    }
                }
            }
        }
        return result;
    }
}
