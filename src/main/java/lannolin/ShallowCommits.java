/*
 * Loads the ids of shallow commits from a repository's object reader. It then cuts the parent list
 * of any node whose commit is in that set.
 */
package lannolin;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;

public class ShallowCommits {
    private final Set shallowIds;

    @SneakyThrows
    public static @NotNull
    ShallowCommits fromRepository(RepositoryHandle repository) {
        Set ids = new HashSet();
        try {
            Iterator it = repository.getObjectReader().getShallowCommits().iterator();
            while(it.hasNext()) {
                ObjectId id = (ObjectId)it.next();
                ids.add(ObjectIdConverter.toObjectRef(id));
            }
        } catch (IOException e) {
            // Read failures are rethrown wrapped in a project exception.
            throw new SmartGitException(e);
        }
        return new ShallowCommits(ids);
    }

    private ShallowCommits(@NotNull Set ids) {
        // An empty set is stored as null, so truncateParents skips the lookup.
        this.shallowIds = ids.size() > 0 ? ids : null;
    }

    @NotNull
    Node truncateParents(@NotNull Node node) {
        if (this.shallowIds != null && this.shallowIds.contains(node.getCommitId())) {
            // Keeps the id and topological index but drops all parents, passing false as the
            // missing flag.
            return Node.create(node.getCommitId(), new AnyObjectRef[0], node.getTopoIndex(), false);
        } else {
            return node;
        }
    }
}
