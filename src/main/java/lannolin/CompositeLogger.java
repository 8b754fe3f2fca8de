/*
 * Fans each logging call out to two delegate loggers in a fixed order, first then second, passing
 * the message and any cause unchanged.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;

/**
 * Logger which forwards every message to two loggers. The enabled checks only consult the first logger.
 */
public class CompositeLogger implements Logger {

	private final Logger first;
	private final Logger second;

	public CompositeLogger(@NotNull final Logger first, @NotNull final Logger second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public void trace(final Object message) {
		// The first logger is called before the second, so if the first throws, the second never
		// receives the message.
		first.trace(message);
		second.trace(message);
	}

	@Override
	public void trace(final Object message, final Throwable cause) {
		first.trace(message, cause);
		second.trace(message, cause);
	}

	@Override
	public void debug(final Object message) {
		first.debug(message);
		second.debug(message);
	}

	@Override
	public void debug(final Object message, final Throwable cause) {
		first.debug(message, cause);
		second.debug(message, cause);
	}

	@Override
	public void info(final Object message) {
		first.info(message);
		second.info(message);
	}

	@Override
	public void info(final Object message, final Throwable cause) {
		first.info(message, cause);
		second.info(message, cause);
	}

	@Override
	public void warn(final Object message) {
		first.warn(message);
		second.warn(message);
	}

	@Override
	public void warn(final Object message, final Throwable cause) {
		first.warn(message, cause);
		second.warn(message, cause);
	}

	@Override
	public void error(final Object message) {
		first.error(message);
		second.error(message);
	}

	@Override
	public boolean isTraceEnabled() {
		// Callers that guard costly messages with this check skip them for both loggers when the
		// first reports false, even if the second would accept trace output.
		return first.isTraceEnabled();
	}

	@Override
	public boolean isDebugEnabled() {
		return first.isDebugEnabled();
	}
}
