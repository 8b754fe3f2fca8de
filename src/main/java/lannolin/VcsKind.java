package lannolin;

import org.jetbrains.annotations.NotNull;

public class VcsKind {

    public static final VcsKind SVN = new VcsKind("svn");

    private final String name;

    public VcsKind(@NotNull final String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final VcsKind vcsKind = (VcsKind) o;

        if (!name.equals(vcsKind.name)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
