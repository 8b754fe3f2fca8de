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
        Set shallowCommits;
        try {
            shallowCommits = repository.getContent().getShallowCommits();
            Iterator it = shallowCommits.iterator();
            while(it.hasNext()) {
                ObjectId id = (ObjectId)it.next();
                ids.add(ObjectIdConverter.toObjectRef(id));
            }
        } catch (IOException e) {
            throw new SmartGitException(e);
        }
        return new ShallowCommits(ids);
    }

    private ShallowCommits(@NotNull Set ids) {
        this.shallowIds = ids.size() > 0 ? ids : null;
    }

    @NotNull
    RefRange truncateParents(@NotNull RefRange node) {
        RefRange retval;
        if (this.shallowIds != null && this.shallowIds.contains(node.getRef())) {
            retval = RefRange.create(node.getRef(), new AnyObjectRef[0], node.getCount(), false);
            return retval;
        } else {
            retval = node;
            return retval;
        }
    }
}
