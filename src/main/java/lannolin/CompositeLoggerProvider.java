/*
 * Hands out, for each requested name, a new CompositeLogger that joins the loggers the first and
 * second providers return for that same name, asking both providers on every call.
 */
package lannolin;

/**
 * LoggerProvider which provides instances of CompositeLogger.
 */
public class CompositeLoggerProvider implements LoggerProvider {

	private LoggerProvider first;
	private LoggerProvider second;

	public CompositeLoggerProvider(LoggerProvider first, LoggerProvider second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public Logger getLogger(final String name) {
		return new CompositeLogger(first.getLogger(name), second.getLogger(name));
	}

	public LoggerProvider getFirst() {
		return first;
	}
}
