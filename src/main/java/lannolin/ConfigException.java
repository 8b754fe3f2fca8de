/*
 * Unchecked exception for configuration errors, so callers need not declare it.
 */
package lannolin;

public class ConfigException extends RuntimeException {

    public ConfigException() {
    }

    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(Throwable cause) {
        super(cause);
    }
}
