/*
 * String helpers: conversions between null and empty, containment checks that reject null
 * arguments, a tokenizer-based split that keeps empty fields, and fixed-width hex output of
 * numbers and byte streams.
 */
package lannolin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Strings {
  /**
   * Lowercase digit table used by appendHex when upperCase is false.
   */
  private static final String HEX_DIGITS_LOWER = "0123456789ABCDEF".toLowerCase();

  private static final Logger encodingLog = LoggerFactory.getLogger("q.core.encoding");

  /**
   * Empty or whitespace-only input becomes null; otherwise the trimmed text is returned, so " a "
   * gives "a".
   */
  @Nullable
  public static String trimToNull(@Nullable String value) {
    if (value == null) {
      return null;
    }
    value = nullToEmpty(value.trim());
    return (value.length() != 0) ? value : null;
  }

  /**
   * The tokenizer returns each separator as a one-char token, and the flags add empty fields at
   * the start, between adjacent separators and at the end. Example: ",a,,b," split on "," gives
   * ["", "a", "", "b", ""]. With includeSeparators it gives ["", ",", "a", ",", ",", "b", ",",
   * ""], with no empty field between the adjacent separators. An empty string gives an empty list.
   */
  @NotNull
  public static List<String> split(@NotNull String string, @NotNull String separators, boolean includeSeparators) {
    List result = new ArrayList();
    boolean isEmptyToken = true;
    boolean isEmptySeparator = false;

    StringTokenizer st = new StringTokenizer(string, separators, true);
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      if (token.length() == 1 && containsChar(separators, token.charAt(0))) {
        if (isEmptyToken) {
          result.add("");
        }

        if (includeSeparators) {
          result.add(token);
        } else if (isEmptySeparator) {
          result.add("");
        }
        isEmptySeparator = true;
      } else {
        result.add(token);
        isEmptySeparator = false;
      }
      isEmptyToken = false;
    }

    // A trailing separator adds one empty last field.
    if (isEmptySeparator) {
      result.add("");
    }

    return result;
  }

  @NotNull
  public static String nullToEmpty(@Nullable String string) {
    String s = string != null ? string : "";
    if (s == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return s;
  }

  @Nullable
  public static String emptyToNull(@Nullable String string) {
    return isEmpty(string) ? null : string;
  }

  /**
   * A null text throws IllegalArgumentException that names the argument index.
   */
  public static boolean containsChar(@NotNull String text, char ch) {
    if (text == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    return text.indexOf(ch) >= 0;
  }

  public static boolean containsText(@NotNull String outerText, @NotNull String innerText) {
    if (outerText == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    if (innerText == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
    return outerText.indexOf(innerText) >= 0;
  }

  public static void appendHex(long value, int nibbles, @NotNull StringBuilder to) {
    if (to == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
    }
    appendHex(value, nibbles, true, to);
  }

  /**
   * Writes exactly nibbles digits, taking the lowest nibble first and inserting each at the
   * starting length so the most significant digit lands leftmost: 0x1A3 with 4 nibbles gives
   * "01A3". Higher bits are dropped, the signed shift fills negatives with F (-1 with 2 gives
   * "FF"), and a count of zero or less appends nothing.
   */
  public static void appendHex(long value, int nibbles, boolean upperCase, @NotNull StringBuilder to) {
    if (to == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
    }
    String hexDigits = upperCase ? "0123456789ABCDEF" : HEX_DIGITS_LOWER;
    int initialLength = to.length();
    for (int i = 0; i < nibbles; i++) {
      int nibble = (int) (value & 0xf);
      value >>= 4;
      to.insert(initialLength, hexDigits.charAt(nibble));
    }
  }

  /**
   * Reads to the end of the stream and writes each byte as two uppercase digits separated by
   * single spaces, so 0x0A, 0xFF gives "0A FF". The stream is not closed.
   */
  public static StringBuilder appendHexBytes(InputStream input, StringBuilder to) throws IOException {
    boolean needSeparator = false;

    int value = input.read();
    while (value != -1) {
      if (needSeparator) {
        to.append(" ");
      }
      appendHex(value, 2, to);
      value = input.read();
      needSeparator = true;
    }

    return to;
  }

  /**
   * Any IOException is rethrown wrapped in ConfigException.
   */
  public static StringBuilder appendHexBytes(byte[] data, StringBuilder to) {
    try {
      return appendHexBytes(new ByteArrayInputStream(data), to);
    } catch (IOException e) {
      throw new ConfigException(e);
    }
  }

  /**
   * Whitespace-only text does not count as empty.
   */
  public static boolean isEmpty(@Nullable String string) {
    return string == null || string.length() == 0;
  }
}
