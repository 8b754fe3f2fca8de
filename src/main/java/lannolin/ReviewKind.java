/*
 * Defines a closed set of three review verdicts as named constants; the private constructor allows
 * no others.
 */
package lannolin;

public class ReviewKind extends NamedConstant {

    public static final ReviewKind NEUTRAL = new ReviewKind("neutral");
    public static final ReviewKind APPROVED = new ReviewKind("approved");
    public static final ReviewKind REJECTED = new ReviewKind("rejected");

    private ReviewKind(final String name) {
        super(name);
    }
}
