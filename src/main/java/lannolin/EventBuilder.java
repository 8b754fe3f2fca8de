/*
 * Collects properties by key, each a single string or a list of strings, and wraps them with an
 * event type and recipients into an EventRecord.
 */
package lannolin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class EventBuilder {

    private final Map properties;

    public EventBuilder() {
        this.properties = new HashMap<>();
    }

    public void put(@NotNull String pr, @NotNull String branch) {
        this.properties.put(pr, branch);
    }

    public void put(@NotNull String pr, @NotNull List branches) {
        this.properties.put(pr, branches);
    }

    @NotNull
    public EventRecord build(@NotNull ReviewEventType type, @NotNull Set recipients) {
        // The record receives this same map, not a copy, so puts made after build also appear in
        // its values.
        return new EventRecord(type, this.properties, recipients);
    }
}
