/*
 * Small array helpers: binary searches over a sorted prefix of int or long arrays, shared empty
 * arrays, and sizes for growing arrays so that their byte size lands just below a power of two.
 */
package util;

import kotlin.jvm.internal.Intrinsics;

public abstract class ArrayUtils {
    public static final int[] EMPTY_INTS = new int[0];
    public static final long[] EMPTY_LONGS = new long[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * Searches only the first size entries, which must be in ascending order. It returns the index
     * of a match, or the bitwise complement of the insertion point: for [2, 5, 9] and value 6, low
     * ends at 2 and the result is -3.
     */
    public static final int binarySearchInts(int[] array, int size, int value) {
        Intrinsics.checkNotNullParameter(array, "array");
        int target = value;
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            // The unsigned shift halves the sum correctly even when it exceeds Integer.MAX_VALUE.
            int mid = (low + high) >>> 1;
            int midValue = array[mid];
            if (midValue < target) {
                low = mid + 1;
            } else if (midValue <= target) {
                return mid;
            } else {
                high = mid - 1;
            }
        }
        return ~low;
    }

    public static final int binarySearchLongs(long[] array, int size, long value) {
        Intrinsics.checkNotNullParameter(array, "array");
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            long midValue = array[mid];
            if (midValue < value) {
                low = mid + 1;
            } else if (midValue <= value) {
                return mid;
            } else {
                high = mid - 1;
            }
        }
        return ~low;
    }

    public static final boolean equal(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    // Smallest value of the form (2^n - 12) that is at least the requested size
    public static final int computeIdealSize(int need) {
        int size;
        int shift = 4;
        while (true) {
            if (shift >= 32) {
                size = need;
                break;
            }
            size = (1 << shift) - 12;
            if (need <= size) {
                break;
            }
            shift++;
        }
        return size;
    }

    /**
     * Example: 6 ints need 24 bytes; the smallest fitting size is 64 - 12 = 52 bytes, which gives
     * 13 ints.
     */
    public static final int idealIntArraySize(int need) {
        return computeIdealSize(need << 2) >> 2;
    }

    public static final int idealLongArraySize(int need) {
        return computeIdealSize(need << 3) >> 3;
    }
}
