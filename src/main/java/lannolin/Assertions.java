/*
 * Routes failed runtime checks and reported exceptions to a replaceable error handler. A default
 * handler is created lazily on first use. check reports each failure before throwing it, so the
 * handler sees every bug even if a caller later catches the exception.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Assertions {
  private static ErrorLogger handler;

  public static ErrorLogger getHandler() {
    if (handler == null) {
      handler = new DefaultErrorLogger();
    }

    return handler;
  }

  /**
   * Passing null makes the next getHandler call create a fresh default handler.
   */
  public static void setHandler(ErrorLogger handler) {
    Assertions.handler = handler;
  }

  @NotNull
  public static Object requireNonNull(@Nullable Object instance) {
    check(instance != null, "Object must not be null!");
    if (instance == null) {
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }
    return instance;
  }

  public static void check(boolean condition) {
    check(condition, "");
  }

  /**
   * ConfigException needs no throws clause here, so it must be unchecked.
   */
  public static void check(boolean condition, String message) {
    if (!condition) {
      ConfigException failure = newFailure(message);
      report("Bug occurred", failure);
      throw failure;
    }
  }

  public static void report(Throwable throwable) {
    report("Exception occurred", throwable);
  }

  public static void report(String message, Throwable throwable) {
    getHandler().report(message, throwable);
  }

  private static ConfigException newFailure(String message) {
    return new ConfigException(message != null ? message : "");
  }
}
