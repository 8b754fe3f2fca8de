/*
 * Checked exception whose cause-taking constructor adapts the message and copies the detail of a
 * DetailedIOException cause.
 */
package lannolin;

import java.net.UnknownHostException;

public class SmartGitException extends Exception {

    private final String detail;

    public SmartGitException() {
        detail = null;
    }

    public SmartGitException(final String message) {
        super(message);
        detail = null;
    }

    public SmartGitException(final Throwable t) {
        super(messageOf(t), t);
        detail = (t instanceof DetailedIOException) ? ((DetailedIOException) t).getDetail() : null;
    }

    private static String messageOf(final Throwable t) {
        // Wraps the bare message, so a cause with message "srv" reads "Unknown host 'srv'.".
        if (t instanceof UnknownHostException) {
            return "Unknown host '" + t.getMessage() + "'.";
        } else {
            return t.getMessage();
        }
    }
}
