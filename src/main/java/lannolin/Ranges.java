/*
 * Tests whether a value lies in an inclusive range, so both bounds count.
 */
package lannolin;

public final class Ranges {
  public static boolean isInRange(long min, long value, long max) {
    return min <= value && value <= max;
  }
}
