package lannolin;

import java.lang.management.ManagementFactory;
import java.util.logging.Handler;
import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;

/**
 * Hands out the Logger of a channel. The loggers write through java.util.logging; until a provider such as
 * FileLoggerProvider configures it, messages from INFO up go to the console.
 */
public final class LoggerFactory {

	private static LoggerProvider provider;

	static {
		java.util.logging.Logger root = java.util.logging.Logger.getLogger("");
		for (Handler handler : root.getHandlers()) {
			// java.util.logging's default console output (not yet configured by a provider): log in our format instead
			if (handler instanceof java.util.logging.ConsoleHandler) {
				root.removeHandler(handler);
				ConsoleHandler console = new ConsoleHandler();
				console.setFormatter(new LogFormatter(""));
				root.addHandler(console);
			}
		}

		provider = new AbstractLoggerProvider() {
			@NotNull
			@Override
			protected Logger createLogger(String channel) {
				return new JulLogger(channel);
			}
		};
	}

	private LoggerFactory() {
	}

	public static Logger getLogger(String name) {
		return provider.getLogger(name);
	}

	public static void setProvider(LoggerProvider provider) {
		LoggerFactory.provider = provider;
	}

	/** Milliseconds since the start of the JVM. */
	public static long uptime() {
		return ManagementFactory.getRuntimeMXBean().getUptime();
	}

	/**
	 * Logger on top of the java.util.logging logger of the same name.
	 */
	static final class JulLogger implements Logger {

		private final java.util.logging.Logger logger;

		JulLogger(String name) {
			logger = java.util.logging.Logger.getLogger(name);
		}

		@Override
		public void trace(Object message) {
			logger.log(Level.FINEST, String.valueOf(message));
		}

		@Override
		public void trace(Object message, Throwable cause) {
			logger.log(Level.FINEST, String.valueOf(message), cause);
		}

		@Override
		public void debug(Object message) {
			logger.log(Level.FINE, String.valueOf(message));
		}

		@Override
		public void debug(Object message, Throwable cause) {
			logger.log(Level.FINE, String.valueOf(message), cause);
		}

		@Override
		public void info(Object message) {
			logger.log(Level.INFO, String.valueOf(message));
		}

		@Override
		public void info(Object message, Throwable cause) {
			logger.log(Level.INFO, String.valueOf(message), cause);
		}

		@Override
		public void warn(Object message) {
			logger.log(Level.WARNING, String.valueOf(message));
		}

		@Override
		public void warn(Object message, Throwable cause) {
			logger.log(Level.WARNING, String.valueOf(message), cause);
		}

		@Override
		public void error(Object message) {
			logger.log(Level.SEVERE, String.valueOf(message));
		}

		@Override
		public boolean isTraceEnabled() {
			return logger.isLoggable(Level.FINEST);
		}

		@Override
		public boolean isDebugEnabled() {
			return logger.isLoggable(Level.FINE);
		}
	}
}
