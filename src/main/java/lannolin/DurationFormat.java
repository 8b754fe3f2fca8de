/*
 * Splits a millisecond count into days, hours, minutes, seconds and milliseconds and appends them
 * as fixed-width text. It also wraps a date format in a synchronized SimpleDateFormat.
 */
package lannolin;

import java.text.DateFormat;

public final class DurationFormat {
    public static DateFormat wrap(DateFormat format) {
        return new DelegatingDateFormat(format);
    }

    public static void appendDuration(long millis, boolean longForm, StringBuilder sb) {
        int millisRemainder = (int) (millis % 1000);

        millis /= 1000;
        int secondsRemainder = (int) (millis % 60);

        millis /= 60;
        int minutesRemainder = (int) (millis % 60);

        millis /= 60;
        int hoursRemainder = (int) (millis % 24);
        int daysRemainder = (int) (millis / 24);

        boolean unitsEmpty = true;

        // Leading zero units are skipped, and once a unit is printed each later one is padded to
        // its width. For 3723004 ms the short form gives "1h 2m 3s  4". The long form instead
        // fills skipped units with blanks, giving four spaces for the empty days field and then "
        // 1h".
        unitsEmpty = appendPart(daysRemainder, 3, "d", unitsEmpty, longForm, sb);
        unitsEmpty = appendPart(hoursRemainder, 2, "h", unitsEmpty, longForm, sb);
        unitsEmpty = appendPart(minutesRemainder, 2, "m", unitsEmpty, longForm, sb);
        unitsEmpty = appendPart(secondsRemainder, 2, "s", unitsEmpty, longForm, sb);

        // Milliseconds are always printed and, since false is passed, always padded to three
        // characters, with no unit suffix.
        appendPart(millisRemainder, 3, "", false, longForm, sb);
    }

    private static boolean appendPart(int value, int fieldSize, String unit, boolean emptyUnits, boolean spacing, StringBuilder sb) {
        if (emptyUnits && value == 0) {
            if (spacing) {
                int spaces = fieldSize + unit.length();
                while (spaces-- > 0) {
                    sb.append(' ');
                }
            }
        }
        else {
            String text = String.valueOf(value);
            if (spacing || !emptyUnits) {
                int spaces = fieldSize;
                while (spaces-- > text.length()) {
                    sb.append(' ');
                }
            }

            sb.append(text);
            sb.append(unit);

            emptyUnits = false;
        }

        return emptyUnits;
    }
}
