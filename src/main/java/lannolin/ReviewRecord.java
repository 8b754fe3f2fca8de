/*
 * Builds review attributes from an entry's message on top of BaseAttributes, adding the optional
 * "source-head" commit and the "kind" header. parse returns null when the entry's anchor has no
 * note id, or when the base attributes report invalid, and logs the entry id in that second case.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReviewRecord extends BaseAttributes {

    private CommitId sourceHead;
    private ReviewKind kind;

    @Nullable
    public static ReviewRecord parse(@NotNull final ReviewEntry e) {
        if (e.getAnchor().getNoteId() == null) {
            return null;
        }

        final ReviewMessage m = e.getMessage();
        final ReviewRecord r = new ReviewRecord(m);
        if (!r.isValid()) {
            LOG.debug("Illegal pull request: " + e.getId());
            return null;
        }
        return r;
    }

    private ReviewRecord(@Nullable final ReviewMessage m) {
        // The base class reads its own attributes from the same message first, and the validity
        // check in parse depends on them.
        super(m);
        if (m != null) {
            readFields(m);
        }
    }

    @Nullable
    public CommitId getSourceHead() {
        return sourceHead;
    }

    @Nullable
    public ReviewKind getKind() {
        return kind;
    }

    private void readFields(@NotNull final ReviewMessage m) {
        String commitName = m.getHeader("source-head");
        // A header that is not an object id leaves sourceHead null rather than causing an error.
        sourceHead = (commitName != null && ObjectIdConverter.isObjectId(commitName)) ? ObjectIdConverter.parseObjectRef(commitName) : null;
        commitName = m.getHeader("kind");
        // kind is null when the header is absent.
        kind = commitName != null ? (ReviewKind) NamedConstant.findByName(commitName, ReviewKind.class) : null;
    }
}
