package lannolin;

import java.util.Comparator;

class ReviewSummaryComparator implements Comparator {

    public static final Comparator INSTANCE = new ReviewSummaryComparator();

    private ReviewSummaryComparator() {
    }

    public int compareTimes(final ReviewSummary o1, final ReviewSummary o2) {
        return Comparison.compareNullSafe(
            o1.getReviewer().getTime(),
            o2.getReviewer().getTime());
    }

    public int compare(final Object o1, final Object o2) {
        return compareTimes((ReviewSummary) o1, (ReviewSummary) o2);
    }

}
