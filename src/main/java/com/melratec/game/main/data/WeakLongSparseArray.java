/*
 * Keeps long keys in ascending order in one array, with weak references to values in a second
 * array of the same length; slot i of each belongs to the same entry, and only the first size
 * slots are live. compact() squeezes out slots whose reference is the sentinel or has been
 * cleared, and keeps the key order that binarySearch relies on. hasCleared() reports whether such
 * a cleanup would drop any cleared reference. The static insert helpers open a gap at a position,
 * and grow the array when it is full.
 */
package com.melratec.game.main.data;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;

public class WeakLongSparseArray<E> {
    /**
     * Held by a static strong field, so sentinelRef below never clears and is only ever recognised
     * by identity.
     */
    private static final Object sentinel = new Object();
    final static WeakReference<?> sentinelRef = new WeakReference<Object>(sentinel);
    long[] keys;
    WeakReference<?>[] values;
    int size;
    /**
     * Reset to false by compact(), after dead slots have been removed.
     */
    boolean needsCompact = false;

    public WeakLongSparseArray() {
        // Starts with room for 10 entries, and both arrays are given the same length.
        keys = new long[10];
        values = new WeakReference<?>[keys.length];
        size = 0;
    }

    /**
     * Walks the live slots with a read index i and a write index o, copying each surviving pair
     * down to o. The surviving keys keep their order. Every slot below size must hold a non-null
     * reference, or val.get() throws.
     */
    final void compact() {
        int N = size;
        int o = 0;
        long[] keys = this.keys;
        WeakReference<?>[] values = this.values;

        for (int i = 0; i < N; i++) {
            WeakReference<?> val = values[i];

            if (val != sentinelRef && val.get() != null) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                }

                o++;
            }
        }

        needsCompact = false;
        // Slots at o and beyond keep stale entries, but they lie outside size, so they are
        // ignored.
        size = o;
    }

    final boolean hasCleared() {
        for (int i = 0; i < size; ++i) {
            // sentinelRef is never cleared, so sentinel slots do not count here; only references
            // the garbage collector has cleared do.
            if (values[i].get() == null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the index of value, or the bitwise complement of where it would be inserted. For
     * keys [3,7,9] with size 3, searching 7 narrows to lo=0, hi=1 and returns 1; searching 8 ends
     * at hi=2 with 9≠8 and returns ~2 = -3; searching 10 ends with hi=3 and returns ~3 = -4.
     */
    static int binarySearch(long[] array, int size, long value) {
        int lo = -1;
        int hi = size;
        while (hi - lo > 1) {
            int mid = (lo + hi) / 2;
            if (array[mid] < value) {
                lo = mid;
            } else {
                hi = mid;
            }
        }

        if (hi == size) {
            return ~size;
        } else if (array[hi] == value) {
            return hi;
        } else {
            return ~hi;
        }
    }

    /**
     * Callers must keep the returned array, because it is a new one when growth was needed. index
     * must lie in 0..currentSize.
     */
    public static long[] insert(long[] array, int currentSize, int index,
                               long element) {
        assert(currentSize <= array.length);
        if (currentSize + 1 <= array.length) {
            // Shifts the tail [index, currentSize) right by one, which is why there must be at
            // least one spare slot.
            System.arraycopy(array, index, array, index + 1,
                    currentSize - index);
            array[index] = element;
            return array;
        }
        // This branch runs when the array is full, so the old array's tail after index is exactly
        // the live tail.
        long[] newArray = new long[growSize(currentSize)];
        System.arraycopy(array, 0, newArray, 0, index);
        newArray[index] = element;
        System.arraycopy(array, index, newArray, index + 1,
                array.length - index);
        return newArray;
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] insert(T[] array, int currentSize, int index, T element) {
        assert (currentSize <= array.length);
        if (currentSize + 1 <= array.length) {
            System.arraycopy(array, index, array, index + 1, currentSize - index);
            array[index] = element;
            return array;
        }
        T[] newArray = (T[]) Array.newInstance(array.getClass().getComponentType(),
                growSize(currentSize));
        System.arraycopy(array, 0, newArray, 0, index);
        newArray[index] = element;
        System.arraycopy(array, index, newArray, index + 1, array.length - index);
        return newArray;
    }

    /**
     * Small arrays jump to 8, and larger ones double: 4 becomes 8, and 10 becomes 20.
     */
    private static int growSize(int currentSize) {
        return currentSize <= 4 ? 8 : currentSize * 2;
    }

}
