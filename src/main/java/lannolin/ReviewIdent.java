package lannolin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// A person with a time, read from the headers "<role>-name", "<role>-email" and "<role>-date" (ms since the epoch) of a note.
public class ReviewIdent {

    private final String name;
    private final String email;
    private final long timestamp;

    /**
     * Null unless both the email and date headers exist and the trimmed date parses as a long; the
     * name may be absent.
     */
    @Nullable
    public static ReviewIdent read(@NotNull final ReviewMessage message, @NotNull final String role) {
        String email = message.getHeader(role + "-email");
        String date = message.getHeader(role + "-date");
        if (email == null || date == null) {
            return null;
        }
        try {
            return new ReviewIdent(message.getHeader(role + "-name"), email, Long.parseLong(date.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @NotNull
    public static String formatUser(@NotNull final ReviewIdent user) {
        return user.name != null ? user.name + " <" + user.email + ">" : user.email;
    }

    private ReviewIdent(@Nullable final String name, @NotNull final String email, final long timestamp) {
        this.name = name;
        this.email = email;
        this.timestamp = timestamp;
    }

    public String toString() {
        return formatUser(this) + " " + timestamp;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @NotNull
    public String getEmail() {
        return email;
    }

    public long getTimestamp() {
        return timestamp;
    }

    // orders notes and votes by their time
    @NotNull
    public Long getTime() {
        return timestamp;
    }

    // the time as text: its natural order is the order in time
    @NotNull
    public String getTimeText() {
        return String.valueOf(timestamp);
    }
}
