package lannolin;

/**
 * Receives the failures reported by Assertions.
 */
public interface ErrorLogger {

	void report(String message, Throwable cause);
}
