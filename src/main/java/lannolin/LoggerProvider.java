package lannolin;

/**
 * Creates the Logger of a channel, see LoggerFactory.setProvider.
 */
public interface LoggerProvider {

	Logger getLogger(String name);
}
