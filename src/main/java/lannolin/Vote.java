/*
 * Represents a reviewer's vote built from a review entry. Vote.of parses the entry as a
 * ReviewRecord and returns null if that fails. Otherwise the vote takes the record's kind,
 * recorded source head and author, the message content and the anchor's note id. The sourceHead
 * argument is a head to compare against, and sourceChanged is true only when one is given and it
 * differs from the recorded head.
 */
package lannolin;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Vote {

    private final ReviewEntry entry;
    private final CommitId sourceHead;
    private final ReviewKind kind;
    private final String content;
    private final PullRequestId pullRequestId;
    private final ReviewIdent reviewer;
    private final boolean sourceChanged;

    @Nullable
    public static Vote of(@NotNull final ReviewEntry entry, @Nullable final CommitId sourceHead) {
        final ReviewRecord record = ReviewRecord.parse(entry);
        if (record == null) {
            return null;
        }
        return new Vote(entry, record, sourceHead);
    }

    private Vote(@NotNull final ReviewEntry entry, @NotNull final ReviewRecord record, @Nullable final CommitId sourceHead) {
        this.entry = entry;
        // The stored field is the head recorded in the record, not the argument, which is only
        // used for sourceChanged.
        this.sourceHead = record.getSourceHead();
        kind = record.getKind();
        content = entry.getMessage().getContent();
        // ReviewRecord.parse has already rejected entries whose anchor has no note id.
        pullRequestId = entry.getAnchor().getNoteId();
        reviewer = record.getAuthor();
        // For example, a vote recorded at head A and checked against B gives true; checked against
        // A, or with a null argument, it gives false; a vote with no recorded head checked against
        // B gives true.
        sourceChanged = sourceHead != null && !Objects.equals(record.getSourceHead(), sourceHead);
    }

    public String toString() {
        // Shows the entry's id, not the anchor-derived pullRequestId.
        return "[" + entry.getId() + "] <" + kind + "> " + content;
    }

    @Nullable
    public ReviewKind getKind() {
        return kind;
    }

    @NotNull
    public PullRequestId getPullRequestId() {
        PullRequestId pullRequestId = this.pullRequestId;
        if (pullRequestId == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return pullRequestId;
        }
    }

    @NotNull
    public ReviewIdent getReviewer() {
        ReviewIdent reviewer = this.reviewer;
        if (reviewer == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return reviewer;
        }
    }

    @NotNull
    public ReviewEntry getEntry() {
        ReviewEntry entry = this.entry;
        if (entry == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return entry;
        }
    }
}
