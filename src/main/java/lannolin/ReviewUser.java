/*
 * Builds a user from the notes stored under one path. The path name becomes the email, the
 * earliest note by id supplies the name and contact headers, and aliases are gathered from all
 * notes.
 */
package lannolin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReviewUser {

    private static final Logger LOG = LoggerFactory.getLogger("smartgit.review");

    private final ReviewEntry note;
    private final List aliases;

    private String email;
    private String name;
    private String contact;

    @Nullable
    public static ReviewUser fromNotes(@NotNull Collection entries) {
        // The entries must not be empty, since the note whose headers are used is taken at index 0
        // of the id-sorted copy.
        ReviewEntry first = (ReviewEntry) CollectionUtils.sortedCopy(entries, ReviewIdComparator.INSTANCE).get(0);

        RepoPath result = (RepoPath) Assertions.requireNonNull(first.getPath());
        // Only paths directly under the root are accepted; a deeper path is logged and yields
        // null.
        if (!result.parentOrThrow().isRoot()) {
            LOG.debug("Invalid note path '" + result + "'.");
            return null;
        }

        ReviewMessage message = first.getMessage();

        ReviewUser user = new ReviewUser(first);
        user.setEmail(result.getName());
        user.setName(message.getHeader("name"));
        user.setContact(message.getHeader("contact"));

        Set aliases = new HashSet<>();
        // Every note must share the first note's path. Their comma-separated aliases headers are
        // merged, with a missing header adding nothing, and the set drops duplicates before the
        // natural sort.
        for (ReviewEntry entry : (Collection<ReviewEntry>) entries) {
            Assertions.check(Objects.equals(entry.getPath(), result));

            aliases.addAll(Strings.split(Strings.nullToEmpty(entry.getMessage().getHeader("aliases")), ",", false));
        }
        user.aliases.addAll(CollectionUtils.sortedNaturalCopy(aliases));

        return user;
    }

    private ReviewUser(
            @Nullable ReviewEntry note
    ) {
        this.aliases = new ArrayList<>();

        this.note = note;
    }

    @NotNull
    public String getEmail() {
        return this.email;
    }

    public void setEmail(@NotNull String email) {
        this.email = email;
    }

    public String getName() {
        return this.name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    /**
     * Returns the live list, so callers see, and can change, the stored aliases.
     */
    public List getAliases() {
        return this.aliases;
    }

    public void setContact(@Nullable String contact) {
        this.contact = contact;
    }
}
