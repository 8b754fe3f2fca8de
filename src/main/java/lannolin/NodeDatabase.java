/*
 * Keeps an in-memory map of commit graph nodes, keyed by commit id, and stores it in a binary file
 * named nodes inside the given directory. read() loads and validates that file. addNode() grows
 * the map one node at a time, with parents required first. write() saves the map back only when
 * something was added since the last load or save. The file's length and modification time are
 * recorded after each read and write, so a later write can detect that the file was changed in
 * between. Nodes flagged missing are also kept in a separate set, exposed read-only.
 */
package lannolin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;

class NodeDatabase {


    /**
     * Header bytes that every cache file must start with, followed by a single version byte that
     * must be 1.
     */
    private static final byte[] magic = "smartgit-node-cache".getBytes(StandardCharsets.UTF_8);
    /**
     * Checks that entries are strictly ascending in both read and write, and binary-searches
     * parent positions while writing.
     */
    private static final ObjectIdComparator idOrder = new ObjectIdComparator();
    private static final Logger log = LoggerFactory.getLogger("git.nodecache");

    private final File       file;
    /**
     * Maps commit id to Node. Entries are written in this map's iteration order, which write()
     * asserts is strictly ascending under idOrder.
     */
    private final TreeMap    nodes        = new TreeMap();
    /**
     * Holds the nodes flagged missing, kept up to date by trackShallow on each insert.
     */
    private final Set        shallowNodes = new HashSet();
    /**
     * Largest topological index seen so far from either addNode or read.
     */
    private       int        maxTopoIndex;
    /**
     * Set when addNode inserts a new node; write() does nothing while it is false.
     */
    private       boolean    dirty;
    /**
     * Modification time and length of the file as last read or written. Both stay 0 until then,
     * which matches what File reports for an absent file, so a first write into a fresh directory
     * passes the conflict check.
     */
    private       long       lastModified;
    private       long       fileLength;


    public NodeDatabase(File parentDir) {
        this.file = new File(parentDir, "nodes");
    }

    public long getMaxTopoIndex() {
        return this.maxTopoIndex;
    }

    public Node getNode(AnyObjectRef objectId) {
        return (Node)this.nodes.get(objectId);
    }

    public Set getShallowNodes() {
        // The view is read-only but backed by the live set, so later inserts show up in it.
        return Collections.unmodifiableSet(this.shallowNodes);
    }

    /**
     * Returns false when an equal node is already stored, throws when a different node has the
     * same id, and otherwise inserts and returns true. Every parent must already be present, so
     * callers add nodes parents first.
     */
    public boolean addNode(Node node) {
        long topoIndex = node.getTopoIndex();
        // The index is later narrowed to int for the field and the file, so it must fit.
        Assertions.check(topoIndex < Integer.MAX_VALUE);
        AnyObjectRef nodeId = node.getCommitId();
        Node prev = (Node)this.nodes.get(nodeId);
        if (prev != null) {
            if (Node.sameNode(node, prev)) {
                return false;
            } else {
                // The message lists the id, then the new and the existing parent lists with their
                // topological indexes, showing how the two differ.
                throw new ConfigException(node.getCommitId() + "\n" + Arrays.toString(node.getParents()) + " " + node.getTopoIndex() + "\n" + Arrays.toString(prev.getParents()) + " " + prev.getTopoIndex());
            }
        } else {
            this.dirty = true;
            AnyObjectRef[] parents = node.getParents();
            for(int k = 0; k < parents.length; ++k) {
                AnyObjectRef parent = parents[k];
                Assertions.check(this.nodes.get(parent) != null);
            }

            // The cast loses nothing because of the check above.
            this.maxTopoIndex = Math.max((int)topoIndex, this.maxTopoIndex);
            this.nodes.put(nodeId, node);
            this.trackShallow(node);
            return true;
        }
    }

    /**
     * Loads entries from the file into the map; an absent file leaves the map and the file stamp
     * untouched. Layout: magic header, version byte, entry count, then per entry the raw id bytes,
     * an int topological index, a byte parent count and one int per parent giving that parent's
     * position among the entries.
     */
    public void read() throws IOException {
        try {
            if (this.file.isFile()) {
                long start = System.currentTimeMillis();
                DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(this.file)));
                Throwable primary = null;

                try {
                    byte[] buf = new byte[magic.length];
                    in.readFully(buf);
                    if (!Arrays.equals(buf, magic)) {
                        throw new IOException("Invalid cache file '" + this.file + "'");
                    }

                    int version = in.readByte();
                    if (version != 1) {
                        throw new IOException("Invalid cache file version for '" + this.file + "'");
                    }

                    // Entries are first parsed into a plain array because parent references are
                    // positions in the file, and a parent may come after its child, since entries
                    // are ordered by id rather than by topology.
                    int count = in.readInt();
                    CacheNode[] cacheNodes = new CacheNode[count];

                    int i;
                    int topoIndex;
                    for(i = 0; i < count; ++i) {
                        buf = new byte[Constants.OBJECT_ID_LENGTH];
                        in.readFully(buf);
                        topoIndex = in.readInt();
                        // -1 marks a missing node; anything lower is rejected as corrupt.
                        if (topoIndex < -1) {
                            throw new IOException("Invalid topoIndex " + topoIndex + " for " + AnyObjectRef.fromRaw(buf, 0));
                        }

                        // Read as a signed byte, so only counts 0 to 127 pass the check below.
                        int parentCount = in.readByte();
                        if (parentCount < 0) {
                            throw new IOException("Invalid parent count '" + parentCount + "' for " + AnyObjectRef.fromRaw(buf, 0));
                        }

                        // A missing node must have no parents.
                        if (topoIndex == -1 && parentCount > 0) {
                            throw new IOException("Invalid parent count '" + parentCount + "' for missing node " + AnyObjectRef.fromRaw(buf, 0));
                        }

                        int[] parentIndexes = new int[parentCount];

                        for(int k = 0; k < parentCount; ++k) {
                            parentIndexes[k] = in.readInt();
                        }

                        cacheNodes[i] = new CacheNode(buf, topoIndex, parentIndexes);
                    }

                    for(i = 0; i < cacheNodes.length; ++i) {
                        CacheNode node = cacheNodes[i];
                        AnyObjectRef objectId = resolveId(node.rawId);
                        // Each id must sort strictly after the map's current last key, which
                        // rejects duplicates and out-of-order entries. It also means reading into
                        // a non-empty map fails unless every id in the file sorts after what is
                        // already held.
                        if (!this.nodes.isEmpty() && idOrder.compareIds((AnyObjectRef)this.nodes.lastKey(), objectId) >= 0) {
                            throw new IOException("Invalid sort order at '" + objectId + "'");
                        }

                        topoIndex = node.topoIndex;
                        int[] parentIndexes = (int[])Assertions.requireNonNull(node.parentIndexes);
                        AnyObjectRef[] parentIds = new AnyObjectRef[parentIndexes.length];

                        for(int k = 0; k < parentIndexes.length; ++k) {
                            int index = parentIndexes[k];
                            CacheNode parent = cacheNodes[index];
                            parentIds[k] = resolveId(parent.rawId);
                            // A child's index must exceed each parent's. For example, a child at 5
                            // with a parent at 5 or 7 is rejected, while a missing parent at -1 is
                            // accepted.
                            if (topoIndex <= parent.topoIndex) {
                                throw new IOException("Inconsistent topological sorting at '" + objectId + "'");
                            }
                        }

                        // The last argument is true exactly for entries stored with index -1.
                        Node range = Node.create(objectId, parentIds, topoIndex, topoIndex == -1);
                        this.nodes.put(objectId, range);
                        this.trackShallow(range);
                        this.maxTopoIndex = Math.max(topoIndex, this.maxTopoIndex);
                    }
                } catch (Throwable t) {
                    primary = t;
                    throw t;
                } finally {
                    if (in != null) {
                        // After an earlier error, a failure while closing is attached to that
                        // error as suppressed instead of replacing it.
                        if (primary != null) {
                            try {
                                in.close();
                            } catch (Throwable closeError) {
                                primary.addSuppressed(closeError);
                            }
                        } else {
                            in.close();
                        }
                    }

                }

                // The stamp is taken only after a successful load, so write() compares against the
                // file just read.
                this.updateFileStamp();
                long end = System.currentTimeMillis();
                log.info("Reading node cache '" + this.file + "' with " + this.nodes.size() + " entries took " + (end - start) + "ms");
            }
        } catch (Throwable e) {
            // Rethrows the same throwable unwrapped, checked or not.
            throw sneakyThrow(e);
        }
    }

    /**
     * Turns raw id bytes into an AnyObjectRef. When the converter returns null, an IOException
     * escapes undeclared through sneakyThrow.
     */
    private static @NotNull AnyObjectRef resolveId(byte[] nodeId) {
        try {
            ObjectId objectId = AnyObjectRef.fromRaw(nodeId, 0);
            AnyObjectRef ref = ObjectIdConverter.tryAnyObjectRef(objectId);
            if (ref == null) {
                throw new IOException("Invalid object ID '" + objectId + "'");
            } else {
                return ref;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Saves the map only when dirty. It first refuses with CacheConflictException if the file's
     * length or modification time differ from those recorded at the last read or write; for
     * example, a file stamped at 1000 bytes that now measures 1200 is left untouched.
     */
    public void write() {
        try {
            if (this.dirty) {
                long oldSize = this.file.length();
                long oldLastModified = this.file.lastModified();
                if (oldSize != this.fileLength || oldLastModified != this.lastModified) {
                    throw new CacheConflictException("Concurrent modification to '" + this.file + "' detected.");
                } else {
                    long start = System.currentTimeMillis();
                    Node[] values = new Node[this.nodes.size()];
                    AnyObjectRef[] keys = new AnyObjectRef[this.nodes.size()];
                    int index = 0;
                    AnyObjectRef lastKey = null;
                    // Copies entries into parallel arrays in iteration order. The keys array then
                    // serves as a sorted lookup table that turns each parent id into its position,
                    // the same position read() uses to find it.
                    Iterator it = this.nodes.entrySet().iterator();

                    Map.Entry entry;
                    while(it.hasNext()) {
                        entry = (Map.Entry)it.next();
                        AnyObjectRef key = (AnyObjectRef)entry.getKey();
                        Node value = (Node)entry.getValue();
                        Assertions.check(lastKey == null || idOrder.compareIds(lastKey, key) < 0);
                        values[index] = value;
                        keys[index] = key;
                        lastKey = key;
                        ++index;
                    }

                    File dir = this.file.getParentFile();
                    FileUtils.ensureDirectory(dir);
                    // Content goes to a temporary file in the same directory first, so the cache
                    // file is replaced only after everything has been written.
                    File tmpFile = File.createTempFile(this.file.getName(), "", dir);

                    try {
                        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmpFile)));
                        Throwable primary = null;

                        try {
                            out.write(magic);
                            out.writeByte(1);
                            out.writeInt(values.length);
                            byte[] buf = new byte[Constants.OBJECT_ID_LENGTH];

                            for(int k = 0; k < values.length; ++k) {
                                Node node = values[k];
                                long topoIndex = node.getTopoIndex();
                                Assertions.check(topoIndex < Integer.MAX_VALUE);
                                // A node must be flagged missing exactly when it is in
                                // shallowNodes.
                                Assertions.check(node.isMissing() == (this.shallowNodes.size() > 0 && this.shallowNodes.contains(node)));
                                node.getCommitId().copyRawTo(buf, 0);
                                out.write(buf);
                                out.writeInt((int)topoIndex);
                                AnyObjectRef[] parents = node.getParents();
                                out.writeByte(parents.length);

                                for(int p = 0; p < parents.length; ++p) {
                                    AnyObjectRef parent = parents[p];
                                    // Example: with keys A, B, C in that order, a node whose
                                    // parent is A gets index 0. A negative result would mean the
                                    // parent is not in the map.
                                    int parentIndex = Arrays.binarySearch(keys, parent, idOrder);
                                    Assertions.check(parentIndex >= 0);
                                    out.writeInt(parentIndex);
                                }
                            }
                        } catch (Throwable t) {
                            primary = t;
                            throw t;
                        } finally {
                            if (out != null) {
                                if (primary != null) {
                                    try {
                                        out.close();
                                    } catch (Throwable closeError) {
                                        primary.addSuppressed(closeError);
                                    }
                                } else {
                                    out.close();
                                }
                            }

                        }

                        // The old file is deleted before the rename puts the new one in its place.
                        FileUtils.deleteFile(this.file);
                        FileUtils.renameFile(tmpFile, this.file);
                    } finally {
                        // Removes the temporary file when writing or renaming failed before it was
                        // moved.
                        tmpFile.delete();
                    }

                    // Cleared and restamped only after the replacement succeeded, so a failed
                    // write stays dirty and keeps the old stamp.
                    this.dirty = false;
                    this.updateFileStamp();
                    long end = System.currentTimeMillis();
                    log.info("Writing node cache '" + this.file + "' with " + values.length + " entries took " + (end - start) + "ms");
                }
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public void deleteFile() {
        FileUtils.deleteFile(this.file);
    }

    /**
     * Adds missing nodes to the set and removes all others; the size check skips the lookup while
     * the set is empty.
     */
    private void trackShallow(Node node) {
        if (node.isMissing()) {
            this.shallowNodes.add(node);
        } else if (this.shallowNodes.size() > 0) {
            this.shallowNodes.remove(node);
        }

    }

    /**
     * Records length and modification time; File reports 0 for both when the file does not exist.
     */
    private void updateFileStamp() {
        this.lastModified = this.file.lastModified();
        this.fileLength = this.file.length();
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
