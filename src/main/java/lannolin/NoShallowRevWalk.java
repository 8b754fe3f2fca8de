/*
 * RevWalk over a given ObjectReader whose shallow-commit initialization hook does nothing for any
 * commit.
 */
package lannolin;

import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;

final class NoShallowRevWalk extends RevWalk {
  NoShallowRevWalk(ObjectReader obj) {
    super(obj);
  }

  public void initializeShallowCommits(RevCommit c) {
  }
}
