/*
 * Orders values for sorting: null-aware and int comparisons that return -1, 0 or +1, plus a
 * natural string order in which runs of ASCII digits compare by numeric value and letters can
 * ignore case. The two- and three-argument compareNatural overloads both end in the four-argument
 * one, which keeps no state outside its own locals.
 */
package lannolin;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Comparison {
    /**
     * Raw comparator over strings. The method reference binds to the two-argument compareNatural,
     * so it sorts ascending and ignores case.
     */
    public static final Comparator NATURAL_ORDER = (Comparator<String>) Comparison::compareNatural;

    /**
     * Nulls sort after every non-null value, and two nulls are equal. Otherwise the first
     * argument's compareTo decides.
     */
    public static int compareNullSafe(@Nullable Comparable o1, @Nullable Comparable o2) {
        if (o1 == null) {
            return o2 == null ? 0 : 1;
        }

        return o2 == null ? -1 : o1.compareTo(o2);
    }

    /**
     * Compares by relation rather than by subtraction, so extreme values cannot overflow into the
     * wrong sign.
     */
    public static int compareInts(int o1, int o2) {
        return o1 == o2 ? 0 : (o1 > o2) ? +1 : -1;
    }

    /**
     * Walks both strings in step, and the first deciding difference wins; if there is none, the
     * tail rules after the loop decide. Example: "file2" vs "file10" match up to the digits, whose
     * significant lengths 1 and 2 give -1.
     */
    public static int compareNatural(@NotNull String text1, @NotNull String text2, boolean ignoreCase, boolean descending) {
        int result = 0;

        int len1 = text1.length();
        int len2 = text2.length();

        int idx1 = 0;
        int idx2 = 0;

        int caseResult = 0;
        int lengthResult = 0;

        outer:
        while (idx1 < len1 && idx2 < len2) {
            char char1 = text1.charAt(idx1);
            char char2 = text2.charAt(idx2);

            boolean isDigit1 = isDigit(char1);
            boolean isDigit2 = isDigit(char2);

            // Both sides start a digit run. Each loop consumes the whole run but counts only
            // digits from the first non-zero one on, so "007" has length 1 and "000" has length 0.
            if (isDigit1 && isDigit2) {
                // skip leading zeros
                int start1 = idx1;
                int length1 = 0;
                for ( ; idx1 < len1; idx1++) {
                    char ch = text1.charAt(idx1);
                    if ( ! isDigit(ch)) {
                        break;
                    }
                    if (ch != '0' || length1 > 0) {
                        length1++;
                    }
                }

                int start2 = idx2;
                int length2 = 0;
                for ( ; idx2 < len2; idx2++) {
                    char ch = text2.charAt(idx2);
                    if ( ! isDigit(ch)) {
                        break;
                    }
                    if (ch != '0' || length2 > 0) {
                        length2++;
                    }
                }

                if (length1 != length2) { // numbers with fewer digits are smaller
                    result = compareInts(length1, length2);
                    // Descending negates only number comparisons; text differences and the tail
                    // rules keep their sign.
                    if (descending) {
                        result = -result;
                    }
                    break;
                }

                // Significant lengths are equal, so idx minus length1 steps through both runs'
                // significant digits from the left.
                while (length1 > 0) {
                    char char1b = text1.charAt(idx1 - length1);
                    char char2b = text2.charAt(idx2 - length1);

                    if (char1b != char2b) { // from left to right
                        result = compareInts(char1b, char2b);
                        if (descending) {
                            result = -result;
                        }
                        break outer;
                    }

                    length1--;
                }

                // The numbers are equal, so the first such pair's raw run lengths are kept as a
                // last tie-breaker. For example, "007" vs "7" records +1, so "007" sorts after "7"
                // if nothing else differs.
                if (lengthResult == 0) {
                    lengthResult = compareInts(idx1 - start1, idx2 - start2);
                }

                continue;
            }

            if (char1 == char2) {
                idx1++;
                idx2++;

                continue;
            }

            int charResult = compareInts(char1, char2);

            // Case-sensitive mode decides on raw char codes, so "B" (66) sorts before "a" (97).
            if ( ! ignoreCase) {
                result = charResult;
                break;
            }

            // compare ignoring case, remember the first case difference

            int lcResult = compareInts(Character.toLowerCase(char1), Character.toLowerCase(char2));
            if (lcResult != 0) {
                result = lcResult;
                break;
            }

            // The letters match ignoring case. Keep only the first raw difference ("Abc" vs "abc"
            // stores -1) and keep scanning.
            if (caseResult == 0) {
                caseResult = charResult;
            }

            idx1++;
            idx2++;
        }

        // Nothing decided yet: the string with more unread characters is greater, then the first
        // case difference decides, then the leading-zero tie-breaker.
        if (result == 0) {
            idx1 = len1 - idx1;
            idx2 = len2 - idx2;

            if (idx1 != idx2) {
                result = compareInts(idx1, idx2);
            } else if (caseResult != 0) {
                result = caseResult;
            } else if (lengthResult != 0) {
                result = lengthResult;
            }
        }

        return result;
    }

    public static int compareNatural(@NotNull String text1, @NotNull String text2) {
        return compareNatural(text1, text2, false);
    }

    /**
     * Always ignores case; only the direction can be chosen.
     */
    public static int compareNatural(@NotNull String text1, @NotNull String text2, boolean descending) {
        return compareNatural(text1, text2, true, descending);
    }

    /**
     * Accepts ASCII 0-9 only, unlike Character.isDigit, so other Unicode digits compare as plain
     * characters.
     */
    private static boolean isDigit(char ch) {
        return ch >= '0' && ch <= '9';
    }
}
