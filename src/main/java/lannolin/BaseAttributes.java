package lannolin;

import org.jetbrains.annotations.Nullable;

// The persons every note carries: its author ("author-*" headers, required) and its last updater ("committer-*", optional).
public class BaseAttributes {

    protected static final Logger LOG = LoggerFactory.getLogger("smartgit.review");
    protected final Logger logger = LOG;

    private final ReviewContent author;
    private final ReviewContent committer;

    protected BaseAttributes(@Nullable final ReviewMessage message) {
        this.author = message != null ? ReviewContent.read(message, "author") : null;
        this.committer = message != null ? ReviewContent.read(message, "committer") : null;
    }

    public boolean isValid() {
        return author != null;
    }

    // the author of the note
    public ReviewContent getAuthor() {
        return author;
    }

    // the last one who changed the note, null if never changed
    @Nullable
    public ReviewContent getCommitter() {
        return committer;
    }
}
