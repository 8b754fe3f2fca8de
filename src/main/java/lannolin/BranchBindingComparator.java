/*
 * Orders branch bindings so that more specific patterns come first, judging each pair on two axes:
 * the source pattern and the target ref name. Both axes go through comparePatterns, which ranks by
 * asterisk count and, on a tie, by segment wildcard matching. compareBindings then merges the two
 * results into a sign, giving zero when they disagree or the sources are equal.
 */
package lannolin;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public class BranchBindingComparator implements Comparator {

    public int compareBindings(@NotNull  BranchBinding x, @NotNull BranchBinding y) {
        String source1 = x.getSource();
        String source2 = y.getSource();
        String ref1 = x.getTargetRef().getName();
        String ref2 = y.getTargetRef().getName();
        ComparisonResult externalBranchComparisonResult = comparePatterns(source1, source2);
        ComparisonResult mirrorBranchComparisonResult = comparePatterns(ref1, ref2);

        // With incomparable sources the ref result alone decides, negated so that GREATER gives -1
        // and LESS gives 1; INCOMPARABLE is never negated, which keeps its MAX_VALUE out of the
        // returned sign.
        if (externalBranchComparisonResult == ComparisonResult.INCOMPARABLE) {
            if (mirrorBranchComparisonResult != ComparisonResult.INCOMPARABLE) {
                return -mirrorBranchComparisonResult.getValue();
            }
        } else if (externalBranchComparisonResult == ComparisonResult.LESS) {
            if (mirrorBranchComparisonResult==ComparisonResult.INCOMPARABLE || mirrorBranchComparisonResult==ComparisonResult.LESS) {
                return 1;
            }
        }
        else {
            if (externalBranchComparisonResult == ComparisonResult.GREATER) {
                if (mirrorBranchComparisonResult==ComparisonResult.INCOMPARABLE || mirrorBranchComparisonResult==ComparisonResult.GREATER) {
                    return -1;
                }
            }

        }
        return 0;
    }

    public static @NotNull ComparisonResult comparePatterns(@NotNull  String entryPattern, @NotNull String inputPattern) {
        int entryAsteriskCount = BranchBinding.countAsterisks(entryPattern);
        int inputAsteriskCount = BranchBinding.countAsterisks(inputPattern);
        // The sign is input minus entry, so an input with more asterisks counts as GREATER; the
        // tie-break call below passes the two patterns in swapped order.
        ComparisonResult countResult = ComparisonResult.fromSign(inputAsteriskCount - entryAsteriskCount);
        if (countResult != ComparisonResult.EQUAL) return countResult;
        return compareRefPatterns(inputPattern, entryPattern);
    }

    /**
     * Equal strings return before any wildcard test; if both wildcard calls would succeed, LESS
     * wins because it is tested first.
     */
    public static @NotNull ComparisonResult compareRefPatterns(@NotNull  String a, @NotNull String b) {
        ComparisonResult result;
        if (a.equals(b)) {
            result = ComparisonResult.EQUAL;
        } else if (PathPatternUtil.segmentsWildcardMatch(b, a)) {
            result = ComparisonResult.LESS;
        } else if (PathPatternUtil.segmentsWildcardMatch(a, b)) {
            result = ComparisonResult.GREATER;
        } else {
            result = ComparisonResult.INCOMPARABLE;
        }
        return result;
    }

    @Override
    public int compare(@NotNull Object o1, @NotNull Object o2) {
        return compareBindings((BranchBinding) o1, (BranchBinding) o2);
    }
}
