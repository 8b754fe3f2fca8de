/*
 * Maintains an on-disk index of commits, each stored as a node with its parent ids and a
 * topological index, under a cache directory inside the repository directory, and lets callers
 * read or walk it. updateCacheWith finds requested roots that are missing from the database and
 * adds every ref head and reflog id that is also missing. It then walks their ancestry with a JGit
 * RevWalk, stopping at commits already indexed, orders the new commits so parents come first, and
 * assigns increasing indices before writing. walkHistory visits stored nodes from the highest
 * index downward. Database access synchronizes on one lock object shared by all instances for the
 * same cache directory, and the opened database is kept in a field until the UUID file changes or
 * a conflict forces a reopen.
 */
package lannolin;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import lombok.SneakyThrows;
import org.eclipse.jgit.errors.IncorrectObjectTypeException;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.ReflogEntry;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A cache for fast and easy access to the commit history DAG structure.
 */
public class NodeCache {

  private static final Logger log = LoggerFactory.getLogger("git.nodecache");

  /**
   * One monitor per cache directory, shared by every NodeCache built for that directory so that
   * their updates and reads serialize against each other. The map is a plain HashMap, so lockFor
   * guards it with the class monitor.
   */
  private static final Map<File, Object> locks = new HashMap<>();

  private final File directory;
  private final Object lock;

  /**
   * Reused by openCache across calls while the UUID file is unchanged; setting it to null makes
   * the next openCache read the database from disk again.
   */
  private NodeDatabase cacheDatabase;
  /**
   * Bytes of the UUID file as they were when cacheDatabase was last opened; null before the first
   * open, which openCache treats as a match.
   */
  private byte[] storedUuid;

  public NodeCache(File directory) {
    this.directory = directory;
    lock = lockFor(getCacheDirectory());
  }


  /**
   * Runs the processor while holding the directory lock, so no update can change the database
   * during the run; an IOException is rethrown wrapped in SmartGitException.
   */
  public void accessDatabase(NodeProcessor processor) throws SmartGitException {
    synchronized (lock) {
      try {
        NodeDatabase database = openCache();
        processor.run(new ObjectRefLookup(database));
      } catch (IOException e) {
        throw new SmartGitException(e);
      }
    }
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    log.debug("Finalizing node cache " + DebugUtils.identityTag(this));
  }


  public File getDirectory() {
    return directory;
  }

  public File getCacheDirectory() {
    // The leading slash does not make this absolute: java.io.File appends the child to the parent,
    // giving <directory>/smartgit/logcache.
    return new File(directory, "/smartgit/logcache");
  }

  /**
   * Visits stored nodes reachable from roots, always taking the queued node with the highest
   * index; since a parent is always indexed below its children, children come out before their
   * parents. Unknown roots are warned about and skipped, while a parent absent from the database
   * ends the walk with an exception.
   */
  public void walkHistory(@NotNull final Collection roots, @NotNull final NodeVisitor visitor,
      @NotNull ShallowCommits shallowCommits) throws SmartGitException {
    synchronized (lock) {
      try {
        NodeDatabase database = openCache();

        // Holds ids already queued, so a commit reachable along several paths enters the queue
        // once.
        Set visited = new HashSet<>();
        // Orders by descending index, with ties broken by commit id text. A TreeSet treats a
        // comparison of 0 as a duplicate and would drop the node, hence the assertion that 0
        // occurs only for the same object.
        SortedSet<Node> queue = new TreeSet<>((o1, o2) -> {
          int cmp = -Long.compare(o1.getTopoIndex(), o2.getTopoIndex());
          if (cmp == 0) {
            cmp = o1.getCommitId().name().compareTo(o2.getCommitId().name());
          }
          Assertions.check(cmp != 0 || o1 == o2);
          return cmp;
        });

        for (CommitId root : (Collection<CommitId>) roots) {
          if (!visited.add(root)) {
            continue;
          }
          Node node = database.getNode(ObjectIdConverter.asAnyObjectRef(root));
          if (node != null) {
            queue.add(shallowCommits.truncateParents(node));
          } else {
            logWarning("Root commit '" + root + "' not found -- probably it's no commit object?");
          }
        }

        while (!queue.isEmpty()) {
          Node node = queue.first();
          queue.remove(node);

          // Returning false ends the walk at once, and anything still queued is never visited.
          if (!visitor.process(node)) {
            return;
          }

          for (AnyObjectRef id : node.getParents()) {
            if (visited.add(id)) {
              // getNode throws instead of returning null, so a parent missing from the database
              // surfaces as SmartGitException.
              queue.add(shallowCommits.truncateParents(getNode(id, database)));
            }
          }
        }
      } catch (IOException e) {
        throw new SmartGitException(e);
      }
    }
  }

  public void updateCache(@NotNull Collection roots, @NotNull RepositoryProvider provider,
      @NotNull ProcessingCallback callback) {
    // The rebuilt flag is a fresh object that nothing reads afterwards, so callers of this
    // overload cannot learn whether a rebuild happened.
    updateCacheWith(roots, provider, new BooleanFlag(), callback);
  }

  @SneakyThrows
  public void updateCacheWith(@NotNull final Collection roots,
      @NotNull final RepositoryProvider repositoryProvider, @NotNull BooleanFlag rebuilt,
      @NotNull ProcessingCallback callback) {
    if (log.isDebugEnabled()) {
      log.debug("Updating node cache at " + directory + " for " + roots.size() + " roots");
    }

    synchronized (lock) {
      final boolean logTrace = log.isTraceEnabled();

      final long startTime = System.currentTimeMillis();
      int tries = 0;
      try {
        while (true) {
          try {
            RepositoryHandle repository = repositoryProvider.getRepository();
            Assertions.check(repository.getDirectory().equals(directory));
            // May delete and rebuild the database first, in which case it sets rebuilt.
            NodeDatabase database = prepareCache(repository.getObjectReader(), rebuilt);

            // check if everything is already up to date
            Set modifiedRoots = new HashSet<>();
            for (CommitId id : (Collection<CommitId>) roots) {
              Node node = database.getNode(ObjectIdConverter.asAnyObjectRef(id));
              if (node == null) {
                modifiedRoots.add(id);
              }
            }
            // Fast path: only the requested roots are checked, so refs and reflogs are read only
            // when at least one root is unknown.
            if (modifiedRoots.isEmpty()) {
              long ms = System.currentTimeMillis();
              log.debug("  ... everything up-to-date (took " + (ms - startTime) + "ms)");
              return;
            }
            if (!log.isDebugEnabled()) {
              logInfo("Actually updating node cache at " + directory + " for " + roots.size() + " roots");
            }
            if (logTrace) {
              for (CommitId id : (Set<CommitId>) modifiedRoots) {
                log.trace("new root: " + id);
              }
            }

            // Runs only when real work is needed, and removes the files that isCacheFile matches
            // from the cache directory.
            cleanupStaleFiles();

            // check if any root history does not exist in the database
            for (CommitId id : (Set<CommitId>) collectRootIds(repository)) { // note: allocates O(n) memory
              Node node = database.getNode(ObjectIdConverter.asAnyObjectRef(id));
              if (node == null) {
                modifiedRoots.add(id);
                if (logTrace) {
                  log.trace("additional new root: " + id);
                }
              }
            }

            // walkSize counts commits parsed by the current RevWalk. The walk is recreated after
            // more than 1000 of them so that the objects it retained are released.
            RevWalk walk = newRevWalk(repository);
            int walkSize = 0; // commits parsed by walk

            Set shallowCommits = new HashSet<>();
            ObjectReader objectReader = repository.getObjectReader();
            for (ObjectId shallowCommit : objectReader.getShallowCommits()) {
              RevCommit[] parents = walk.parseCommit(shallowCommit).getParents();
              for (RevCommit parent : parents) {
                try {
                  objectReader.open(parent);
                } catch (MissingObjectException e) {
                  shallowCommits.add(parent);
                  if (logTrace) {
                    log.trace("expected missing: " + ObjectIdConverter.toAnyObjectRef(parent));
                  }
                }
              }
            }

            // queue new roots
            List<CommitNode> queue = new ArrayList<>();
            // Gives one CommitNode per commit id for the whole update, so a parent shared by
            // several children is the same object and is processed once.
            Map nodes = new HashMap<>();
            for (CommitId id : (Set<CommitId>) modifiedRoots) {
              CommitNode node = getCommitNode(ObjectIdConverter.asAnyObjectRef(id), nodes);
              // A root that is not a commit, or whose object is absent, is logged and left out of
              // the queue.
              try {
                walk.parseCommit(node.commitId);
              } catch (IncorrectObjectTypeException e) {
                log.debug(e.getMessage());
                continue;
              } catch (MissingObjectException e) {
                logWarning(e.getMessage());
                continue;
              }
              if (logTrace) {
                log.trace("add to queue: " + node);
              }
              queue.add(node);
            }

            // walk DAG
            while (!queue.isEmpty()) {
              CommitNode node = queue.remove(0);
              if (logTrace) {
                log.trace("dequeue commit: " + node);
              }
              // A node can be queued by several children, and this flag ensures that it is parsed
              // only once.
              if (node.processed) {
                if (logTrace) {
                  log.trace(" ... already processed");
                }
                continue;
              }
              node.processed = true;

              Assertions.check(node.commitTime == 0);
              Assertions.check(node.parents == null);

              Node nodeObject = database.getNode(node.commitId);
              RevCommit commit;
              try {
                commit = walk.parseCommit(node.commitId);
              } catch (MissingObjectException e) {
                node.missing = true;
                if (logTrace) {
                  log.trace("  ... set missing");
                  log.trace(e.getMessage(), e);
                }
                if (nodeObject != null) {
                  log.warn("Commit '" + node.commitId + "' is missing in repository, but node still exists.");
                  node.topoIndex = nodeObject.getTopoIndex();
                }
                continue;
              }

              RevCommit[] parents = commit.getParents();

              node.parents = new CommitNode[parents.length];
              for (int i = 0; i < node.parents.length; i++) {
                RevCommit parent = parents[i];
                node.parents[i] = getCommitNode(ObjectIdConverter.toAnyObjectRef(parent), nodes);
              }

              node.commitTime = commit.getCommitTime();

              if (++walkSize > 1000) {
                if (logTrace) {
                  log.trace("recreating RevWalk");
                }
                walk.close();
                walk = newRevWalk(repository);
                walkSize = 0;
              }

              // An already indexed commit is a boundary: its ancestors are in the database, so its
              // parents are not queued and it only contributes its index.
              if (nodeObject != null) {
                node.topoIndex = nodeObject.getTopoIndex();
                if (logTrace) {
                  log.trace("  ... node already exists (" + nodeObject.getTopoIndex() + ")");
                }
                continue;
              }

              // pendingParents lists the parents not yet emitted by the sort, and children gives
              // the reverse link that the sort uses to release a child.
              for (CommitNode parent : node.parents) {
                node.pendingParents.add(parent);
                parent.children.add(node);
                queue.add(parent);
                if (logTrace) {
                  log.trace("  ... enqueue commit parent " + parent.commitId);
                }
              }

              // Git commit times are in seconds; the long multiplication gives milliseconds
              // without int overflow.
              callback.processing(node.commitId, node.commitTime * 1000L);
            }

            // queue DAG roots
            SortedSet<CommitNode> queue2 = new TreeSet<>((o1, o2) -> {
              // Oldest commit first, with ties broken by id text, and the same duplicate rule as
              // in walkHistory.
              int cmp = Comparison.compareInts(o1.commitTime, o2.commitTime);
              if (cmp == 0) {
                cmp = o1.commitId.name().compareTo(o2.commitId.name());
              }
              Assertions.check(cmp != 0 || o1 == o2);
              return cmp;
            });
            for (CommitNode node : (Collection<CommitNode>) nodes.values()) {
              // The seeds are processed nodes with no parents, including absent commits, and nodes
              // already indexed. Parents created for boundary commits were never processed, so the
              // processed check keeps them out.
              if ((node.parents == null || node.parents.length == 0) || node.topoIndex >= 0) {
                if (node.processed) {
                  if (logTrace) {
                    log.trace("root: " + node.commitId);
                  }
                  queue2.add(node);
                }
              }
            }

            // walk DAG in topological order (by sorting)
            List<CommitNode> sorted = new ArrayList<>();
            // Kahn-style topological sort: emitting a node removes it from each child's
            // pendingParents, and a child enters the queue once none remain. As a result, every
            // node lands in sorted after all of its processed parents.
            while (!queue2.isEmpty()) {
              CommitNode node = queue2.first();
              queue2.remove(node);
              if (logTrace) {
                log.trace("dequeue root/enqueue sorted: " + node.commitId);
              }
              sorted.add(node);

              // Iterates over a copy because the loop removes entries from node.children.
              for (CommitNode child : new ArrayList<>(node.children)) {
                node.children.remove(child);
                child.pendingParents.remove(node);
                Assertions.check(child.processed);
                if (child.pendingParents.isEmpty()) {
                  queue2.add(child);
                  if (logTrace) {
                    log.trace("  ... enqueue root child: " + child.commitId);
                  }
                }
              }
            }

            // allocate topological indices
            long topoIndex = database.getMaxTopoIndex() + 1;
            int count = 0;
            for (CommitNode node : sorted) {
              if (logTrace) {
                log.trace("process sorted: " + node.commitId);
              }
              // Already indexed nodes, including absent commits that adopted a stored index, are
              // not added again.
              if (node.topoIndex >= 0) {
                Assertions.check(database.getNode(node.commitId) != null);
                if (logTrace) {
                  log.trace("  ... topoIndex >= 0");
                }
                continue;
              }

              int parentCount = node.parents != null ? node.parents.length : 0;
              AnyObjectRef[] parentIds = new AnyObjectRef[parentCount];
              for (int i = 0; i < parentCount; i++) {
                CommitNode parent = node.parents[i];
                Assertions.check(parent.topoIndex >= 0); // all parents must be in `sorted`
                Assertions.check(topoIndex > parent.topoIndex);
                parentIds[i] = parent.commitId;
              }

              // An absent commit is stored with index -1 and flagged missing, while its in-memory
              // index still consumes a number so that the parent checks of its children hold.
              node.topoIndex = topoIndex++;
              database.addNode(Node.create(
                  node.commitId, parentIds, node.missing ? -1 : node.topoIndex, node.missing));
              count++;
            }

            // Written even when count is 0, for example when only absent commits were found.
            database.write();

            if (count > 0) {
              long ms = System.currentTimeMillis();
              logInfo("Node cache updated with " + sorted.size() + " commits for " + modifiedRoots.size() + " roots" +
                  " at " + directory + " (took " + (ms - startTime) + "ms)");
            }
            break;
          } catch (CacheConflictException e) {
            if (tries > 10) {
              throw e;
            }
            logError(e.getMessage(), e);
            // Forces the retry to reopen the database from disk.
            cacheDatabase = null;
            tries++;
          }
        }
      } catch (IOException e) {
        throw new SmartGitException(e);
      }
    }
  }

  /**
   * Must run under the lock; it does nothing if the directory does not exist or listing it returns
   * null.
   */
  private void cleanupStaleFiles() throws SmartGitException {
    Assertions.check(Thread.holdsLock(lock));
    File cacheDirectory = getCacheDirectory();
    if (!cacheDirectory.isDirectory()) {
      return;
    }
    try {
      final File[] files = cacheDirectory.listFiles();
      if (files == null) {
        return;
      }
      for (File file : files) {
        if (isCacheFile(file)) {
          FileUtils.deleteWithRetry(file);
        }
      }
    } catch (IOException e) {
      throw new SmartGitException(e);
    }
  }

  /**
   * If any commit recorded as shallow now exists in the object store, meaning the history was
   * deepened, the database is deleted, reopened empty and rebuilt is set.
   */
  private NodeDatabase prepareCache(
      @NotNull final ObjectReader objectReader, @NotNull BooleanFlag rebuilt) throws IOException {
    NodeDatabase database = openCache();

    boolean hasShallows = false;
    for (Node node : (Set<Node>) database.getShallowNodes()) {
      hasShallows |= objectReader.has(node.getCommitId());
    }
    if (hasShallows) {
      logWarning("Shallow commits have been reduced, rebuilding entire database");
      database.deleteFile();
      cacheDatabase = null;
      rebuilt.setEnabled(true);
      database = openCache();
    }
    return database;
  }

  /**
   * Must run under the lock. It creates the directory and a 16-byte random UUID file, written as
   * two longs, when they are absent. It also deletes the cache and cache.meta files only if both
   * exist, then returns the cached database unless the UUID file has changed.
   */
  private NodeDatabase openCache() throws IOException {
    Assertions.check(Thread.holdsLock(lock));
    final File cacheDirectory = getCacheDirectory();
    if (!cacheDirectory.isDirectory()) {
      FileUtils.ensureDirectory(cacheDirectory);
    }

    final File uuidFile = new File(cacheDirectory, "nodes.uuid");
    if (!uuidFile.isFile()) {
      UUID uuid = UUID.randomUUID();
      try (DataOutputStream out = new DataOutputStream(new FileOutputStream(uuidFile))) {
        out.writeLong(uuid.getMostSignificantBits());
        out.writeLong(uuid.getLeastSignificantBits());
      }
    }

    // cleanup old cache
    File cacheFile = new File(cacheDirectory, "cache");
    File cacheMetaFile = new File(cacheDirectory, "cache.meta");
    if (cacheFile.isFile() && cacheMetaFile.isFile()) {
      logInfo("Cleaning up old cache file");
      FileUtils.deleteFile(cacheFile);
      FileUtils.deleteFile(cacheMetaFile);
    }

    byte[] uuidBytes = FileUtils.readFileBytes(uuidFile);
    // A different UUID means the file was replaced since the last open, so the database is read
    // again instead of being reused.
    boolean sameUuid = storedUuid == null || Arrays.equals(uuidBytes, storedUuid);
    if (!sameUuid) {
      logWarning("UUID changed, rebuilding cache");
    } else if (cacheDatabase != null) {
      return cacheDatabase;
    }

    cacheDatabase = new NodeDatabase(cacheDirectory);
    storedUuid = uuidBytes;
    try {
      cacheDatabase.read();
    } catch (IOException e) {
      logError(e.getMessage(), e);
      if (DebugUtils.UPDATE_CHECK_SELF) {
        throw new ConfigException();
      }
      cacheDatabase.deleteFile();
      cacheDatabase = new NodeDatabase(cacheDirectory); // retry with empty database
    }
    return cacheDatabase;
  }

  @NotNull
  private Set collectRootIds(@NotNull RepositoryHandle repo) {
    Set ids = new HashSet<>();
    Map refs = repo.getAllRefs();
    for (String ref : (Set<String>) refs.keySet()) {
      AnyObjectRef head = ObjectIdConverter.tryAnyObjectRef(((Ref) refs.get(ref)).getObjectId());
      if (head != null) {
        ids.add(head);
      } else {
        logWarning("Invalid objectId for ref '" + ref + "'.");
        continue;
      }
      List<ReflogEntry> reflog = RepositoryHandle.getReflogEntries(ref, repo);
      for (ReflogEntry entry : reflog) {
        ObjectId oldId = entry.getOldId();
        // The all-zero id marks a ref's creation or deletion in a reflog, not a commit.
        if (oldId != null && !ObjectId.zeroId().equals(oldId)) {
          ids.add(ObjectIdConverter.toAnyObjectRef(oldId));
        }
        ObjectId newId = entry.getNewId();
        if (newId != null && !ObjectId.zeroId().equals(newId)) {
          ids.add(ObjectIdConverter.toAnyObjectRef(newId));
        }
      }
    }
    return ids;
  }

  private void logInfo(@NotNull String message) {
    log.info("Node cache for " + directory + ": " + message);
  }

  private void logWarning(@NotNull String message) {
    log.warn("Node cache for " + directory + ": " + message);
  }

  private void logError(@Nullable String message, @NotNull Throwable t) {
    log.warn("Node cache for " + directory + ": " + message, t);
  }


  private static RevWalk newRevWalk(RepositoryHandle repo) {
    return new NoShallowRevWalk(repo.getObjectReader());
  }

  private static Object lockFor(File forDirectory) {
    synchronized (NodeCache.class) {
      // Equal File keys always get the same monitor object, which stays in the map from then on.
      return locks.computeIfAbsent(forDirectory, key -> new Object());
    }
  }

  /**
   * Matches numeric-named .sst and .log files, MANIFEST-*, CURRENT, LOCK, LOG and LOG.old. For
   * example, 000123.log strips its four-character suffix to 000123, which parses, giving true,
   * while notes.log fails parsing and gives false.
   */
  private static boolean isCacheFile(File file) {
    final String name = file.getName();
    if (name.endsWith(".sst") || name.endsWith(".log")) {
      try {
        Integer.parseInt(name.substring(0, name.length() - 4));
        return true;
      } catch (NumberFormatException e) {
        return false;
      }
    }
    if (name.startsWith("MANIFEST-")) {
      return true;
    }
    if ("CURRENT".equals(name)
        || "LOG".equals(name) && false
        || "LOCK".equals(name)
        || "LOG".equals(name)
        || "LOG.old".equals(name)) {
      return true;
    }
    return false;
  }

  @NotNull
  private static Node getNode(AnyObjectRef commitId, NodeDatabase nodes) throws IOException {
    Node node = nodes.getNode(commitId);
    if (node != null) {
      return node;
    }
    throw new IOException("Node " + commitId + " not found.");
  }

  /**
   * Get-or-create on the update's node map, keyed by commit id.
   */
  private static CommitNode getCommitNode(AnyObjectRef objectId, Map nodes) {
    CommitNode node = (CommitNode) nodes.get(objectId);
    if (node == null) {
      node = new CommitNode(objectId);
      nodes.put(objectId, node);
    }
    return node;
  }

}
