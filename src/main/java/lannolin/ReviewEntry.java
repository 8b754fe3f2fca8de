package lannolin;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReviewEntry {

    private final NoteLocator ref;
    private final PullRequestId id;
    private final RepoPath result;
    private final ReviewMessage message;
    private final Set labels;
    private final Set flags;
    private final String checksum;

    /**
     * @param message never null
     */
    ReviewEntry(@NotNull final PullRequestId id,
                @NotNull final NoteLocator ref,
                @Nullable final RepoPath result,
                @NotNull final ReviewMessage message,
                @Nullable final Set labels,
                @Nullable final Set flags) {
        this.id = id;
        this.ref = ref;
        this.result = result;
        this.message = message;
        checksum = ReviewMessage.computeDigest(message);
        this.labels = labels;
        this.flags = flags;
    }

    public String toString() {
        return ref + ":" + result + ":" + message;
    }

    public int hashCode() {
        return ref.hashCode()
            ^ id.hashCode()
            ^ (result != null ? result.hashCode() : 0)
            ^ message.hashCode()
            ^ (labels != null ? labels.hashCode() : 0)
            ^ (flags != null ? flags.hashCode() : 0);
    }

    public boolean equals(final Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        ReviewEntry e = (ReviewEntry) obj;
        return Objects.equals(id, e.id)
            && Objects.equals(ref, e.ref)
            && Objects.equals(result, e.result)
            && Objects.equals(message, e.message)
            && Objects.equals(labels, e.labels)
            && Objects.equals(flags, e.flags);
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
    public NoteLocator getRef() {
        NoteLocator ref = this.ref;
        if (ref == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return ref;
        }
    }

    @Nullable
    public RepoPath getResult() {
        return result;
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
    public Set getLabels() {
        return this.labels != null ? Collections.unmodifiableSet(this.labels) : null;
    }

    @Nullable
    public Set getFlags() {
        return this.flags != null ? Collections.unmodifiableSet(this.flags) : null;
    }
}
