/*
 * Logging channel with five levels; only trace and debug have enabled checks, and error takes no
 * cause.
 */
package lannolin;

/**
 * A logging channel, obtained from LoggerFactory.
 */
public interface Logger {

	/**
	 * Lowest level, mapped to FINEST by JulLogger; check isTraceEnabled before building costly
	 * messages.
	 */
	void trace(Object message);

	void trace(Object message, Throwable cause);

	void debug(Object message);

	void debug(Object message, Throwable cause);

	void info(Object message);

	void info(Object message, Throwable cause);

	void warn(Object message);

	void warn(Object message, Throwable cause);

	void error(Object message);

	boolean isTraceEnabled();

	boolean isDebugEnabled();
}
