/*
 * Writes errors and warnings to standard error and drops debug messages; trace forwards to debug,
 * so trace output is dropped as well.
 */
package lannolin;

public class ConsoleLogger implements SimpleLogger
{
	@Override
	public void debug(String message)
	{
	}

	@Override
	public void printError(String message)
	{
		System.err.println(message);
	}

	@Override
	public void warn(String message)
	{
		System.err.println(message);
	}

	@Override
	public void logError(String string, Throwable e)
	{
		System.err.println(string);
		if (e != null)
			e.printStackTrace();
	}

	@Override
	public void trace(String string)
	{
		debug(string);
	}

}
