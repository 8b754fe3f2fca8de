package lannolin;

public class ShortRefName {
    public static final ShortRefName HEAD = GitRef.HEAD.toShortRefName();

    public static ShortRefName of(String name) {
        return new ShortRefName(name);
    }

    private final String name;

    private ShortRefName(String name) {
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

        final ShortRefName that = (ShortRefName) o;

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

    public GitRef toRef() throws BranchBindingException {
        return GitRef.fromShortName(getName());
    }
}
