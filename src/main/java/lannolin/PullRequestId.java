/*
 * Identifies a pull request by a commit identifier. Instances come only from of, which always
 * wraps the given value, or from parse, which returns null for text that ObjectIdConverter does
 * not accept as an object id. Equality and hash delegate to the wrapped identifier, and toString
 * and getName both yield its name.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestId {

    private final CommitId value;

    @NotNull
    public static PullRequestId of(@NotNull final CommitId value) {
        PullRequestId inst = new PullRequestId(value);
        if (inst == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return inst;
        }
    }

    @Nullable
    public static PullRequestId parse(@NotNull final String value) {
        // Malformed text gives null rather than an instance, so every caller of parse must check
        // the result.
        if (!ObjectIdConverter.isObjectId(value)) {
            return null;
        }
        return new PullRequestId(ObjectIdConverter.parseObjectRef(value));
    }

    private PullRequestId(@NotNull final CommitId value) {
        this.value = value;
    }

    public String toString() {
        return value.getName();
    }

    public boolean equals(final Object obj) {
        // An exact class match is required, so only another PullRequestId with an equal identifier
        // compares equal.
        if (obj != null && obj.getClass() == PullRequestId.class) {
            return value.equals(((PullRequestId) obj).value);
        }
        return false;
    }

    public int hashCode() {
        return value.hashCode();
    }

    public String getName() {
        return value.getName();
    }
}
