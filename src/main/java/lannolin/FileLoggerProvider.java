package lannolin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.FileHandler;
import java.util.logging.LogManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes all logging into a file. The configuration file is read as java.util.logging configuration (levels as
 * <code>.level</code> and <code>&lt;channel&gt;.level</code>); its key <code>file</code> names the log file, which
 * is put into <code>logDir</code> or, if that is null, into the directory given by system property smartgit.logdir.
 */
public class FileLoggerProvider extends AbstractLoggerProvider {

	public FileLoggerProvider(@NotNull File configFile, @Nullable File logDir, String prefix) throws IOException {
		try (InputStream in = new FileInputStream(configFile)) {
			LogManager.getLogManager().readConfiguration(in);
		}

		File dir = logDir != null ? logDir : new File(System.getProperty("smartgit.logdir"));
		FileHandler handler = new FileHandler(new File(dir, LogManager.getLogManager().getProperty("file")).getPath(), true);
		handler.setFormatter(new LogFormatter(prefix));
		java.util.logging.Logger.getLogger("").addHandler(handler);
	}

	@NotNull
	@Override
	protected Logger createLogger(String channel) {
		return new LoggerFactory.JulLogger(channel);
	}
}
