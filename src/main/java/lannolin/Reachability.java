/*
 * Classifies commits by which marked starting points reach them. Callers mark left and right
 * commits, then collect walks the commit graph from the marked and required sets, passing each
 * visited node's flags on to its parents. The walk ends once no pending commit lacks a side, or on
 * cancellation. Commits reached from only one side are then sorted into the caller's lists in
 * visit order. Before the walk, refresh updates the graph cache if any start commit is missing
 * from it.
 */
package lannolin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Reachability {
    private final Set left;
    private final Set right;
    private final Set required;
    private final RepositoryHandle repository;
    private final NodeCacheFacade graph;

    /**
     * Opens a graph session on the repository and keeps a handle for later cache updates.
     */
    public static Reachability create(@NotNull LocalRepository repository) throws SmartGitException {
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            NodeCacheFacade session = LocalRepository.openSession(repository);
            return new Reachability(session, new RepositoryHandle(repository.getRepository()));
        }
    }

    /**
     * With a null repository, refresh never updates the graph, so the walk uses whatever the graph
     * already holds.
     */
    Reachability(@NotNull NodeCacheFacade graph, @Nullable RepositoryHandle repository) {
        if (graph == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.left = new HashSet();
            this.right = new HashSet();
            this.required = new HashSet();
            this.graph = graph;
            this.repository = repository;
        }
    }

    /**
     * Marking is idempotent: a commit marked twice is kept once.
     */
    public void markLeft(@NotNull CommitId node) {
        if (node == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (this.left.contains(node)) {
            return;
        } else {
            this.left.add(node);
        }
    }

    public void markRight(@NotNull CommitId node) {
        if (node == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (this.right.contains(node)) {
            return;
        } else {
            this.right.add(node);
        }
    }

    public int collect(@Nullable final List leftOnlyNotRequired, @Nullable final List rightOnly, @Nullable final List leftOnly, @NotNull final CancelCheck e) throws SmartGitException {
        if (e == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            return this.collect(leftOnlyNotRequired, rightOnly, leftOnly, false, e);
        }
    }

    /**
     * Returns the number of commits visited. Any result list may be null to skip it, and
     * firstParentOnly follows only each node's first parent.
     */
    public int collect(@Nullable final List leftOnlyNotRequired, @Nullable final List rightOnly, @Nullable final List leftOnly, boolean firstParentOnly, @NotNull final CancelCheck e) throws SmartGitException {
        if (e == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else {
            // Pending holds commits that still keep the walk going. It starts with the left and
            // right marks, and each one is removed when it is processed.
            final Set pending = new HashSet(CollectionUtils.union(new Collection[]{this.right, this.left}));
            final List order = new ArrayList();
            final Map map = new HashMap();
            Set refsToVisit = CollectionUtils.union(this.right, this.required, this.left);
            this.traverse(refsToVisit, new NodeVisitor() {
                public boolean process(@NotNull Node node) {
                    if (e == null) {
                        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
                    } else {
                        AnyObjectRef ref = node.getCommitId();
                        // getFlags returns one shared NodeFlags per commit, so flags a child
                        // already gave this node are present here.
                        NodeFlags flags = Reachability.getFlags(ref, map);
                        pending.remove(ref);
                        flags.fromLeft |= Reachability.this.left.contains(ref);
                        flags.fromRight |= Reachability.this.right.contains(ref);
                        flags.fromRequired |= Reachability.this.required.contains(ref);
                        order.add(ref);
                        Iterator parents = Arrays.asList(node.getParents()).iterator();

                        // A parent inherits the flags its child holds at this moment, so a node's
                        // flags are complete only if all its children were processed before it.
                        while (parents.hasNext()) {
                            AnyObjectRef parent = (AnyObjectRef) parents.next();
                            NodeFlags parentFlags = Reachability.getFlags(parent, map);
                            parentFlags.fromLeft |= flags.fromLeft;
                            parentFlags.fromRight |= flags.fromRight;
                            parentFlags.fromRequired |= flags.fromRequired;
                            // A parent reached from both sides goes into no result list, so it
                            // does not keep the walk alive.
                            if (!parentFlags.fromRight || !parentFlags.fromLeft) {
                                pending.add(parent);
                            }

                            if (firstParentOnly) {
                                break;
                            }
                        }

                        // Stops the walk once nothing is pending or cancellation is reported.
                        return pending.size() > 0 && !e.isCancelled();
                    }
                }
            }, e);
            // Example: left L and right R share parent P, visited as L, R, P. L gets g, R gets r,
            // and P gets both and empties pending. leftOnly gets L, rightOnly gets R, and 3 is
            // returned.
            Iterator it = order.iterator();

            while (it.hasNext()) {
                CommitId ref = (CommitId) it.next();
                NodeFlags flags = getFlags(ref, map);
                if (!flags.fromRight || !flags.fromLeft) {
                    // Commits reached only from required go into no list. Left-only commits go to
                    // leftOnlyNotRequired only if required does not also reach them.
                    if (flags.fromLeft) {
                        if (!flags.fromRequired && leftOnlyNotRequired != null) {
                            leftOnlyNotRequired.add(ref);
                        }

                        if (leftOnly != null) {
                            leftOnly.add(ref);
                        }
                    } else if (flags.fromRight && rightOnly != null) {
                        rightOnly.add(ref);
                    }
                }
            }

            return order.size();
        }
    }

    /**
     * Refreshes the cache first. After a cancelled walk it throws CancelledException, so partial
     * flags are never classified.
     */
    private void traverse(Set refsToVisit, final NodeVisitor visitor, final CancelCheck e) throws SmartGitException {
        this.refresh();
        this.graph.walk(
                refsToVisit,
                node -> visitor.process(node) && !e.isCancelled()
        );
        if (e.isCancelled()) {
            throw new CancelledException();
        }

    }

    private void refresh() throws SmartGitException {
        if (this.repository != null) {
            Set refsToCache = CollectionUtils.union(this.right, this.required, this.left);
            // A one-element array lets the lambda record the result. With &= every ref is checked,
            // and one miss makes the whole set be updated from the repository.
            final boolean[] allCached = new boolean[]{true};
            this.graph.accessCache(lookup -> {
                Iterator refs = refsToCache.iterator();

                while (refs.hasNext()) {
                    CommitId ref = (CommitId) refs.next();
                    allCached[0] &= lookup.lookup(ObjectIdConverter.asAnyObjectRef(ref)) != null;
                }
            });
            if (!allCached[0]) {
                this.graph.update(refsToCache, () -> Reachability.this.repository, ProcessingCallback.DUMMY);
            }
        }
    }

    /**
     * Creates and stores flags on first request, so later lookups share one mutable object per
     * commit.
     */
    @NotNull
    private static NodeFlags getFlags(CommitId ref, Map map) {
        NodeFlags flags = (NodeFlags)map.get(ref);
        if (flags == null) {
            flags = new NodeFlags();
            map.put(ref, flags);
        }

        if (flags == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return flags;
        }
    }
}
