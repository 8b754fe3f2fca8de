/*
 * A SmartGitException whose message is always "Cancelled".
 */
package lannolin;

public class CancelledException extends SmartGitException {

    public CancelledException() {
        super("Cancelled");
    }
}
