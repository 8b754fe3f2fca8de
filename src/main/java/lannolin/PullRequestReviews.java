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

    private final Map pullRequests;
    private final MultiMap extraPullRequests;

    public static PullRequestReviews create(
            @NotNull Collection reviews,
            @Nullable ReviewContent user,
            @Nullable Collection branches,
            @NotNull LocalRepository repository
    ) throws SmartGitException {
        MultiMap byPullRequestId = MultiMap.newListMultiMap();
        for (ReviewEntry entry : (Collection<ReviewEntry>) reviews) {
            ReviewSummary summary = ReviewSummary.of(entry, null);
            if (summary != null) {
                byPullRequestId.put(summary.getPullRequestId(), entry);
            }
        }

        MultiMap targetsByRef;
        if (branches != null) {
            targetsByRef = MultiMap.newListMultiMap();
            for (BranchHolder holder : (Collection<BranchHolder>) branches) {
                RefName2 ref = holder.getRef();
                if (ref.isRemote(false)) {
                    ref = RefName2.toLocal(ref.getName());
                }

                targetsByRef.put(ref, holder.getTarget());
            }
        } else {
            targetsByRef = null;
        }

        MultiMap byParents = MultiMap.newListMultiMap();
        for (ReviewEntry entry : (Collection<ReviewEntry>) reviews) {
            PullRequestEntry prEntry = PullRequestEntry.of(entry);
            if (prEntry == null) {
                continue;
            }

            RefName2 ref = entry.getRef().getRef();
            if (ref == null) {
                continue;
            }

            byParents.put(new Pair(ref, prEntry.getRef()), prEntry);
        }

        Map pullRequests = new HashMap<>();
        MultiMap extraPullRequests = MultiMap.newListMultiMap();

        for (Pair refs : (Set<Pair>) byParents.keys()) {
            List aggregate = CollectionUtils.sortedCopy(byParents.get(refs), (Comparator<PullRequestEntry>) (left, right) -> Comparison.compareNullSafe(left.getAuthor().getId(), right.getAuthor().getId()));

            List mainEntries = new ArrayList<>();
            List secondaryEntries = new ArrayList<>();
            Set mainPullRequestIds = new HashSet<>();
            for (PullRequestEntry entry : (List<PullRequestEntry>) aggregate) {
                if (entry.isSecondary()) {
                    secondaryEntries.add(entry);
                } else {
                    mainPullRequestIds.add(entry.getEntry().getId());
                    mainEntries.add(entry);
                }
            }

            if (mainEntries.size() > 0) {
                // Secondary entries sharing a pull request id with a main entry join the main pull request
                List matchingEntries = new ArrayList<>();
                for (Iterator iter = secondaryEntries.iterator(); iter.hasNext(); ) {
                    PullRequestEntry secondaryEntry = (PullRequestEntry) iter.next();
                    if (mainPullRequestIds.contains(secondaryEntry.getEntry().getId())) {
                        iter.remove();
                        matchingEntries.add(secondaryEntry);
                    }
                }

                PullRequest pr = buildPullRequest((RefName2) refs.getFirst(), CollectionUtils.concat(mainEntries, matchingEntries), user, byPullRequestId, targetsByRef, repository);
                if (pr != null) {
                    pullRequests.put(refs, pr);
                }
            }

            if (secondaryEntries.size() > 0) {
                MultiMap byPullRequestId1 = MultiMap.newListMultiMap();
                for (PullRequestEntry secondaryEntry : (List<PullRequestEntry>) secondaryEntries) {
                    byPullRequestId1.put(secondaryEntry.getEntry().getId(), secondaryEntry);
                }

                for (PullRequestId id : (Set<PullRequestId>) byPullRequestId1.keys()) {
                    List secondaryEntry = CollectionUtils.sortedCopy(byPullRequestId1.get(id), (Comparator<PullRequestEntry>) (left, right) -> Comparison.compareNullSafe(left.getAuthor().getId(), right.getAuthor().getId()));

                    PullRequest extraPr = buildPullRequest((RefName2) refs.getFirst(), secondaryEntry, user, byPullRequestId, targetsByRef, repository);
                    if (extraPr != null) {
                        extraPullRequests.put(refs, extraPr);
                    }
                }
            }
        }

        return new PullRequestReviews(pullRequests, extraPullRequests);
    }

    public static List collectSecondParents(@NotNull List heads, @NotNull LocalRepository repository, @Nullable PullRequestId id) throws SmartGitException {
        List secondParents = new ArrayList<>();

        for (RefName head : (List<RefName>) heads) {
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
            RefName2 targetRef,
            List entries,
            @Nullable ReviewContent user,
            MultiMap byPullRequestId,
            @Nullable MultiMap targetsByRef,
            LocalRepository repository
    ) throws SmartGitException {
        entries = CollectionUtils.sortedCopy(entries, (Comparator<PullRequestEntry>) (left, right) -> Comparison.compareNullSafe(left.getAuthor().getId(), right.getAuthor().getId()));

        Set targets = targetsByRef != null ? targetsByRef.get(targetRef) : null;

        PullRequestEntry first = (PullRequestEntry) entries.get(0);
        RefName2 ref = first.getRef();
        RefName firstParent = first.getFirstParent();
        RefName secondParent = first.getSecondParent();
        ReviewContent author = first.getAuthor();
        ReviewContent committer = first.getCommitter();
        RefName mergeBase = first.getMergeBase();
        List labels = new ArrayList<>();
        labels.addAll(first.getLabels());

        List tips = new ArrayList<>();
        List heads = new ArrayList<>();
        Set summaries = new HashSet<>();

        boolean secondary = true;
        boolean allHaveFlags = true;
        boolean allHaveLabels = true;
        boolean created = false;
        boolean assigned = false;
        List reviewEntries = new ArrayList<>();
        PullRequestId id = first.getEntry().getId();

        for (PullRequestEntry entry : (List<PullRequestEntry>) entries) {
            ReviewEntry review = entry.getEntry();
            reviewEntries.add(review);

            allHaveFlags &= (review.getFlags() != null);
            allHaveLabels &= (review.getLabels() != null);

            Assertions.check(Objects.equals(ref, entry.getRef()));

            for (RefName tip : (List<RefName>) entry.getTips()) {
                if (!tips.contains(tip)) {
                    tips.add(tip);
                }
            }

            for (RefName head : (List<RefName>) entry.getHeads()) {
                if (!heads.contains(head)) {
                    heads.add(head);
                }
            }

            if (allHaveFlags) {
                continue;
            }

            secondary &= entry.isSecondary();

            created |= (user != null && Objects.equals(entry.getAuthor().getName(), user.getName()));
            assigned |= (user != null && entry.getLabels().contains(user.getName()));

            for (String label : (List<String>) entry.getLabels()) {
                if (!labels.contains(label)) {
                    labels.add(label);
                }
            }
        }

        for (ReviewEntry review : (Set<ReviewEntry>) byPullRequestId.get(id)) {
            summaries.add((ReviewSummary) Assertions.requireNonNull(ReviewSummary.of(review, secondParent)));
        }

        if (tips.isEmpty()) {
            LOG.debug("Pull request '" + id + "' has no tip-head.");
            return null;
        }

        boolean updated = targets != null && !collectSecondParents(CollectionUtils.concat(tips, heads), repository, id).containsAll(targets);
        boolean diverged = targetsByRef != null && !targetsByRef.containsKey(targetRef);

        List list = CollectionUtils.reversed(CollectionUtils.sortedCopy(summaries, ReviewSummaryComparator.INSTANCE));

        return new PullRequest(targetRef, ref, tips, heads, firstParent, secondParent, reviewEntries, author, committer, secondary, mergeBase, created, assigned, updated, diverged, allHaveFlags, allHaveLabels, labels, list);
    }
}
