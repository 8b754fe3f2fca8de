/*
 * Checked exception for command failures; wrap turns any throwable into one without nesting.
 */
package lannolin;

public class CommandException extends Exception {

    public CommandException(String message) {
        super(message);
    }

    public CommandException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * A CommandException comes back unchanged, so wrapping twice keeps one layer; any other cause
     * lends its message.
     */
    public static CommandException wrap(Throwable cause) {
        return cause instanceof CommandException ? (CommandException) cause : new CommandException(cause.getMessage(), cause);
    }
}
