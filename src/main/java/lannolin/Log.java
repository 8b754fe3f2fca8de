package lannolin;

/**
 * Logging and checks of the git-svn code. A failed check is reported to Assertions' handler; the caller goes on.
 */
public final class Log {

	private static final SimpleLogger LOGGER = new ConsoleLogger();

	private Log() {
	}

	public static Logger get() {
		// Looked up on each call rather than kept in a field.
		return LoggerFactory.getLogger("smartgit.svn");
	}

	public static SimpleLogger getLogger() {
		return LOGGER;
	}

	public static void check(boolean condition) {
		assertTrue(condition, "");
	}

	public static void check(Object instance) {
		checkNotNull(instance);
	}

	public static void checkNotNull(Object instance) {
		assertTrue(instance != null, "Object must not be null!");
	}

	/**
	 * Returns the instance even when it is null, after reporting it.
	 */
	public static <T> T assertNotNull(T instance) {
		checkNotNull(instance);
		return instance;
	}

	public static void assertTrue(boolean condition) {
		assertTrue(condition, "");
	}

	/**
	 * A failed check is only reported with a ConfigException, never thrown.
	 */
	public static void assertTrue(boolean condition, String message) {
		if (!condition) {
			Assertions.report("Bug occurred", new ConfigException(message));
		}
	}
}
