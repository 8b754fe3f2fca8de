/*
 * Truncates commit IDs to a prefix whose length is read once from a setting when the class loads.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;

public class CommitIds {

    public static final int SHORT_LENGTH = new ShortIdLengthSetting().getValue();

    public static String shortCommitId(@NotNull CommitId id) {
        return shortId(id.getId());
    }

    public static String shortId(@NotNull String id) {
        // The id must have at least SHORT_LENGTH characters, or substring throws.
        return id.substring(0, SHORT_LENGTH);
    }
}
