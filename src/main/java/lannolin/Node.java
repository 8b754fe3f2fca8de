/*
 * A node of the commit graph: its id, its parents and its topological index. Index -1 marks a
 * missing commit, which must have no parents. create checks these rules through Assertions, and
 * the constructor checks that no parent appears twice.
 */
package lannolin;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class Node {
	private final AnyObjectRef commitId;
	private final AnyObjectRef[] parents;
	private final long topoIndex;

	static Node create(
			AnyObjectRef commitId,
			AnyObjectRef[] parents,
			long topoIndex,
			boolean missing) {
		// The index is zero or more, or exactly -1 for a missing node.
		Assertions.check(topoIndex >= 0L || topoIndex == -1L && missing);
		Assertions.check(!missing || parents.length == 0 && topoIndex == -1L);
		return new Node(commitId, parents, topoIndex);
	}

	static boolean sameNode(Node x, Node y) {
		// Compares ids, indexes and parent arrays by content; Node itself does not override
		// equals.
		return Objects.equals(x.commitId, y.commitId) && x.topoIndex == y.topoIndex && Arrays.equals(x.parents, y.parents);
	}

	private Node(
			AnyObjectRef commitId,
			AnyObjectRef[] parents,
			long topoIndex) {
		// Two parents are compared directly. Three or more go through a set, where a failed add
		// means a duplicate.
		if (parents.length >= 2) {
			if (parents.length >= 3) {
				Set<AnyObjectRef> uniq = new HashSet();
				for (AnyObjectRef parent : parents) {
					Assertions.check(uniq.add(parent));
				}
			} else {
				Assertions.check(!Objects.equals(parents[0], parents[1]));
			}
		}
		this.commitId = commitId;
		this.parents = parents;
		this.topoIndex = topoIndex;
	}

	public String toString() {
		return commitId.toString();
	}

	public AnyObjectRef getCommitId() {
		return commitId;
	}

	public AnyObjectRef[] getParents() {
		return parents;
	}

	public long getTopoIndex() {
		return topoIndex;
	}

	public boolean isMissing() {
		return topoIndex == -1L;
	}
}
