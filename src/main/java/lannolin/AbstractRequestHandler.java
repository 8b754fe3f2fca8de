/*
 * Base for a command that run() executes against a GitRepository, calling reopen() on it first
 * unless needsSession was turned off.
 */
package lannolin;

public abstract class AbstractRequestHandler {

    protected final GitRepository session;
    protected boolean needsSession;

    protected abstract void execute(ProgressCallback progress) throws CommandException;

    public AbstractRequestHandler(final GitRepository session) {
        setNeedsSession(true);
        // init runs before session is assigned, so an override sees session as null; it may call
        // setNeedsSession(false) to skip the reopen.
        init();
        this.session = session;
    }

    public void run(final ProgressCallback progress) throws CommandException {
        if (needsSession) {
            session.reopen();
        }
        execute(progress);
    }

    public void setNeedsSession(final boolean needsSession) {
        this.needsSession = needsSession;
    }

    protected void init() {}
}
