/*
 * Immutable record tying a review message to its pull request id, note anchor, optional repository
 * path and two optional sets. The constructor computes a digest of the serialized message once.
 * equals compares every field except that digest, and hashCode combines the same fields.
 */
package lannolin;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReviewEntry {

    private final NoteLocator anchor;
    private final PullRequestId id;
    private final RepoPath path;
    private final ReviewMessage message;
    /**
     * Raw sets; this code does not fix their element type, and null is kept distinct from an empty
     * set.
     */
    private final Set missingIn;
    private final Set foundOnlyIn;
    private final String checksum;

    /**
     * @param message never null
     */
    ReviewEntry(@NotNull final PullRequestId id,
                @NotNull final NoteLocator anchor,
                @Nullable final RepoPath path,
                @NotNull final ReviewMessage message,
                @Nullable final Set missingIn,
                @Nullable final Set foundOnlyIn) {
        this.id = id;
        this.anchor = anchor;
        this.path = path;
        this.message = message;
        // The digest comes from the bytes ReviewMessage.write produces, so it covers the message
        // id, replaces, headers and content; message must be non-null here or the serialization
        // fails.
        checksum = ReviewMessage.computeDigest(message);
        this.missingIn = missingIn;
        this.foundOnlyIn = foundOnlyIn;
    }

    public String toString() {
        return anchor + ":" + path + ":" + message;
    }

    public int hashCode() {
        // The hash is an XOR of the field hashes, with null optional fields contributing 0, which
        // stays consistent with equals because equal fields give equal parts.
        return anchor.hashCode()
            ^ id.hashCode()
            ^ (path != null ? path.hashCode() : 0)
            ^ message.hashCode()
            ^ (missingIn != null ? missingIn.hashCode() : 0)
            ^ (foundOnlyIn != null ? foundOnlyIn.hashCode() : 0);
    }

    public boolean equals(final Object obj) {
        // Comparing getClass means an entry is never equal to an instance of a different class,
        // even when every field matches.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        ReviewEntry e = (ReviewEntry) obj;
        return Objects.equals(id, e.id)
            && Objects.equals(anchor, e.anchor)
            && Objects.equals(path, e.path)
            && Objects.equals(message, e.message)
            && Objects.equals(missingIn, e.missingIn)
            && Objects.equals(foundOnlyIn, e.foundOnlyIn);
    }

    @NotNull
    public PullRequestId getId() {
        PullRequestId id = this.id;
        if (id == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return id;
        }
    }

    @NotNull
    public NoteLocator getAnchor() {
        NoteLocator anchor = this.anchor;
        if (anchor == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return anchor;
        }
    }

    @Nullable
    public RepoPath getPath() {
        return path;
    }

    @NotNull
    public ReviewMessage getMessage() {
        ReviewMessage message = this.message;
        if (message == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return message;
        }
    }

    @Nullable
    public Set getMissingIn() {
        // Returns a read-only view, not a copy: later changes to the set passed to the constructor
        // stay visible, and null is returned as null rather than as an empty set.
        return this.missingIn != null ? Collections.unmodifiableSet(this.missingIn) : null;
    }

    @Nullable
    public Set getFoundOnlyIn() {
        return this.foundOnlyIn != null ? Collections.unmodifiableSet(this.foundOnlyIn) : null;
    }
}
