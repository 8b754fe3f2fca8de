/*
 * Turns each log record into one line holding the prefix, uptime, timestamp, thread name, level,
 * right-aligned logger name and message, followed by a stack trace when the record has one. format
 * is synchronized because every call reuses one Date and one SimpleDateFormat.
 */
package lannolin;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats logging records with prefix, uptime, date, thread, level and logger name, followed by an optional stack trace.
 */
class LogFormatter extends Formatter {

	private final Date date;
	private final DateFormat dateFormat;
	private final String prefix;

	public LogFormatter(final String prefix) {
		date = new Date();
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.prefix = prefix;
	}

	@Override
	public synchronized String format(final LogRecord record) {
		date.setTime(record.getMillis());
		StringBuilder builder = new StringBuilder();
		builder.append(prefix);
		DurationFormat.appendDuration(LoggerFactory.uptime(), false, builder);
		builder.append(" (");
		builder.append(dateFormat.format(date));
		builder.append(") [");
		builder.append(Thread.currentThread().getName());
		builder.append("] ");
		builder.append(record.getLevel().getName());
		builder.append(" ");
		// Pads on the left to 20 characters, so logger "q.io" gets 16 spaces before it; names
		// longer than 20 are kept whole.
		appendPadded(record.getLoggerName(), 20, builder);
		builder.append(" - ");
		builder.append(record.getMessage());

		final Throwable thrown = record.getThrown();
		if (thrown != null) {
			StringWriter stringWriter = new StringWriter();
			PrintWriter writer = new PrintWriter(stringWriter);
			// The leading println puts the stack trace on the line after the message.
			writer.println();
			thrown.printStackTrace(writer);

			writer.close();
			builder.append(stringWriter.toString());
		}

		builder.append(SystemProperties.LINE_SEPARATOR);
		return builder.toString();
	}

	private void appendPadded(final String s, final int width, final StringBuilder builder) {
		String text = Strings.nullToEmpty(s);
		for (int i = text.length(); i < width; i++) {
			builder.append(' ');
		}

		builder.append(text);
	}
}
