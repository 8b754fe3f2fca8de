package lannolin;

/**
 * ErrorLogger which reports to the "assertions" logger as a warning.
 */
public class AssertionReporter implements ErrorLogger {

	@Override
	public void report(String message, Throwable cause) {
		assertionLog().warn(message, cause);
	}

	public final Logger assertionLog() {
		return LoggerFactory.getLogger("assertions");
	}
}
