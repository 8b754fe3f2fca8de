/*
 * Reads JVM system properties, either as constants captured at class load or as typed settings
 * with defaults. getBoolean and getInt put PREFIX and a dot before the key and then call the
 * unprefixed readers. Those readers parse the raw string and return the default when it is missing
 * or unreadable.
 */
package lannolin;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SystemProperties {
  /**
   * Each constant is read once. If a property without a default is absent, requireNonNull reports
   * and throws, which fails class initialisation.
   */
  public static final String FILE_ENCODING = (String) Assertions.requireNonNull(getProperty("file.encoding", "UTF-8"));
  public static final String LINE_SEPARATOR = (String) Assertions.requireNonNull(getProperty("line.separator", "\n"));
  public static final String OS_NAME = (String) Assertions.requireNonNull(getProperty("os.name"));
  public static final String OS_VERSION = (String) Assertions.requireNonNull(getProperty("os.version"));
  public static final String TEMP_DIR = (String) Assertions.requireNonNull(getProperty("java.io.tmpdir"));
  public static final String USER_NAME = (String) Assertions.requireNonNull(getProperty("user.name"));
  public static final String USER_HOME = (String) Assertions.requireNonNull(getProperty("user.home"));
  public static final String USER_DIR = (String) Assertions.requireNonNull(getProperty("user.dir"));
  /**
   * Not final, so changing it alters the key used by every later prefixed lookup.
   */
  public static String PREFIX = "miratra";

  public static boolean getBoolean(@NotNull String key, boolean def) {
    if (key == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    return getBooleanUnprefixed(withPrefix(key), def);
  }

  public static int getInt(@NotNull String key, int min, int max, int def) {
    if (key == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    return getIntUnprefixed(withPrefix(key), min, max, def);
  }

  public static String getProperty(String name) {
    return System.getProperty(name);
  }

  @Contract("!null, null -> null")
  @Nullable
  public static String getProperty(String name, @Nullable String def) {
    return System.getProperty(name, def);
  }

  public static boolean getBooleanUnprefixed(@NotNull String key, boolean def) {
    if (key == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    return parseBoolean(getProperty(key), def);
  }

  public static int getIntUnprefixed(@NotNull String key, int min, int max, int def) {
    if (key == null) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    // min must be strictly below max and def must lie within [min, max], else a ConfigException is
    // thrown.
    Assertions.check(min < max);
    Assertions.check(Ranges.isInRange(min, def, max));

    String value = getProperty(key);
    long result;
    // An unset property gives null, which Long.parseLong rejects like bad text, so both cases
    // return def. Parsing as long lets numbers outside the int range clamp instead of failing.
    try {
      result = Long.parseLong(value);
    } catch (NumberFormatException ignored) {
      return def;
    }

    // Example with min 1 and max 10: "42" gives 10, "-3" gives 1 and "7" gives 7.
    if (result < min) {
      return min;
    }
    if (result > max) {
      return max;
    }
    return (int) result;
  }

  public static String withPrefix(String key) {
    // An already prefixed key is returned unchanged, with a warning outside release builds.
    // Otherwise "debug" becomes PREFIX + ".debug".
    if (key.startsWith(PREFIX + ".")) {
      if (!DebugUtils.isReleaseBuild()) {
        System.err.println("Property '" + key + "' already has a prefix.");
      }
      return key;
    }

    return PREFIX + "." + key;
  }

  public static boolean parseBoolean(@Nullable String value, boolean def) {
    // Matching is exact and case-sensitive, so "TRUE" or "yes" yields def.
    if ("true".equals(value)) {
      return true;
    }
    if ("false".equals(value)) {
      return false;
    }
    return def;
  }
}
