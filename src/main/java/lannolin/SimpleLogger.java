/*
 * Logging sink with debug, trace, warning and error levels, plus error logging that carries a
 * throwable.
 */
package lannolin;

public interface SimpleLogger
{
	public void debug(String message);

	public void printError(String message);

	public void warn(String message);

	public void logError(String string, Throwable e);

	public void trace(String string);
	
}
