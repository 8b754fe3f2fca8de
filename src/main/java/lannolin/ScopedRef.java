package lannolin;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ScopedRef implements HasKey {
    private final SimpleName scope;
    private final CommitId ref;

    public ScopedRef(@NotNull SimpleName scope, @NotNull CommitId ref) {
        this.scope = scope;
        this.ref = ref;
    }

    @Override
    @NotNull
    public CommitId getCommitId() {
        CommitId key = this.ref;
        return key;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == ScopedRef.class ? Objects.equals(this.scope, ((ScopedRef)obj).scope) && Objects.equals(this.ref, ((ScopedRef)obj).ref) : false;
    }

    @Override
    public int hashCode() {
        return this.scope.hashCode() ^ this.ref.hashCode();
    }
}
