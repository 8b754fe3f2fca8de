/*
 * Value object pairing a remote name with a commit id, usable as a hash key.
 */
package lannolin;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ScopedRef implements HasKey {
    private final SimpleName remote;
    private final CommitId commit;

    public ScopedRef(@NotNull SimpleName remote, @NotNull CommitId commit) {
        this.remote = remote;
        this.commit = commit;
    }

    @Override
    @NotNull
    public CommitId getCommitId() {
        return this.commit;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only to instances of exactly this class, not subclasses, whose remote and commit
        // are both equal.
        return obj != null && obj.getClass() == ScopedRef.class ? Objects.equals(this.remote, ((ScopedRef)obj).remote) && Objects.equals(this.commit, ((ScopedRef)obj).commit) : false;
    }

    @Override
    public int hashCode() {
        // Combines both field hashes with XOR, consistent with equals.
        return this.remote.hashCode() ^ this.commit.hashCode();
    }
}
