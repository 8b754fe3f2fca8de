/*
 * Value type for the name of an SVN remote, compared and hashed by its string, with a shared
 * constant for the name svn.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;

public class SvnRemoteName {

    public static final SvnRemoteName SVN = new SvnRemoteName("svn");

    private final String name;

    /**
     * The name must not be null, since equals and hashCode call methods on it.
     */
    public SvnRemoteName(@NotNull final String name) {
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

        final SvnRemoteName that = (SvnRemoteName) o;

        if (!name.equals(that.name)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
