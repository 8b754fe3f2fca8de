/*
 * Gathers ReviewEntry objects from the tree of the local reviews-ref commit and from remote heads
 * already merged into it, walking all those trees side by side. findLocalReviews resolves the
 * local head, picks merged remote heads through findRemoteReviewRefs and hands both to
 * collectReviews. collectReviews decodes each blob path into an anchor (commit, ref, note or
 * global prefix), a category and a two-part ID, and applies the optional filter sets. It then
 * reads the message blob and records which trees lack or alone hold it. Entries whose message ID
 * is listed as replaced by an entry with the same getId are dropped before the result is
 * flattened.
 */
package lannolin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectStream;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReviewCollector {

  private static final Logger log = LoggerFactory.getLogger("smartgit.review");

  /**
   * Read once at class load from a system property; false unless the property is set.
   */
  private static final boolean forcePushToRemote =
    SystemProperties.getBoolean("debug.core.review.forcePushToRemote", false);

  private static final RepoPath readmeRef = RepoPath.of("README");
  private static final RepoPath uuidRef = RepoPath.of("UUID");
  private static final RepoPath commitRef = RepoPath.of("commit");
  private static final RepoPath globalRef = RepoPath.of("global");
  private static final RepoPath noteRef = RepoPath.of("note");
  private static final RepoPath refRef = RepoPath.of("ref");
  /**
   * Category segment that follows a non-global anchor: f paths carry a file path before the ID
   * segments, h paths do not, and any other category is logged and skipped.
   */
  private static final RepoPath fRef = RepoPath.of("f");
  private static final RepoPath hRef = RepoPath.of("h");
  private static final RepoPath optionsRef = RepoPath.of("options");
  private static final RepoPath pruneCommitRefsRef = RepoPath.resolve(optionsRef, "prune-commit-refs");
  /**
   * Ref whose head commit is the local database; resolveReviewsHead fails if it does not resolve.
   */
  public static final FullRefName reviewsRef = FullRefName.of("refs/meta/smartgit/reviews");

  /**
   * Source of the JGit repository and of the repository check used to load remote configuration.
   */
  private final Reviewable provider;
  
  public ReviewCollector(@NotNull Reviewable provider){
    this.provider = provider;
  }

  /**
   * Resolves the local head, keeps each remote head (only remoteName's if given) that is merged
   * into it, and collects entries with the local head as base. A missing reviews ref or any
   * IOException surfaces as SmartGitException.
   */
  @NotNull
public Collection findLocalReviews(@Nullable Set commits, @Nullable Set refs, @Nullable Set notes, @Nullable Set globalPrefixes, @Nullable SimpleName remoteName) throws SmartGitException
  {
    final LocalRepository localReviewRepo = provider.getRepository();
    final Repository localRepo = localReviewRepo.getRepository();

    final ObjectId reviewHead;

    try (final RevWalk rw = new RevWalk(localRepo)) {
      reviewHead = resolveReviewsHead(localRepo);

      // Collect the remote review heads that are already merged into the local review database head.
      final Map<SimpleName, FullRefName> remoteReviewRefs = findRemoteReviewRefs();
      final List forwardRemotes = new ArrayList<>();

      for (final SimpleName remote : remoteReviewRefs.keySet()) {
        // If a remote name is given only query reviews of this remote
        if( remoteName != null && !Objects.equals(remote,remoteName)){
          continue;
        }
        final FullRefName ref = remoteReviewRefs.get(remote);
        final RevCommit remoteCommit = rw.parseCommit(ObjectIdConverter.toObjectId(localReviewRepo.resolveRequired(ref)));
        final RevCommit localCommit = rw.parseCommit(reviewHead);
        // True when the remote head is the local head or one of its ancestors; only such remotes
        // are walked alongside the local tree.
        if( rw.isMergedInto(remoteCommit, localCommit) ){
          // collectReviews casts each element to HasKey and reads its head through getCommitId.
          forwardRemotes.add(new ScopedRef(remote,localReviewRepo.resolveRequired(ref)));
        } else {
          log.warn(remote+" is not merge into the local review database head, ignoring for local commit detection.");
        }
      }

      // Parse reviews for local commits
      return collectReviews(new PackageKeyHolder(ObjectIdConverter.toObjectRef(reviewHead)), forwardRemotes, commits, refs, notes, globalPrefixes);

    } catch (IOException e) {
      throw new SmartGitException(e);
    }
  }

  /**
   * A null filter set disables that criterion. Any IOException, including an invalid ID in a
   * single path, is wrapped in SmartGitException and ends the whole call instead of skipping that
   * entry.
   */
  @NotNull
  public Collection collectReviews(@NotNull HasKey baseCommit, @NotNull List forwardRemotes, @Nullable Set commits, @Nullable Set refs, @Nullable Set notes, @Nullable Set globalPrefixes) throws SmartGitException
  {
    // List-backed and keyed by message ID, so one ID can hold several entries, one per path whose
    // file name is that ID.
    final MultiMap localReviews = MultiMap.newListMultiMap();
    // Replaced message ID to replacing entry; when two messages replace the same ID, the one
    // walked last wins.
    final Map<String, ReviewEntry> replacingMap = new HashMap<>();

    final Repository localRepo = provider.getRepository().getRepository();

    try (final RevWalk rw = new RevWalk(localRepo);
         final TreeWalk treeWalk = new TreeWalk(localRepo)) {
      final RevCommit localCommit = rw.parseCommit(ObjectIdConverter.toObjectId(baseCommit.getCommitId()));

      // Iterate over the tree of the base commit (local commit) and all commits in forwardRemotes concurrently.
      final int localIndex = treeWalk.addTree(localCommit.getTree());

      // Map tree index to remote commits and add trees to the treeWalk
      final Map treeToCommit = new HashMap<>();
      for (final HasKey forwardRemote : (List<HasKey>) forwardRemotes) {
        RevCommit remoteCommit = rw.parseCommit(ObjectIdConverter.toObjectId(forwardRemote.getCommitId()));
        int treeIndex = treeWalk.addTree(remoteCommit.getTree());
        // Keyed by tree index because the TreeWalk reports object ids per index in the loop below.
        treeToCommit.put(treeIndex, forwardRemote);
      }

      // Recursive walking yields only blob paths, so each iteration handles one stored message
      // file.
      treeWalk.setRecursive(true);
      while (treeWalk.next()) {
        final RepoPath rawRef = RepoPath.of(ByteDecoder.decodeBytes(treeWalk.getRawPath()));

        // ignore files directly in the root tree and entries inside options/
        if (isIgnoredPath(rawRef)) {
          continue;
        }

        final Pair pair =
          parseAnchor(rawRef);
        if (pair == null) {
          continue;
        }

        RepoPath ref = (RepoPath) pair.getFirst();
        final NoteLocator anchor = (NoteLocator) pair.getSecond();

        // Check if this review is interesting for us
        if ((anchor.getRef() == null && anchor.getCommit() != null && commits != null && !commits.contains(anchor.getCommit()))
          || (anchor.getRef() != null && refs != null && !refs.contains(anchor.getRef()))
          || (anchor.getNoteId()!= null && notes != null && !notes.contains(anchor.getNoteId()))
          || (anchor.getGlobalPrefix()!= null && globalPrefixes != null && !globalPrefixes.contains(anchor.getGlobalPrefix())))
        {
          // The commit filter applies only to anchors with a commit and no ref, so ref anchors are
          // matched on refs alone; each filter that is null lets every anchor through.
          continue;
        }

        // The review could be missing in the local tree or in one of the forward remotes (or both) or if a file was deleted in a forward remote
        final ObjectId localId = treeWalk.getObjectId(localIndex);
        // Ends as the local blob if present, otherwise the blob of the lowest-indexed remote that
        // has it; e.g. local missing and trees 1 and 2 present gives tree 1's blob.
        ObjectId sharedId = localId;
        // localHasNot collects remotes missing a blob the local tree has, foundIn collects remotes
        // holding a blob the local tree lacks, and both stay null when nothing differs.
        Set localHasNot = null;
        Set foundIn = null;
        boolean localPresent = !isZeroId(localId);
        for (int tree = 0; tree < treeWalk.getTreeCount(); tree++) {
          if (tree != localIndex) {
            // Every non-local index was put into treeToCommit above, so this lookup is expected to
            // find a remote.
            final HasKey remote = (HasKey) Assertions.requireNonNull(treeToCommit.get(tree));

            final ObjectId remoteId = treeWalk.getObjectId(tree);
            if (localPresent && isZeroId(remoteId)) {
              if (localHasNot == null) {
                localHasNot = new HashSet<>();
              }
              localHasNot.add(remote);
            } else if (!localPresent && !isZeroId(remoteId)) {
              if (foundIn == null) {
                foundIn = new HashSet<>();
              }
              foundIn.add(remote);
            }

            if (isZeroId(sharedId) && !isZeroId(remoteId)) {
              sharedId = remoteId;
            }
          }
        }

        // TreeWalk only yields paths present in at least one tree, so sharedId names a stored blob
        // by now.
        Assertions.requireNonNull(sharedId);

        final boolean hasPath;

        // Global anchors keep their whole remainder as ref and always carry a path; other anchors
        // must start with f, which is stripped, or h.
        if (anchor.getGlobalPrefix() != null) {
          hasPath = true;
        }
        else {
          final RepoPath prefixPath = ref.getFirstSegment();
          if (prefixPath == null) {
            log.warn("Could not extract category from '" + ref + "'.");
            continue;
          }

          if (fRef.equals(prefixPath)) {
            hasPath = true;
            ref = ref.relativizeChecked(prefixPath);
          } else if (hRef.equals(prefixPath)) {
            hasPath = false;
          } else {
            log.warn("Unknown category path '" + prefixPath + "'.");
            continue;
          }
        }

        // The path is what lies above the last three segments: ref src/Foo.java/ab/cdef/msg1 gives
        // path src/Foo.java.
        RepoPath path = null;
        if (hasPath) {
          final RepoPath remoteRef = ref.getParent();
          final RepoPath rev = remoteRef != null ? remoteRef.getParent(): null;
          path = rev != null ? rev.getParent() : null;
        }

        // Read from sharedId, so when local and remote blobs differ the local content is used.
        final ReviewMessage message = readContent(sharedId, localRepo);

        final String messageId = ReviewMessage.getId(message);

        final String name = ref.getName();
        // The file name must equal the ID stored inside the message; mismatches are logged and
        // skipped.
        if (!Objects.equals(name, messageId)) {
          log.warn("Read content has different ID for '" + ref + "'.");
          continue;
        }

        // For ref src/Foo.java/ab/cdef/msg1 the ID text is abcdef; a parse failure throws and
        // aborts the whole walk.
        final PullRequestId reviewId = parseReviewId(ref);

        final ReviewEntry entry = new ReviewEntry(
          reviewId,
          anchor,
          path,
          message,
          localHasNot,
          foundIn                                            );
        // Keyed by message ID so the replacement pass below can find every entry carrying a
        // replaced ID.
        localReviews.put(messageId, entry);
        for(String replace : (List<String>) message.getReplaces()){
            replacingMap.put(replace,entry);
        }
      }

    } catch (IOException e) {
      throw new SmartGitException(e);
    }

    // Runs after the walk so replacements apply regardless of the order in which paths were
    // visited.
    for( final String replacedId : replacingMap.keySet() ) {
      // First find the review that replaces the given replacedId
      final ReviewEntry entry = replacingMap.get(replacedId);

      // Now find the reviews having the given replacedId and remove those with the same ID as the replacing review
      final Set<ReviewEntry> replacedReviews = new HashSet<>(localReviews.get(replacedId));
      for(ReviewEntry replacedEntry: replacedReviews){
          // Only entries whose getId equals the replacing entry's are removed; others under the
          // same message ID stay.
          if(Objects.equals(replacedEntry.getId(),entry.getId())){
                localReviews.remove(replacedId, replacedEntry);
          }
      }
    }

    // Flattens every key's entries into one set; equal entries under different keys collapse per
    // ReviewEntry.equals.
    final Set result = new HashSet<>();
    for (final String key : (Set<String>) localReviews.keys()) {
      result.addAll(localReviews.get(key));
    }

    return result;
  }

  /**
   * Keeps refs under the remotes prefix that end in /reviews and whose middle part is a configured
   * remote, keyed by that remote's configured name; e.g. a ref ending remotes/origin/reviews maps
   * origin to it.
   */
  @NotNull
  private Map<SimpleName, FullRefName> findRemoteReviewRefs() {
    final LocalRepository localReviewRepo = provider.getRepository();
    final RemoteInfo remoteInfo = RemoteInfo.load(localReviewRepo, provider.getRepositoryCheck());

    final Repository repo = localReviewRepo.getRepository();

    final Map<SimpleName, FullRefName> remoteReviewRefs = new HashMap<>();

    for (final String refName : repo.getAllRefs().keySet()) {
      final String prefix = "refs/meta/smartgit/remotes/";

      if (!refName.startsWith(prefix)) {
        continue;
      }

      final String suffix = refName.substring(prefix.length());
      final String reviewSuffix = "/reviews";
      if (!suffix.endsWith(reviewSuffix)) {
        continue;
      }
      // Only the fixed prefix and suffix are cut, so a suffix team/a/reviews gives remote name
      // team/a.
      final String remoteName = suffix.substring(0, suffix.length() - reviewSuffix.length());

      final RemoteConfig remote = remoteInfo.findRemote(remoteName);
      if (remote != null) {
        remoteReviewRefs.put(new SimpleName(remote.name()), FullRefName.of(refName));
      } else {
        log.warn("No remote found for remote ref "+refName);
      }
    }

    return remoteReviewRefs;
  }

  /**
   * Joins the names of the ref's parent and grandparent, e.g. .../ab/cdef/msg1 gives abcdef.
   * Throws IOException when either level is missing or PullRequestId.parse rejects the text.
   */
  @NotNull
  private static PullRequestId parseReviewId(@NotNull RepoPath path) throws IOException {
    final RepoPath idRef = path.getParent();
    final RepoPath prefixRef = idRef != null ? idRef.getParent() : null;

    if (idRef == null || prefixRef == null) {
      throw new IOException("Invalid ID in path '" + path + "'.");
    }

    final String idString = prefixRef.getName() + idRef.getName();

    final PullRequestId reviewId = PullRequestId.parse(idString);
    if (reviewId == null) {
      throw new IOException("Invalid ID '" + idString + "'.");
    }

    return reviewId;
  }

  /**
   * Opens the blob through the repository and closes the stream once ReviewMessage.parse has
   * consumed it.
   */
  private static ReviewMessage readContent(ObjectId blobId, Repository repository) throws IOException {
    try (final ObjectStream reader = repository.open(blobId).openStream()) {
      return ReviewMessage.parse(reader);
    }
  }

  /**
   * Matches only files whose direct parent is the root or options, e.g. a root README or
   * options/prune-commit-refs; deeper paths under options are not matched.
   */
  private static boolean isIgnoredPath(RepoPath path) {
    final RepoPath ignored = path.getParent();
    return RepoPath.ROOT.equals(ignored) || optionsRef.equals(ignored);
  }

  /**
   * Null and ObjectId.zeroId() both mean the tree has no entry at this path.
   */
  private static boolean isZeroId(@Nullable ObjectId id) {
    return (id == null || ObjectId.zeroId().equals(id));
  }

  /**
   * Throws SmartGitException when the reviews ref does not resolve, reported as not initialized.
   */
  private static ObjectId resolveReviewsHead(Repository localRepo) throws IOException, SmartGitException {
    final ObjectId reviewHead = localRepo.resolve(reviewsRef.getName());
    if (reviewHead == null) {
      throw new SmartGitException("Not initialized yet.");
    }
    return reviewHead;
  }

  /**
   * Splits off the first segment as the anchor kind and parses the rest. Returns the remaining ref
   * plus a NoteLocator, or logs and returns null for any malformed or unknown layout.
   */
  @Nullable
  private static Pair parseAnchor(RepoPath path) {
    final RepoPath startPath = path;

    final RepoPath childPath = startPath.getFirstSegment();
    if (childPath == null) {
      log.warn("Could not extract anchor from '" + startPath + "'.");
      return null;
    }

    path = startPath.relativize(childPath);
    if (path == null) {
      log.warn("Could not extract anchor from '" + startPath + "'.");
      return null;
    }

    final NoteLocator anchor;
    final RepoPath ref;

    // Layout commit/<part1>/<part2>/rest: the commit id is split over two segments and rest
    // becomes ref.
    if (childPath.equals(commitRef)) {
      final Pair pair = parseCommitAnchor(path);
      if (pair == null) {
        log.warn("Could not extract commit from '" + startPath + "'.");
        return null;
      }

      final CommitId commit = (CommitId) pair.getFirst();
      anchor = NoteLocator.ofCommit(commit);

      ref = (RepoPath) pair.getSecond();
    }
    else if (childPath.equals(refRef)) {
      final RepoPath refPath = path.getFirstSegment();
      if (refPath == null) {
        log.warn("Could not extract ref from '" + path + "'.");
        return null;
      }

      // Spaces in this segment stand for slashes, e.g. heads feature becomes refs/heads/feature;
      // validity is checked before refs/ is prepended.
      final String pathRef = refPath.getName().replace(' ', '/');
      if (!FullRefName.isValid(pathRef)) {
        log.warn("Ignoring invalid ref from '" + path + "'.");
        return null;
      }

      path = path.relativize(refPath);
      if (path == null) {
        log.warn("Could not extract anchor from '" + startPath + "'.");
        return null;
      }

      final Pair pair = parseCommitAnchor(path);
      if (pair == null) {
        log.warn("Could not extract commit from '" + path + "'.");
        return null;
      }

      final CommitId commit = (CommitId) pair.getFirst();

      anchor = NoteLocator.ofRefAndCommit(FullRefName.of("refs/" + pathRef), commit);

      ref = (RepoPath) pair.getSecond();
    }
    else if (childPath.equals(noteRef)) {
      final Pair pair = parseCommitAnchor(path);
      if (pair == null) {
        log.warn("Could not extract review ID from '" + startPath + "'.");
        return null;
      }

      // Note anchors reuse the two-segment commit split, with the joined value taken as the note's
      // ID.
      anchor = NoteLocator.ofNoteId(PullRequestId.of((CommitId) pair.getFirst()));

      ref = (RepoPath) pair.getSecond();
      if (ref == null) {
        log.warn("Could not extract review ID from '" + startPath + "'.");
        return null;
      }
    }
    else if (childPath.equals(globalRef)) {
      final RepoPath globalPath = path.getFirstSegment();
      if( globalPath == null ) {
        log.warn("Could not extract prefix from '" + path + "'.");
        return null;
      }

      path = path.relativize(globalPath);
      if (path == null) {
        log.warn("Could not extract anchor from '" + startPath + "'.");
        return null;
      }

      // Layout global/<prefix>/rest: the prefix segment's name becomes the anchor and rest is
      // returned whole as ref.
      anchor = NoteLocator.ofGlobalPrefix(globalPath.getName());
      ref = path;
    }
    else {
      log.warn("Ignoring invalid anchor '" + childPath + "' of '" + path + "'.");
      return null;
    }

    return new Pair(ref, anchor);
  }

  // The commit id is split over the first two path segments; the rest is returned as the remaining path.
  @Nullable
  private static Pair parseCommitAnchor(@NotNull RepoPath path) {
    RepoPath ref;

    final RepoPath firstRef = path.getFirstSegment();
    if (firstRef == null) {
      return null;
    }

    // firstRef was taken from path itself, so relativizing by it strips exactly that first
    // segment.
    ref = path.relativizeChecked(firstRef);
    final RepoPath secondRef = ref.getFirstSegment();
    if (secondRef == null) {
      return null;
    }

    ref = ref.relativizeChecked(secondRef);

    // The two segment strings are joined, e.g. ab and cdef give abcdef; anything
    // ObjectIdConverter.isObjectId rejects yields null.
    String commitString = firstRef.getRelativeString() + secondRef.getRelativeString();
    if (!ObjectIdConverter.isObjectId(commitString)) {
      return null;
    }

    return new Pair(ObjectIdConverter.parseObjectRef(commitString), ref);
  }
}
