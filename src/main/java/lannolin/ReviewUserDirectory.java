/*
 * Loads review users from notes under users and groups the notes by path name. It indexes each
 * user by lower-cased email, name and aliases, so lookups ignore case.
 */
package lannolin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReviewUserDirectory {

    private static final Logger LOG = LoggerFactory.getLogger("smartgit.core.review");

    private final List users;
    private final Map usersByName;

    public static ReviewUserDirectory load(@NotNull ReviewCollector collector) throws SmartGitException {
        MultiMap map = MultiMap.newListMultiMap();
        for (ReviewEntry commit : (Collection<ReviewEntry>) collector.findLocalReviews(Collections.emptySet(), Collections.emptySet(), Collections.emptySet(), Collections.singleton("users"), null)) {

            Set flags = commit.getFoundOnlyIn();
            // A note with a non-empty foundOnlyIn set is skipped; a null or empty set keeps the
            // note.
            if (flags == null || flags.size() < 1) {
                RepoPath result = commit.getPath();
                // Null or root paths give no name to group by, so they are logged and dropped.
                if (result == null || result.isRoot()) {
                    LOG.debug("Invalid user path '" + result + "'.");

                } else {
                    String prefix = result.getName();

                    map.put(prefix, commit);
                }
            }
        }

        List list = new ArrayList<>();
        // Users are built in natural order of their keys, and any group that fromNotes rejects is
        // left out.
        for (String email : (List<String>) CollectionUtils.sortedNaturalCopy(map.keys())) {
            ReviewUser user = ReviewUser.fromNotes(map.get(email));
            if (user != null) {
                list.add(user);
            }
        }

        return new ReviewUserDirectory(list);
    }

    private ReviewUserDirectory(List users) {
        this.users = users;
        this.usersByName = new HashMap<>();

        // A later put replaces an earlier one. A key shared by two users resolves to the later
        // user in the list, and within one user an alias wins over an equal email or name.
        for (ReviewUser user : (List<ReviewUser>) users) {
            usersByName.put(user.getEmail().toLowerCase(), user);

            String nm = user.getName();
            if (nm != null) {
                usersByName.put(nm.toLowerCase(), user);
            }

            for (String alias : (List<String>) user.getAliases()) {
                usersByName.put(alias.toLowerCase(), user);
            }
        }
    }

    @Nullable
    public ReviewUser findUser(@NotNull String name) {
        // The lookup key is lower-cased the same way as the stored keys.
        return (ReviewUser) usersByName.get(name.toLowerCase());
    }
}
