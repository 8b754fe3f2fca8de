/*
 * Caches one Logger per channel name so repeated lookups return the same instance. Subclasses only
 * supply createLogger, which runs once for each distinct channel, null included.
 */
package lannolin;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractLoggerProvider implements LoggerProvider {
  private final Map loggers = new HashMap();

  @NotNull
  protected abstract Logger createLogger(String channel);

  protected AbstractLoggerProvider() {
  }

  @Override
  public final Logger getLogger(String channel) {
    Logger logger = (Logger) this.loggers.get(channel);
    if (logger == null) {
      logger = this.createLogger(channel);
      this.loggers.put(channel, logger);
    }

    return logger;
  }
}
