package lannolin;

import java.util.Comparator;

class ReviewSummaryComparator implements Comparator {

    public static final Comparator INSTANCE = new ReviewSummaryComparator();

    private ReviewSummaryComparator() {
    }

    public int compareIds(final ReviewSummary o1, final ReviewSummary o2) {
        return Comparison.compareNullSafe(
            o1.getDiff().getId(),
            o2.getDiff().getId());
    }

    public int compare(final Object o1, final Object o2) {
        return compareIds((ReviewSummary) o1, (ReviewSummary) o2);
    }

}
