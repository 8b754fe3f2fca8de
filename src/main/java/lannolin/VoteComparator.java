/*
 * Orders Votes by their reviewer's time through Comparison.compareNullSafe; the raw compare casts
 * both arguments to Vote, so any other object throws ClassCastException.
 */
package lannolin;

import java.util.Comparator;

class VoteComparator implements Comparator {

    public static final Comparator INSTANCE = new VoteComparator();

    private VoteComparator() {
    }

    public int compareTimes(final Vote o1, final Vote o2) {
        return Comparison.compareNullSafe(
            o1.getReviewer().getTime(),
            o2.getReviewer().getTime());
    }

    public int compare(final Object o1, final Object o2) {
        return compareTimes((Vote) o1, (Vote) o2);
    }

}
