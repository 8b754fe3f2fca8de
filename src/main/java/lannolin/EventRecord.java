/*
 * Holds a review event type with its property map and recipient set; the getters return read-only
 * views over the stored collections, not copies.
 */
package lannolin;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class EventRecord {

    private final ReviewEventType type;
    private final Map values;
    private final Set recipients;

    public EventRecord(
            @NotNull ReviewEventType type,
            @NotNull Map values,
            @NotNull Set recipients
    ) {
        this.type = type;
        this.values = values;
        this.recipients = recipients;
    }

    @Override
    public String toString() {
        // The empty string forces string concatenation, so the output is the type's text followed
        // directly by the map's text, with no separator.
        return this.type + "" + this.values;
    }

    @NotNull
    public ReviewEventType getType() {
        return this.type;
    }

    @NotNull
    public Map getValues() {
        return Collections.unmodifiableMap(this.values);
    }

    @NotNull
    public Set getRecipients() {
        return Collections.unmodifiableSet(this.recipients);
    }
}
