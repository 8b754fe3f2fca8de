/*
 * Assembles pull requests from review entries. Votes are indexed by pull request id, branch refs
 * are mapped to their targets, and pull-request entries are grouped by source ref and target. Each
 * group yields one main pull request from its open entries plus the closed entries sharing an open
 * id, and one extra pull request per remaining closed id. buildPullRequest merges a group into a
 * PullRequest and uses collectSecondParents to test whether the targets are merged into its heads.
 * Lookups search the main pull requests before the extras.
 */
package lannolin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestReviews {

    private static final Logger LOG = LoggerFactory.getLogger("smartgit.review.pullRequest");

    /**
     * Holds one main pull request per (source ref, target) pair that has an open entry.
     */
    private final Map pullRequests;
    /**
     * Extra pull requests built from closed entries whose id matches no open entry of the same
     * pair; one pair may hold several.
     */
    private final MultiMap extraPullRequests;

    public static PullRequestReviews create(
            @NotNull Collection reviews,
            @Nullable ReviewIdent user,
            @Nullable Collection branches,
            @NotNull LocalRepository repository
    ) throws SmartGitException {
        // Only entries that Vote.of accepts are kept, indexed by pull request id so
        // buildPullRequest can attach them as votes.
        MultiMap byPullRequestId = MultiMap.newListMultiMap();
        for (ReviewEntry entry : (Collection<ReviewEntry>) reviews) {
            Vote summary = Vote.of(entry, null);
            if (summary != null) {
                byPullRequestId.put(summary.getPullRequestId(), entry);
            }
        }

        // Stays null when no branches are given, which turns off the updated and diverged checks
        // in buildPullRequest.
        MultiMap targetsByRef;
        if (branches != null) {
            targetsByRef = MultiMap.newListMultiMap();
            for (BranchHolder holder : (Collection<BranchHolder>) branches) {
                FullRefName ref = holder.getRef();
                // A remote ref is stored under the local ref of the same name, so a lookup by
                // local source ref finds it.
                if (ref.isRemote(false)) {
                    ref = FullRefName.toLocal(ref.getName());
                }

                targetsByRef.put(ref, holder.getTarget());
            }
        } else {
            targetsByRef = null;
        }

        // Entries that PullRequestEntry.of rejects, or that have no anchor ref, are left out of
        // the grouping.
        MultiMap bySourceAndTarget = MultiMap.newListMultiMap();
        for (ReviewEntry entry : (Collection<ReviewEntry>) reviews) {
            PullRequestEntry prEntry = PullRequestEntry.of(entry);
            if (prEntry == null) {
                continue;
            }

            FullRefName ref = entry.getAnchor().getRef();
            if (ref == null) {
                continue;
            }

            bySourceAndTarget.put(new Pair(ref, prEntry.getTarget()), prEntry);
        }

        Map pullRequests = new HashMap<>();
        MultiMap extraPullRequests = MultiMap.newListMultiMap();

        for (Pair refs : (Set<Pair>) bySourceAndTarget.keys()) {
            List aggregate = CollectionUtils.sortedCopy(bySourceAndTarget.get(refs), (Comparator<PullRequestEntry>) (left, right) -> Comparison.compareNullSafe(left.getAuthor().getTime(), right.getAuthor().getTime()));

            // Splits the time-sorted group into open and closed entries and records the ids that
            // have an open entry.
            List openEntries = new ArrayList<>();
            List closedEntries = new ArrayList<>();
            Set openIds = new HashSet<>();
            for (PullRequestEntry entry : (List<PullRequestEntry>) aggregate) {
                if (entry.isClosed()) {
                    closedEntries.add(entry);
                } else {
                    openIds.add(entry.getEntry().getId());
                    openEntries.add(entry);
                }
            }

            // A group with no open entries gets no main pull request. Example: A open with id1, B
            // closed with id1 and C closed with id2 give a main pull request from A and B and one
            // extra from C.
            if (openEntries.size() > 0) {
                // Closed entries sharing a pull request id with an open entry join the open pull request
                List matchingEntries = new ArrayList<>();
                for (Iterator iter = closedEntries.iterator(); iter.hasNext(); ) {
                    PullRequestEntry closedEntry = (PullRequestEntry) iter.next();
                    if (openIds.contains(closedEntry.getEntry().getId())) {
                        // Removing through the iterator keeps matched entries out of the extras
                        // built below.
                        iter.remove();
                        matchingEntries.add(closedEntry);
                    }
                }

                PullRequest pr = buildPullRequest((FullRefName) refs.getFirst(), CollectionUtils.concat(openEntries, matchingEntries), user, byPullRequestId, targetsByRef, repository);
                if (pr != null) {
                    pullRequests.put(refs, pr);
                }
            }

            if (closedEntries.size() > 0) {
                // Each remaining closed id becomes its own extra pull request, built from that
                // id's entries in author-time order.
                MultiMap closedById = MultiMap.newListMultiMap();
                for (PullRequestEntry closedEntry : (List<PullRequestEntry>) closedEntries) {
                    closedById.put(closedEntry.getEntry().getId(), closedEntry);
                }

                for (PullRequestId id : (Set<PullRequestId>) closedById.keys()) {
                    List sameIdEntries = CollectionUtils.sortedCopy(closedById.get(id), (Comparator<PullRequestEntry>) (left, right) -> Comparison.compareNullSafe(left.getAuthor().getTime(), right.getAuthor().getTime()));

                    PullRequest extraPr = buildPullRequest((FullRefName) refs.getFirst(), sameIdEntries, user, byPullRequestId, targetsByRef, repository);
                    if (extraPr != null) {
                        extraPullRequests.put(refs, extraPr);
                    }
                }
            }
        }

        return new PullRequestReviews(pullRequests, extraPullRequests);
    }

    /**
     * Collects the second parent of each head that exists locally and is a merge with exactly two
     * parents. Missing heads and non-merge heads are skipped, and they are logged only when an id
     * is given. Example: heads [M, X], where M has parents [P1, P2] and X is absent, give [P2].
     */
    public static List collectSecondParents(@NotNull List heads, @NotNull LocalRepository repository, @Nullable PullRequestId id) throws SmartGitException {
        List secondParents = new ArrayList<>();

        for (CommitId head : (List<CommitId>) heads) {
            if (!repository.hasCommit(head)) {
                if (id != null) {
                    PullRequestReviews.LOG.debug("Could not find pull request head '" + head + "' for pull request '" + id + "'");
                }

                continue;
            }

            CommitInfo commit = repository.getCommitOrFail(head);

            List parents = commit.getParents();
            if (parents.size() != 2) {
                if (id != null) {
                    PullRequestReviews.LOG.debug("Invalid pull request head " + head + " (expected a merge commit, but has " + parents.size() + " parents instead) for pull request '" + id + "'");
                }

                continue;
            }

            secondParents.add(parents.get(1));
        }
        return secondParents;
    }

    private PullRequestReviews(
            @NotNull Map pullRequests,
            @NotNull MultiMap extraPullRequests
    ) {
        this.pullRequests = pullRequests;
        this.extraPullRequests = extraPullRequests;
    }

    /**
     * Returns the first pull request with this id, checking extras only when extra is true, or
     * null if none matches.
     */
    @Nullable
    public PullRequest findPullRequest(@NotNull PullRequestId id, boolean extra) {
        for (PullRequest pr : (Collection<PullRequest>) pullRequests.values()) {
            if (Objects.equals(id, pr.getPullRequestId())) {
                return pr;
            }
        }

        if (extra) {
            for (Pair refs : (Set<Pair>) extraPullRequests.keys()) {
                for (PullRequest extraPr : (Set<PullRequest>) extraPullRequests.get(refs)) {
                    if (Objects.equals(id, extraPr.getPullRequestId())) {
                        return extraPr;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Without extras this is a read-only view of the main pull requests; with extras it is a new
     * list of the main ones followed by every extra.
     */
    @NotNull
    public Collection getPullRequests(boolean extra) {
        if (!extra) {
            return Collections.unmodifiableCollection(pullRequests.values());
        }

        List list = new ArrayList<>();
        list.addAll(pullRequests.values());
        for (Pair refs : (Set<Pair>) extraPullRequests.keys()) {
            list.addAll(extraPullRequests.get(refs));
        }

        return list;
    }

    @Nullable
    private static PullRequest buildPullRequest(
            FullRefName sourceRef,
            List entries,
            @Nullable ReviewIdent user,
            MultiMap byPullRequestId,
            @Nullable MultiMap targetsByRef,
            LocalRepository repository
    ) throws SmartGitException {
        // Re-sorting puts the earliest entry first, because the main-group caller passes open
        // entries followed by matching closed ones.
        entries = CollectionUtils.sortedCopy(entries, (Comparator<PullRequestEntry>) (left, right) -> Comparison.compareNullSafe(left.getAuthor().getTime(), right.getAuthor().getTime()));

        Set targets = targetsByRef != null ? targetsByRef.get(sourceRef) : null;

        // Callers pass a non-empty list. The earliest entry supplies the target, the heads, the
        // author, the committer, the integration commit and the initial assignees.
        PullRequestEntry first = (PullRequestEntry) entries.get(0);
        FullRefName target = first.getTarget();
        CommitId targetHead = first.getTargetHead();
        CommitId sourceHead = first.getSourceHead();
        ReviewIdent author = first.getAuthor();
        ReviewIdent committer = first.getCommitter();
        CommitId integrationCommit = first.getIntegrationCommit();
        List assignees = new ArrayList<>();
        assignees.addAll(first.getAssignees());

        List tips = new ArrayList<>();
        List heads = new ArrayList<>();
        Set votes = new HashSet<>();

        // allDeleted stays true only while every entry so far has foundOnlyIn set, and allNew only
        // while every entry has missingIn set; closed stays true only if every counted entry is
        // closed.
        boolean closed = true;
        boolean allDeleted = true;
        boolean allNew = true;
        boolean created = false;
        boolean assigned = false;
        List reviewEntries = new ArrayList<>();
        PullRequestId id = first.getEntry().getId();

        for (PullRequestEntry entry : (List<PullRequestEntry>) entries) {
            ReviewEntry review = entry.getEntry();
            reviewEntries.add(review);

            allDeleted &= (review.getFoundOnlyIn() != null);
            allNew &= (review.getMissingIn() != null);

            Assertions.check(Objects.equals(target, entry.getTarget()));

            for (CommitId tip : (List<CommitId>) entry.getTips()) {
                if (!tips.contains(tip)) {
                    tips.add(tip);
                }
            }

            for (CommitId head : (List<CommitId>) entry.getHeads()) {
                if (!heads.contains(head)) {
                    heads.add(head);
                }
            }

            // Entries before the first one lacking foundOnlyIn are skipped for closed, created,
            // assigned and assignees. Example: with E1 having foundOnlyIn set and E2 not, counting
            // starts at E2. If every entry is like E1, closed stays true and created and assigned
            // stay false.
            if (allDeleted) {
                continue;
            }

            closed &= entry.isClosed();

            // created is set when a counted entry's author name equals the user's name, and
            // assigned when a counted entry lists that name as an assignee; both stay false when
            // there is no user.
            created |= (user != null && Objects.equals(entry.getAuthor().getName(), user.getName()));
            assigned |= (user != null && entry.getAssignees().contains(user.getName()));

            for (String assignee : (List<String>) entry.getAssignees()) {
                if (!assignees.contains(assignee)) {
                    assignees.add(assignee);
                }
            }
        }

        // Each vote under this id is re-evaluated against the earliest entry's source head;
        // requireNonNull demands that every one still yields a vote.
        for (ReviewEntry review : (Set<ReviewEntry>) byPullRequestId.get(id)) {
            votes.add(Assertions.requireNonNull(Vote.of(review, sourceHead)));
        }

        if (tips.isEmpty()) {
            LOG.debug("Pull request '" + id + "' has no tip-head.");
            return null;
        }

        // updated means targets are known and some target is not a second parent of any tip or
        // head merge; diverged means branches were given but none has the source ref.
        boolean updated = targets != null && !collectSecondParents(CollectionUtils.concat(tips, heads), repository, id).containsAll(targets);
        boolean diverged = targetsByRef != null && !targetsByRef.containsKey(sourceRef);

        // Votes are sorted by VoteComparator and then reversed, so the list runs from the last to
        // the first in that order.
        List list = CollectionUtils.reversed(CollectionUtils.sortedCopy(votes, VoteComparator.INSTANCE));

        return new PullRequest(sourceRef, target, tips, heads, targetHead, sourceHead, reviewEntries, author, committer, closed, integrationCommit, created, assigned, updated, diverged, allDeleted, allNew, assignees, list);
    }
}
