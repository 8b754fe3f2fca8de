/*
 * Wraps a review entry that passes the checks in from, holding its id, anchor, path, commit and
 * message text, plus the position, author, committer and reply target parsed from its attributes.
 * Instances are created only through from, which returns null for entries that do not qualify, and
 * toString prints the id with the message flattened onto one line.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReviewComment {

	@Nullable
	public static ReviewComment from(@NotNull final ReviewEntry entry) {
		ReviewAttributes attributes = ReviewAttributes.parse(entry);
		if (attributes == null) {
			return null;
		}

		// Only entries anchored on a commit and not on a ref qualify; this check is what makes the
		// requireNonNull in the constructor hold.
		if (entry.getAnchor().getCommit() == null || entry.getAnchor().getRef() != null) {
			return null;
		}

		return new ReviewComment(entry, attributes);
	}

	private final ReviewEntry entry;
	private final PullRequestId id;
	private final NoteLocator anchor;
	private final RepoPath path;

	private final CommitId commit;
	private final String text;
	private final ReviewIdent author;
	private final ReviewIdent committer;
	private final PullRequestId replyTo;
	private final Integer position;

	private ReviewComment(@NotNull final ReviewEntry entry,
	                      @NotNull final ReviewAttributes attributes) {
		this.entry = entry;
		this.id = entry.getId();
		this.anchor = entry.getAnchor();
		this.path = entry.getPath();

		this.commit = (CommitId) Assertions.requireNonNull(entry.getAnchor().getCommit());
		this.text = entry.getMessage().getContent();

		this.position = attributes.getPosition();
		this.author = attributes.getAuthor();
		this.committer = attributes.getCommitter();
		this.replyTo = attributes.getReplyTo();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[").append(entry.getId()).append("]: ");
		// Carriage returns become newlines and then every newline becomes a space, so "a\r\nb"
		// prints as "a  b" with two spaces.
		builder.append(entry.getMessage().getContent().replace("\r", "\n").replace("\n", " "));
		return builder.toString();
	}

	@NotNull
	public String getText() {
		return text;
	}

	@NotNull
	public ReviewIdent getAuthor() {
		return author;
	}

	@NotNull
	public CommitId getCommit() {
		return commit;
	}

	@Nullable
	public RepoPath getPath() {
		return path;
	}

	@NotNull
	public ReviewEntry getEntry() {
		return entry;
	}
}
