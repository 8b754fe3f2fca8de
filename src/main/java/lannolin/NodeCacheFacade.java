/*
 * Delegates to one NodeCache and keeps the ShallowCommits instance that walkHistory needs, so
 * callers of walk do not supply it; update and accessCache forward their arguments unchanged.
 */
package lannolin;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class NodeCacheFacade {

  private final NodeCache cache;
  private final ShallowCommits shallowCommits;

  public NodeCacheFacade(@NotNull NodeCache cache, @NotNull ShallowCommits shallowCommits) {
    this.cache = cache;
    this.shallowCommits = shallowCommits;
  }

  public void update(@NotNull Collection refs, @NotNull RepositoryProvider provider,
      @NotNull ProcessingCallback callback) {
    cache.updateCache(refs, provider, callback);
  }

  public void accessCache(@NotNull NodeProcessor processor) throws SmartGitException {
    cache.accessDatabase(processor);
  }

  public void walk(@NotNull Collection refs, @NotNull NodeVisitor visitor)
      throws SmartGitException {
    cache.walkHistory(refs, visitor, shallowCommits);
  }
}
