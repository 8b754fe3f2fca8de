/*
 * Defines a closed set of nine review event kinds, each bound to a fixed string value, and turns a
 * string back into its instance by scanning ALL.
 */
package lannolin;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ReviewEventType {

    public static final ReviewEventType CREATED = new ReviewEventType("prCreated");
    public static final ReviewEventType ASSIGNED = new ReviewEventType("prAssigned");
    public static final ReviewEventType EDITED = new ReviewEventType("prEdited");
    public static final ReviewEventType INTEGRATED = new ReviewEventType("prIntegrated");
    public static final ReviewEventType CLOSED = new ReviewEventType("prClosed");
    public static final ReviewEventType DELETED = new ReviewEventType("prDeleted");
    public static final ReviewEventType REVIEWED = new ReviewEventType("prReviewed");
    public static final ReviewEventType UPDATED = new ReviewEventType("prUpdated");
    public static final ReviewEventType MODIFIED = new ReviewEventType("prModified");

    /**
     * Lookup scans only this list, so a constant left out here could never be found by fromValue;
     * the list cannot be modified after creation.
     */
    public static final List ALL = Collections.unmodifiableList(Arrays.asList(
            CREATED, ASSIGNED, INTEGRATED, EDITED,
            CLOSED, DELETED, REVIEWED, UPDATED, MODIFIED
    ));

    private final String value;

    @Nullable
    public static ReviewEventType fromValue(@NotNull String value) {
        for (ReviewEventType type : (List<ReviewEventType>) ALL) {
            // Matching is exact and case-sensitive, so "prClosed" returns CLOSED while "PRClosed"
            // or " prClosed" falls through to null.
            if (value.equals(type.getValue())) {
                return type;
            }
        }

        return null;
    }

    /**
     * Private, so the constants above are the only instances and comparing them by identity is
     * enough.
     */
    private ReviewEventType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }

    public String getValue() {
        return this.value;
    }
}
