package lannolin;

public class RemoteRevision {

    public static final RemoteRevision EMPTY = new RemoteRevision(null, -1, null);

    private String url;
    private long revision;
    private GitObjectId commit;

    public RemoteRevision(String url, long revision, GitObjectId commit) {
        this.url = url;
        this.revision = revision;
        this.commit = commit;
    }

    public String getUrl() {
        return url;
    }

    public long getRevision() {
        return revision;
    }

    public GitObjectId getCommit() {
        return commit;
    }

    @Override
    public String toString() {
        return getUrl() + "@" + getRevision() + "=" + getCommit();
    }
}
