/*
 * Four-way outcome of a pattern comparison, each carrying a sign-like int; INCOMPARABLE carries
 * Integer.MAX_VALUE so it cannot be read as a sign, and fromSign maps any int difference onto the
 * first three.
 */
package lannolin;

public enum ComparisonResult {
    EQUAL(0),
    LESS(-1),
    GREATER(1),
    INCOMPARABLE(Integer.MAX_VALUE);

    private final int value;

    ComparisonResult(int value) {
        this.value = value;
    }

    public static ComparisonResult fromSign(int sign) {
        if ( sign == 0) {
            return ComparisonResult.EQUAL;
        } else if (sign < 0) {
            return ComparisonResult.LESS;
        } else if (sign > 0) {
            return ComparisonResult.GREATER;
        } else {
            return ComparisonResult.INCOMPARABLE;
        }
    }

    public int getValue() {
        return value;
    }
}
