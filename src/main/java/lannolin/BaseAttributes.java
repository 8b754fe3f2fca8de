package lannolin;

import org.jetbrains.annotations.Nullable;

// The persons every note carries: its author ("author-*" headers, required) and its last updater ("committer-*", optional).
public class BaseAttributes {

    protected static final Logger LOG = LoggerFactory.getLogger("smartgit.review");
    protected final Logger logger = LOG;

    private final ReviewIdent author;
    private final ReviewIdent committer;

    /**
     * A null message leaves both author and committer null, so the note counts as invalid.
     */
    protected BaseAttributes(@Nullable final ReviewMessage message) {
        this.author = message != null ? ReviewIdent.read(message, "author") : null;
        this.committer = message != null ? ReviewIdent.read(message, "committer") : null;
    }

    /**
     * Only the author decides validity; a note without committer headers is still valid.
     */
    public boolean isValid() {
        return author != null;
    }

    // the author of the note
    public ReviewIdent getAuthor() {
        return author;
    }

    // the last one who changed the note, null if never changed
    @Nullable
    public ReviewIdent getCommitter() {
        return committer;
    }
}
