package lannolin;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class NodeCacheFacade {

  private final NodeCache cache;
  private final ShallowCommits commitOrder;

  public NodeCacheFacade(@NotNull NodeCache cache, @NotNull ShallowCommits commitOrder) {
    this.cache = cache;
    this.commitOrder = commitOrder;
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
    cache.walkHistory(refs, visitor, commitOrder);
  }
}
