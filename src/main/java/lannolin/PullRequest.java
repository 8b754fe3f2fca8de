package lannolin;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// A pull request: the pull-request notes of one id (or of one source/target pair), with the votes on it.
public class PullRequest {

    private final FullRefName source;
    private final FullRefName target;
    private final List tips;
    private final List heads;
    private final CommitId targetHead;
    private final CommitId sourceHead;
    private final List notes;
    private final ReviewIdent creation;
    private final ReviewIdent updated;
    private final boolean closed;
    private final CommitId integrationCommit;
    private final boolean deleted;
    private final List assignees;
    private final List reviews;

    // created/assigned (for a given user), sourceUpdated, diverged (against given branches) and allNew are the
    // client's view; the hook gives neither user nor branches and asks none of them.
    public PullRequest(@NotNull FullRefName source, @NotNull FullRefName target, @NotNull List tips, @NotNull List heads,
                       @NotNull CommitId targetHead, @NotNull CommitId sourceHead, @NotNull List notes,
                       @NotNull ReviewIdent creation, @Nullable ReviewIdent updated, boolean closed,
                       @Nullable CommitId integrationCommit, boolean created, boolean assigned, boolean sourceUpdated,
                       boolean diverged, boolean deleted, boolean allNew, @NotNull List assignees, @NotNull List reviews) {
        // created, assigned, sourceUpdated, diverged and allNew are accepted but never stored.
        this.source = source;
        this.target = target;
        this.tips = tips;
        this.heads = heads;
        this.targetHead = targetHead;
        this.sourceHead = sourceHead;
        this.notes = notes;
        this.creation = creation;
        this.updated = updated;
        this.closed = closed;
        this.integrationCommit = integrationCommit;
        this.deleted = deleted;
        this.assignees = assignees;
        this.reviews = reviews;
    }

    /**
     * Calls getId, so notes must hold at least one entry here too.
     */
    public String toString() {
        return "[" + getId() + "] " + source.getName() + "->" + target.getName()
            + " " + sourceHead.getName() + "->" + targetHead.getName()
            + (integrationCommit != null ? " integrated " + integrationCommit.getName() : "")
            + (isClosed() ? " closed" : "") + (deleted ? " deleted" : "")
            + " assignees=" + assignees + " reviews=" + reviews.size();
    }

    @NotNull
    public PullRequestId getId() {
        // The id is taken from the first note.
        return getEntry().getId();
    }

    /**
     * Same as getId.
     */
    @NotNull
    public PullRequestId getPullRequestId() {
        return getId();
    }

    // the first (oldest) note: its text is the pull request's text
    @NotNull
    public ReviewEntry getEntry() {
        // notes must hold at least one entry. An empty list throws IndexOutOfBoundsException here,
        // in getId and in toString.
        return (ReviewEntry) notes.get(0);
    }

    @NotNull
    public List getNotes() {
        return notes;
    }

    @NotNull
    public FullRefName getSource() {
        return source;
    }

    @NotNull
    public FullRefName getTarget() {
        return target;
    }

    @NotNull
    public CommitId getSourceHead() {
        return sourceHead;
    }

    @NotNull
    public CommitId getTargetHead() {
        return targetHead;
    }

    // the pull request's own head commits: tips, then earlier heads
    @NotNull
    public List getCommits() {
        return CollectionUtils.concat(tips, heads);
    }

    @NotNull
    public List getAssignees() {
        return assignees;
    }

    @NotNull
    public ReviewIdent getCreation() {
        return creation;
    }

    @Nullable
    public ReviewIdent getUpdated() {
        return updated;
    }

    // the votes, newest first
    @NotNull
    public List getReviews() {
        return reviews;
    }

    @Nullable
    public CommitId getIntegrationCommit() {
        return integrationCommit;
    }

    // every note still present says closed (a pull request whose notes were all deleted is deleted, not closed)
    public boolean isClosed() {
        // deleted overrides closed: a deleted pull request is never reported as closed.
        return closed && !deleted;
    }

    // true when the push deleted every note of it
    public boolean isDeleted() {
        return deleted;
    }
}
