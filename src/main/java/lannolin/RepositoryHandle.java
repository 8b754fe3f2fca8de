/*
 * Wraps a JGit Repository and lazily creates a single ObjectReader, which it reuses and closes
 * together with the repository. It also reads reflogs, turning a missing reflog file or an I/O
 * failure into an empty list.
 */
package lannolin;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.ReflogReader;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.Nullable;

public class RepositoryHandle implements Closeable {

    private static final Logger LOG = LoggerFactory.getLogger("smartgit.core");

    /**
     * Returns the entries newest first, as JGit's getReverseEntries orders them. I/O errors are
     * logged, not thrown.
     */
    public static List getReflogEntries(String refName, RepositoryHandle handle) {
        try {
            ReflogReader reflogReader = handle.getReflogReader(refName);
            if (reflogReader == null) {
                return Collections.emptyList();
            }

            return reflogReader.getReverseEntries();
        } catch (IOException e) {
            LOG.error(refName + ": " + e.getMessage());
            return Collections.emptyList();
        }
    }

    private final Repository repository;

    public RepositoryHandle(final Repository repository) {
        this.repository = repository;
    }

    @Override
    public void close() {
        // The reader exists only if getObjectReader was called, and it is closed before the
        // repository it came from.
        if (this.objectReader != null) {
            this.objectReader.close();
        }
        this.repository.close();
    }

    public Map getAllRefs() {
        return this.repository.getAllRefs();
    }

    // Returns null when the ref has no reflog file.
    @Nullable
    public ReflogReader getReflogReader(String refName) throws IOException {
        ReflogReader reflogReader = this.repository.getReflogReader(refName);
        // JGit creates the reader either way, so the presence of logs/<refName> in the git
        // directory decides whether it is returned.
        return new File(this.repository.getDirectory(), "logs/" + refName).isFile() ? reflogReader : null;
    }

    public File getDirectory() {
        return this.repository.getDirectory();
    }

    private ObjectReader objectReader;

    public ObjectReader getObjectReader() {
        return getOrCreateObjectReader();
    }

    private ObjectReader getOrCreateObjectReader() {
        // The reader is created on first use and shared by every later caller until close.
        if (this.objectReader == null) {
            this.objectReader = this.repository.newObjectReader();
        }
        return this.objectReader;
    }
}
