/*
 * Turns one review note into the fields of a pull request. of reads headers from the note's
 * message and returns null unless target, author, target-head and source-head are all present and
 * usable. Headers that are missing give an empty list, false or null. Commit headers are kept only
 * when ObjectIdConverter accepts them as object ids, so a malformed id is treated like a missing
 * one. The instance is immutable, and its getters return the stored values.
 */
package lannolin;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// One pull-request note: anchored at the source ref, its headers name the target ref, the heads and the assignees.
public class PullRequestEntry {

    private final ReviewEntry entry;
    private final FullRefName target;
    private final ReviewIdent author;
    private final ReviewIdent committer;
    private final boolean closed;
    private final List tips;
    private final List heads;
    private final CommitId targetHead;
    private final CommitId sourceHead;
    private final CommitId integrationCommit;
    private final List assignees;

    @Nullable
    public static PullRequestEntry of(@NotNull final ReviewEntry entry) {
        ReviewMessage m = entry.getMessage();
        String target = m.getHeader("target");
        ReviewIdent author = ReviewIdent.read(m, "author");
        CommitId targetHead = readCommit(m, "target-head");
        CommitId sourceHead = readCommit(m, "source-head");
        // If any required header is missing or not a valid id, the whole note is rejected rather
        // than partly read.
        if (target == null || author == null || targetHead == null || sourceHead == null) {
            return null;
        }
        // closed is true only when the header is exactly the string true. Any other value,
        // including True or an absent header, gives false.
        return new PullRequestEntry(entry, FullRefName.of(target), author, ReviewIdent.read(m, "committer"),
                "true".equals(m.getHeader("closed")), readCommits(m, "tip-head"), readCommits(m, "heads"),
                targetHead, sourceHead, readCommit(m, "integration-commit"), readList(m, "assignees"));
    }

    private PullRequestEntry(ReviewEntry entry, FullRefName target, ReviewIdent author, ReviewIdent committer, boolean closed,
                             List tips, List heads, CommitId targetHead, CommitId sourceHead, CommitId integrationCommit, List assignees) {
        this.entry = entry;
        this.target = target;
        this.author = author;
        this.committer = committer;
        this.closed = closed;
        this.tips = tips;
        this.heads = heads;
        this.targetHead = targetHead;
        this.sourceHead = sourceHead;
        this.integrationCommit = integrationCommit;
        this.assignees = assignees;
    }

    @Nullable
    private static CommitId readCommit(ReviewMessage m, String name) {
        String value = Strings.trimToNull(m.getHeader(name));
        // A value that is not an object id gives null, so a malformed integration-commit reads as
        // not integrated.
        return value != null && ObjectIdConverter.isObjectId(value) ? ObjectIdConverter.parseObjectRef(value) : null;
    }

    private static List readCommits(ReviewMessage m, String name) {
        List commits = new ArrayList<>();
        // Values come already split and trimmed from readList. Items that are not object ids are
        // skipped silently, so a header with one valid id and one bad item yields one commit.
        for (String value : (List<String>) readList(m, name)) {
            if (ObjectIdConverter.isObjectId(value)) {
                commits.add(ObjectIdConverter.parseObjectRef(value));
            }
        }
        return commits;
    }

    // a comma-separated header, trimmed, empty items dropped
    private static List readList(ReviewMessage m, String name) {
        List values = new ArrayList<>();
        // The header value is split on commas. Items that are empty after trimming are left out,
        // so a header of only commas or spaces gives an empty list.
        for (String value : Strings.split(Strings.nullToEmpty(m.getHeader(name)), ",", false)) {
            value = value.trim();
            if (value.length() > 0) {
                values.add(value);
            }
        }
        return values;
    }

    @NotNull
    public FullRefName getTarget() {
        return target;
    }

    @NotNull
    public ReviewIdent getAuthor() {
        return author;
    }

    /**
     * Null when the note has no committer header that ReviewIdent could read.
     */
    @Nullable
    public ReviewIdent getCommitter() {
        return committer;
    }

    public boolean isClosed() {
        return closed;
    }

    @NotNull
    public ReviewEntry getEntry() {
        return entry;
    }

    @NotNull
    public List getTips() {
        return tips;
    }

    @NotNull
    public List getHeads() {
        return heads;
    }

    @NotNull
    public CommitId getTargetHead() {
        return targetHead;
    }

    @NotNull
    public CommitId getSourceHead() {
        return sourceHead;
    }

    // the integration commit, null while not integrated
    @Nullable
    public CommitId getIntegrationCommit() {
        return integrationCommit;
    }

    @NotNull
    public List getAssignees() {
        return assignees;
    }
}
