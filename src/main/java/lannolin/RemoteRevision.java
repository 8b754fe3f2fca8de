/*
 * Value holder that pairs a ref name with an SVN revision number and a git commit.
 */
package lannolin;

public class RemoteRevision {

    /**
     * Shared instance with no ref or commit and revision -1; toString prints it as null@-1=null.
     */
    public static final RemoteRevision EMPTY = new RemoteRevision(null, -1, null);

    private String ref;
    private long revision;
    private GitObjectId commit;

    public RemoteRevision(String ref, long revision, GitObjectId commit) {
        this.ref = ref;
        this.revision = revision;
        this.commit = commit;
    }

    public String getRef() {
        return ref;
    }

    public long getRevision() {
        return revision;
    }

    public GitObjectId getCommit() {
        return commit;
    }

    @Override
    public String toString() {
        return getRef() + "@" + getRevision() + "=" + getCommit();
    }
}
