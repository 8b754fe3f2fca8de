/*
 * Immutable wrapper around a JGit ObjectId that only the static factories create. Equality, the
 * hash and the hex name returned by toString all come from the wrapped id.
 */
package lannolin;

import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitObjectId {

    @NotNull
    public static GitObjectId zeroId() {
        return new GitObjectId(ObjectId.zeroId());
    }

    /**
     * JGit reads the first 20 bytes of raw as the id.
     */
    public static GitObjectId fromRaw(byte[] raw) {
        return new GitObjectId(ObjectId.fromRaw(raw));
    }

    /**
     * Both null and the all-zero id map to null, so callers can treat zero as absent; zeroId()
     * still wraps it for callers that need it.
     */
    @Nullable
    public static GitObjectId fromNullable(@Nullable ObjectId objectId) {
        if (objectId == null || objectId.equals(ObjectId.zeroId())) {
            return null;
        }

        return of(objectId);
    }

    @NotNull
    public static GitObjectId of(@NotNull ObjectId objectId) {
        return new GitObjectId(objectId);
    }

    private final ObjectId objectId;

    private GitObjectId(@NotNull ObjectId objectId) {
        this.objectId = objectId;
    }

    @Override
    public String toString() {
        return objectId.getName();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final GitObjectId that = (GitObjectId) o;

        if (!objectId.equals(that.objectId)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return objectId.hashCode();
    }

    @NotNull
    public ObjectId getObjectId() {
        return objectId;
    }
}
