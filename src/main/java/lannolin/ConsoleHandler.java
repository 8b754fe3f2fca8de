package lannolin;

import java.io.PrintStream;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Logging handler for writing messages to System.out or System.err depending on their importance.
 */
class ConsoleHandler extends Handler {
	public ConsoleHandler() {
	}

	@Override
	public void publish(final LogRecord record) {
		if (!isLoggable(record)) {
			return;
		}

		String msg;
		try {
			msg = getFormatter().format(record);
		} catch (Exception ex) {
			reportError(null, ex, ErrorManager.FORMAT_FAILURE);
			return;
		}

		// Records above INFO go to System.err, all others to System.out.
		PrintStream stream = record.getLevel().intValue() > Level.INFO.intValue() ? System.err : System.out;
		stream.print(msg);
	}

	@Override
	public void flush() {
		System.out.flush();
		System.err.flush();
	}

	@Override
	public void close() {
		flush();
	}
}
