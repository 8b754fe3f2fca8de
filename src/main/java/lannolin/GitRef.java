/*
 * Represents a git ref by its full name: either HEAD or a name under refs/. The factory methods
 * normalize input. ofBranch adds the refs/heads/ prefix, and ofFullName asserts the refs/ prefix.
 * For HEAD, both return the shared HEAD instance, but equality still compares names. Conversion to
 * and from EscapedRefName goes through PathPatternUtil's path encoding.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;

public class GitRef {

    /**
     * HEAD must be declared first because MASTER and STASH call factories that compare against
     * HEAD.getName(). With HEAD declared later, those factories would see a null HEAD.
     */
    public static final GitRef HEAD = new GitRef("HEAD");
    public static final GitRef MASTER = ofBranch("master");
    public static final GitRef STASH = ofFullName("refs/stash");

    @NotNull
    public static GitRef ofBranch(@NotNull String branchName) {
        Log.assertNotNull(branchName);
        // A branch named HEAD maps to the HEAD ref rather than refs/heads/HEAD. For example,
        // ofBranch("master") yields refs/heads/master.
        if (HEAD.getName().equals(branchName)) {
            return HEAD;
        }

        return ofFullName("refs/heads/" + branchName);
    }

    @NotNull
    static GitRef fromEscapedName(@NotNull String escapedName) throws BranchBindingException {
        final String fullName = unescape(escapedName);
        return ofFullName(fullName);
    }

    @NotNull
    public static GitRef ofFullName(@NotNull String fullName) {
        Log.assertNotNull(fullName);
        if (fullName.equals(HEAD.getName())) {
            return HEAD;
        }

        // Names other than HEAD must start with refs/, so a short name like master fails this
        // assertion.
        Log.assertTrue(isFullName(fullName), "Invalid ref " + fullName);
        return new GitRef(fullName);
    }

    public static boolean isFullName(@NotNull String fullName) {
        return fullName.startsWith("refs/");
    }

    private final String name;

    private GitRef(@NotNull String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final GitRef ref = (GitRef) o;

        if (!name.equals(ref.name)) return false;

        return true;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public EscapedRefName toEscapedRefName() {
        return EscapedRefName.of(escape(getName()));
    }

    @NotNull
    public String getBranchName() {
        Log.assertTrue(isBranch());
        // HEAD has no refs/heads/ prefix to strip, so its name is returned as is.
        if (this == HEAD) {
            return HEAD.getName();
        }

        // For example, refs/heads/feature/x gives feature/x.
        return getName().substring("refs/heads/".length());
    }

    public boolean isBranch() {
        return getName().equals("HEAD") || getName().startsWith("refs/heads/");
    }

    public boolean isTag() {
        return getName().startsWith("refs/tags/");
    }

    @NotNull
    private static String escape(final String fullName) {
        return PathPatternUtil.encodePath(fullName);
    }

    @NotNull
    private static String unescape(final String escapedName) throws BranchBindingException {
        return PathPatternUtil.decodePath(escapedName);
    }
}
