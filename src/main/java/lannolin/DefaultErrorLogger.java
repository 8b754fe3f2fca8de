package lannolin;

/**
 * ErrorLogger which prints to System.err, used until Assertions.setHandler is called.
 */
public class DefaultErrorLogger implements ErrorLogger {

	@Override
	public void report(String message, Throwable cause) {
		System.err.println(message);
		if (cause != null) {
			cause.printStackTrace();
		}
	}
}
