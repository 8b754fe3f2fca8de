/*
 * Wraps an already escaped ref name as a value type that compares and hashes by its string. It
 * turns back into a GitRef by decoding that string.
 */
package lannolin;

public class EscapedRefName {
    /**
     * Loading this class initializes GitRef, then escapes the name HEAD.
     */
    public static final EscapedRefName HEAD = GitRef.HEAD.toEscapedRefName();

    public static EscapedRefName of(String name) {
        return new EscapedRefName(name);
    }

    private final String name;

    private EscapedRefName(String name) {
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

        final EscapedRefName that = (EscapedRefName) o;

        if (!name.equals(that.name)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public String getName() {
        return name;
    }

    /**
     * Throws BranchBindingException when decoding the stored name fails.
     */
    public GitRef toRef() throws BranchBindingException {
        return GitRef.fromEscapedName(getName());
    }
}
