/*
 * Package-private counterpart of KeyHolder that wraps one commit identifier, with equality and
 * hash taken from that identifier.
 */
package lannolin;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

class PackageKeyHolder implements HasKey {

    private final CommitId key;

    public PackageKeyHolder(@NotNull final CommitId key) {
        this.key = key;
    }

    public boolean equals(final Object obj) {
        // Because the class must be exactly PackageKeyHolder, a KeyHolder with the same identifier
        // is never equal to this one.
        if (obj == null || obj.getClass() != PackageKeyHolder.class) {
            return false;
        }
        return Objects.equals(key, ((PackageKeyHolder) obj).key);
    }

    public int hashCode() {
        return key.hashCode();
    }

    @Override
    @NotNull
    public CommitId getCommitId() {
        CommitId key = this.key;
        if (key == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return key;
        }
    }
}
