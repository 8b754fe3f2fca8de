/*
 * Checked exception that carries either a message or a wrapped cause.
 */
package lannolin;

public class BranchBindingException extends Exception {

    public BranchBindingException(String message) {
        super(message);
    }

    public BranchBindingException(Throwable cause) {
        super(cause);
    }
}
