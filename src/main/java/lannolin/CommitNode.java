/*
 * Graph node for one commit, keyed by its id, with parent and child links in both directions,
 * processing flags and a topological index. Equality and hashing use only the id.
 */
package lannolin;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class CommitNode {

  final AnyObjectRef commitId;
  CommitNode[] parents;
  int commitTime;

  boolean processed;
  boolean missing;

  // -1 while no topological index is assigned
  long topoIndex = -1;

  final List<CommitNode> pendingParents = new ArrayList<>();
  final List<CommitNode> children = new ArrayList<>(); // reverse of parents

  public CommitNode(AnyObjectRef commitId) {
    this.commitId = commitId;
  }

  @Override
  public String toString() {
    return commitId.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof CommitNode)) {
      return false;
    }
    // Only the ids are compared, so two nodes for the same commit are equal even if their parents,
    // flags or index differ.
    return Objects.equals(((CommitNode) o).commitId, commitId);
  }

  @Override
  public int hashCode() {
    return commitId.hashCode();
  }
}
