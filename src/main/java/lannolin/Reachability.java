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
    private final Set included;
    private final Set excluded;
    private final Set required;
    private final RepositoryHandle filter;
    private final NodeCacheFacade graph;

    public static Reachability create(@NotNull LocalRepository repository) throws SmartGitException {
        if (repository == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            NodeCacheFacade session = LocalRepository.openSession(repository);
            return new Reachability(session, new RepositoryHandle(repository.getRepository()));
        }
    }

    Reachability(@NotNull NodeCacheFacade graph, @Nullable RepositoryHandle filter) {
        if (graph == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.included = new HashSet();
            this.excluded = new HashSet();
            this.required = new HashSet();
            this.graph = graph;
            this.filter = filter;
        }
    }

    public void markIncluded(@NotNull RefName node) {
        if (node == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (this.included.contains(node)) {
            return;
        } else {
            this.included.add(node);
        }
    }

    public void markExcluded(@NotNull RefName node) {
        if (node == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (this.excluded.contains(node)) {
            return;
        } else {
            this.excluded.add(node);
        }
    }

    public int collect(@Nullable final List grantedNotOwned, @Nullable final List readableOnly, @Nullable final List granted, @NotNull final Emptiable e) throws SmartGitException {
        if (e == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        } else {
            return this.collect(grantedNotOwned, readableOnly, granted, false, e);
        }
    }

    public int collect(@Nullable final List grantedNotOwned, @Nullable final List readableOnly, @Nullable final List granted, boolean firstParentOnly, @NotNull final Emptiable e) throws SmartGitException {
        if (e == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        } else {
            final Set pending = new HashSet(CollectionUtils.union(new Collection[]{this.excluded, this.included}));
            final List order = new ArrayList();
            final Map map = new HashMap();
            Set refsToVisit = CollectionUtils.union(this.excluded, this.required, this.included);
            this.traverse(refsToVisit, new NodeVisitor() {
                public boolean process(@NotNull RefRange node) {
                    if (e == null) {
                        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
                    } else {
                        AnyObjectRef ref = node.getRef();
                        NodeFlags flags = Reachability.getFlags(ref, map);
                        pending.remove(ref);
                        flags.granted |= Reachability.this.included.contains(ref);
                        flags.readable |= Reachability.this.excluded.contains(ref);
                        flags.owned |= Reachability.this.required.contains(ref);
                        order.add(ref);
                        Iterator parents = Arrays.asList(node.getOthers()).iterator();

                        while (parents.hasNext()) {
                            AnyObjectRef parent = (AnyObjectRef) parents.next();
                            NodeFlags parentFlags = Reachability.getFlags(parent, map);
                            parentFlags.granted |= flags.granted;
                            parentFlags.readable |= flags.readable;
                            parentFlags.owned |= flags.owned;
                            if (!parentFlags.readable || !parentFlags.granted) {
                                pending.add(parent);
                            }

                            if (firstParentOnly) {
                                break;
                            }
                        }

                        return pending.size() > 0 && !e.isEmpty();
                    }
                }
            }, e);
            Iterator it = order.iterator();

            while (it.hasNext()) {
                RefName ref = (RefName) it.next();
                NodeFlags flags = getFlags(ref, map);
                if (!flags.readable || !flags.granted) {
                    if (flags.granted) {
                        if (!flags.owned && grantedNotOwned != null) {
                            grantedNotOwned.add(ref);
                        }

                        if (granted != null) {
                            granted.add(ref);
                        }
                    } else if (flags.readable && readableOnly != null) {
                        readableOnly.add(ref);
                    }
                }
            }

            return order.size();
        }
    }

    private void traverse(Set refsToVisit, final NodeVisitor visitor, final Emptiable e) throws SmartGitException {
        this.refresh();
        this.graph.walk(
                refsToVisit,
                node -> visitor.process(node) && !e.isEmpty()
        );
        if (e.isEmpty()) {
            throw new CancelledException();
        }

    }

    private void refresh() throws SmartGitException {
        if (this.filter != null) {
            Set refsToCache = CollectionUtils.union(this.excluded, this.required, this.included);
            final boolean[] allCached = new boolean[]{true};
            this.graph.accessCache(lookup -> {
                Iterator refs = refsToCache.iterator();

                while (refs.hasNext()) {
                    RefName ref = (RefName) refs.next();
                    allCached[0] &= lookup.lookup(ObjectIdConverter.asAnyObjectRef(ref)) != null;
                }
            });
            if (!allCached[0]) {
                this.graph.update(refsToCache, () -> Reachability.this.filter, ProcessingCallback.DUMMY);
            }
        }
    }

    @NotNull
    private static NodeFlags getFlags(RefName ref, Map map) {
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
