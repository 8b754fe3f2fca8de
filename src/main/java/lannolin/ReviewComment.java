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

		if (entry.getRef().getCommit() == null || entry.getRef().getRef() != null) {
			return null;
		}

		return new ReviewComment(entry, attributes);
	}

	private final ReviewEntry entry;
	private final PullRequestId author;
	private final NoteLocator state;
	private final RepoPath path;

	private final RefName thread;
	private final String text;
	private final ReviewContent content;
	private final ReviewContent meta;
	private final PullRequestId replyTo;
	private final Integer position;

	private ReviewComment(@NotNull final ReviewEntry entry,
	                      @NotNull final ReviewAttributes attributes) {
		this.entry = entry;
		this.author = entry.getId();
		this.state = entry.getRef();
		this.path = entry.getResult();

		this.thread = (RefName) Assertions.requireNonNull(entry.getRef().getCommit());
		this.text = entry.getMessage().getContent();

		this.position = attributes.getPosition();
		this.content = attributes.getContent();
		this.meta = attributes.getMeta();
		this.replyTo = attributes.getReplyTo();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[").append(entry.getId()).append("]: ");
		builder.append(entry.getMessage().getContent().replace("\r", "\n").replace("\n", " "));
		return builder.toString();
	}

	@NotNull
	public String getText() {
		return text;
	}

	@NotNull
	public ReviewContent getContent() {
		return content;
	}

	@NotNull
	public RefName getThread() {
		return thread;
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
