/*
 * Reads the optional position and reply-to headers from a review entry's message, and parse
 * returns null when the inherited isValid check rejects the result.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReviewAttributes extends BaseAttributes {

	@Nullable
	public static ReviewAttributes parse(@NotNull ReviewEntry entry) {
		ReviewAttributes attributes = new ReviewAttributes(entry.getMessage());
		if (!attributes.isValid()) {
			return null;
		}

		return attributes;
	}

	private Integer position;
	private PullRequestId replyTo;

	private ReviewAttributes(@Nullable final ReviewMessage message) {
		super(message);
		if (message != null) {
			readAttributes(message);
		}
	}

	@Nullable
	public Integer getPosition() {
		return position;
	}

	@Nullable
	public PullRequestId getReplyTo() {
		return replyTo;
	}

	private void readAttributes(@NotNull final ReviewMessage message) {
		String pos = message.getHeader("new-position");
		try {
			// A missing header leaves position null, and a non-numeric value such as "abc" is
			// logged as a warning and also leaves it null, without failing the parse.
			position = pos != null ? new Integer(pos) : null;
		} catch (NumberFormatException e) {
			logger.warn(e.getMessage());
		}

		String parentId = message.getHeader("in-reply-to");
		// A missing in-reply-to header leaves replyTo null; otherwise it holds whatever
		// PullRequestId.parse returns.
		this.replyTo = parentId != null ? PullRequestId.parse(parentId) : null;
	}

}
