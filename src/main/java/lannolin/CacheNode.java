/*
 * Holds a node's raw id bytes, its topological index and an optional array of parent indexes, with
 * value equality over all three.
 */
package lannolin;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

final class CacheNode {
    final byte[] rawId;
    final int topoIndex;
    final int[] parentIndexes;

    public CacheNode(byte[] rawId, int topoIndex, @Nullable int[] parentIndexes) {
        this.rawId = rawId;
        this.topoIndex = topoIndex;
        // parentIndexes may be null; Arrays.equals treats two null arrays as equal.
        this.parentIndexes = parentIndexes;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof CacheNode) {
            CacheNode other = (CacheNode)o;
            return Arrays.equals(this.rawId, other.rawId) && this.topoIndex == other.topoIndex && Arrays.equals(this.parentIndexes, other.parentIndexes);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses only rawId, which is consistent with equals because equal nodes have equal id
        // contents.
        return Arrays.hashCode(this.rawId);
    }
}
