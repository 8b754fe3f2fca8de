/*
 * Base for a repository tied to one directory and one listener, both fixed at construction;
 * notifyChanged hands this repository to the listener's onChanged.
 */
package lannolin;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractRepository {
    public static final Logger LOG = LoggerFactory.getLogger("smartgit.repository");

    private final File directory;
    private final RepositoryListener listener;

    protected AbstractRepository(@NotNull File directory, @NotNull RepositoryListener listener) {
        this.directory = directory;
        this.listener = listener;
    }

    @NotNull
    public final File getDirectory() {
        return directory;
    }

    /**
     * The listener is called directly on the caller's thread.
     */
    public final void notifyChanged() {
        listener.onChanged(this);
    }
}
