/*
 * Finds the pull request that a review entry points to by reading the message's "pull-request"
 * header. fromEntry returns null when the entry's anchor has no commit, or when the header is
 * absent or not a valid object id, so a non-null link always carries an id.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestLink {

    private static final Logger LOG = LoggerFactory.getLogger("smartgit.review.comment");

    private PullRequestId pullRequestId;

    @Nullable
    public static PullRequestLink fromEntry(@NotNull final ReviewEntry e) {
        if (e.getAnchor().getCommit() == null) {
            return null;
        }
        final ReviewMessage m = e.getMessage();
        final PullRequestLink r = new PullRequestLink(m);
        // A missing or unparsable header leaves pullRequestId null, and such a link is discarded
        // here.
        if (r.pullRequestId == null) {
            return null;
        }
        return r;
    }

    private PullRequestLink(@Nullable final ReviewMessage m) {
        if (m != null) {
            readPullRequest(m);
        }
    }

    private void readPullRequest(@NotNull final ReviewMessage m) {
        String commitName = m.getHeader("pull-request");
        // The header value is only parsed after the null check, so an absent header gives null.
        pullRequestId = (commitName != null) ? PullRequestId.parse(commitName) : null;
    }
}
