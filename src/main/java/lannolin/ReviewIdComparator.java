/*
 * Orders review entries by their id names through Comparison.compareNullSafe, and exposes one
 * shared instance because the constructor is private.
 */
package lannolin;

import java.util.Comparator;

public class ReviewIdComparator implements Comparator {

    public static final ReviewIdComparator INSTANCE = new ReviewIdComparator();

    private ReviewIdComparator() {
    }

    public int compareIds(final ReviewEntry o1, final ReviewEntry o2) {
        return Comparison.compareNullSafe(
            o1.getId().getName(),
            o2.getId().getName());
    }

    public int compare(final Object o1, final Object o2) {
        // Raw Comparator entry point; an argument that is not a ReviewEntry fails the cast with
        // ClassCastException.
        return compareIds((ReviewEntry) o1, (ReviewEntry) o2);
    }

}
