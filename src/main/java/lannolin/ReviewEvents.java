/*
 * Turns the ref-update lines of one input stream into notification records for review changes.
 * buildEvents finds the reviews-ref update, collects review entries at the old and new ref ids and
 * builds pull request snapshots for both. It then compares each new pull request with its old
 * counterpart to emit created, closed, integrated, assigned, edited, updated, modified, reviewed
 * and deleted events. Comments created in this update are attached to the pull requests whose
 * commits carry them. Every event gets its recipients from the role mapping for its type, and the
 * repository stays open only while buildEvents runs.
 */
package lannolin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Instances exist only through buildEvents, which returns null rather than an instance when the
 * input names no reviews-ref change.
 */
class ReviewEvents {
    private static final Logger LOG = LoggerFactory.getLogger("smartgit.reviewserver.events");

    /**
     * Records are in the order buildEvents produced them: for each new pull request its state
     * events and then its vote events, followed by all deletions.
     */
    private final List events;

    /**
     * Returns null when the input holds no usable reviews-ref line; otherwise it returns an
     * instance whose list may be empty. The repository name used for curators and event data is
     * the root directory's own name.
     */
    @Nullable
    public static ReviewEvents buildEvents(@NotNull File repoRoot, RoleMapping roles, UserConfig users, @NotNull InputStream meta) throws IOException, SmartGitException {
        if (repoRoot == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (meta == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        String repoName = repoRoot.getName();

        // Only the first matching ref line is used, and an input that does not touch the reviews
        // ref ends here without opening the repository.
        Pair refChange = readRefChange(meta);
        if (refChange == null) {
            LOG.info("no review meta ref change");
            return null;
        }

        CommitId oldRef = (CommitId) refChange.getFirst();
        CommitId newRef = (CommitId) refChange.getSecond();

        LOG.info("Meta ref changed from " + oldRef + " to " + newRef);

        List result = new ArrayList<>();

        // Opened only after the input is parsed and closed in the finally below, so every exit
        // from the try releases it, including an exception.
        LocalRepository local = RepositoryFactory.open(repoRoot, DetectedFileSystem.shared);
        try {
            ReviewCollector collector = createCollector(local);

            ReviewUserDirectory directory = ReviewUserDirectory.load(collector);

            // With no old id (the ref's first change) the before side is empty, so every pull
            // request found at the new id is reported as created.
            Collection oldEntries =
                    oldRef == null ? Collections.emptySet() :
                            collector.collectReviews(new KeyHolder(oldRef),
                                    Collections.emptyList(),
                                    null, null, null, Collections.emptySet());

            // The old id goes in as the second argument, and isCreated later reads the missing-in
            // sets of the entries returned here; without an old id that list is empty.
            Collection newEntries =
                    collector.collectReviews(new KeyHolder(newRef),
                            oldRef == null ? Collections.emptyList() : Collections.singletonList(new KeyHolder(oldRef)),
                            null, null, null, Collections.emptySet());

            PullRequestReviews before = PullRequestReviews.create(oldEntries, null, null, local);
            PullRequestReviews after = PullRequestReviews.create(newEntries, null, null, local);

            // Comments are taken from the new side only, and collectComments leaves out
            // pull-request link entries.
            Set comments = collectComments(newEntries);

            // This debug-only listing changes no state.
            if (LOG.isDebugEnabled()) {
                LOG.debug("Pull requests before:");
                for (PullRequest pr : (Collection<PullRequest>) before.getPullRequests(true)) {
                    LOG.debug("  " + pr);
                }

                LOG.debug("Pull requests after:");
                for (PullRequest pr : (Collection<PullRequest>) after.getPullRequests(true)) {
                    LOG.debug("  " + pr);
                }

                LOG.debug("Comments:");
                for (ReviewComment comment : (Set<ReviewComment>) comments) {
                    ReviewEntry entry = comment.getEntry();
                    String formatState =
                            isCreated(entry) ? "created" :
                                    isDeleted(entry) ? "deleted" :
                                            null;
                    LOG.debug("  " + comment + (formatState == null ? "" : "(" + formatState + ")"));
                }
            }

            // Only comments whose entries count as created are grouped, keyed by their commit, so
            // comments that existed before this update never reach an event.
            MultiMap commentsByCommit = MultiMap.newHashSetMultiMap();
            for (ReviewComment comment : (Set<ReviewComment>) comments) {
                if (!isCreated(comment.getEntry())) continue;

                commentsByCommit.put(comment.getCommit(), comment);
            }

            // Curator recipients are loaded once and shared by every event of this run.
            Set recipients = loadRecipients(repoName, users);

            // One pull request can yield several events, because the closed, assigned, edited and
            // updated checks below are independent of each other.
            for (PullRequest pr : (Collection<PullRequest>) after.getPullRequests(true)) {

                List assignees = pr.getAssignees();

                LOG.debug("Processing " + pr);
                if (pr.getNotes().size() > 1)
                    LOG.warn("Pull request '" + pr + "' consists of multiple (diverged) notes: " + pr.getNotes());

                // A pull request whose source or target head is missing locally is skipped
                // entirely: it gets no events, and its commits take no comments, which stay
                // available to later pull requests.
                if (!hasValidRefs(local, pr)) continue;

                List usedComments = new ArrayList<>();

                // Each commit's group is removed once taken, so a comment attaches to at most one
                // pull request: the first one in iteration order that lists its commit.
                for (CommitId id : (List<CommitId>) listCommits(local, pr)) {
                    usedComments.addAll(commentsByCommit.get(id));
                    commentsByCommit.removeKey(id);
                }

                for (ReviewComment comment : (List<ReviewComment>) usedComments) {
                    LOG.debug("  ... attaching comment " + comment);
                }

                PullRequest oldPr = before.findPullRequest(pr.getId(), true);

                if (oldPr == null) {
                    LOG.debug("  ... created");
                    EventBuilder data = newEventData(pr, oldPr, repoName, newRef);
                    result.add(newNotification(ReviewEventType.CREATED, pr, recipients, roles, directory, data));
                } else {
                    boolean modified = false;

                    // Only an open-to-closed transition counts, so a pull request closed in both
                    // snapshots fires nothing here. It is INTEGRATED when an integration commit
                    // first appears now, and CLOSED otherwise.
                    if (!oldPr.isClosed() && pr.isClosed()) {
                        CommitId integrationCommit = pr.getIntegrationCommit();
                        if (oldPr.getIntegrationCommit() == null && integrationCommit != null) {
                            LOG.debug("  ... integrated");
                            EventBuilder data = newEventData(pr, oldPr, repoName, newRef);
                            result.add(newNotification(ReviewEventType.INTEGRATED, pr, recipients, roles, directory, data));
                        } else {
                            LOG.debug("  ... closed");
                            EventBuilder data = newEventData(pr, oldPr, repoName, newRef);
                            result.add(newNotification(ReviewEventType.CLOSED, pr, recipients, roles, directory, data));
                        }
                        modified = true;
                    }

                    // Assignees are compared as sets, so order and duplicates are ignored: [alice,
                    // bob] against [bob, alice] fires no event.
                    if (!new HashSet<>(oldPr.getAssignees()).equals(new HashSet<>(assignees))) {
                        LOG.debug("  ... assigned");
                        EventBuilder newEventData = newEventData(pr, oldPr, repoName, newRef);
                        result.add(newNotification(ReviewEventType.ASSIGNED, pr, recipients, roles, directory, newEventData));
                        modified = true;
                    }

                    ReviewMessage msg2 = oldPr.getEntry().getMessage();
                    ReviewMessage msg = pr.getEntry().getMessage();

                    if (!Objects.equals(msg2.getContent(), msg.getContent())) {
                        LOG.debug("  ... text edited");
                        EventBuilder newEventData = newEventData(pr, oldPr, repoName, newRef);
                        result.add(newNotification(ReviewEventType.EDITED, pr, recipients, roles, directory, newEventData));
                        modified = true;
                    }

                    // Only the source head is compared, so a moved target head alone fires no
                    // UPDATED event.
                    if (!Objects.equals(oldPr.getSourceHead(), pr.getSourceHead())) {
                        LOG.debug("  ... heads updated");
                        EventBuilder newEventData = newEventData(pr, oldPr, repoName, newRef);
                        result.add(newNotification(ReviewEventType.UPDATED, pr, recipients, roles, directory, newEventData));
                        modified = true;
                    }

                    // MODIFIED is a fallback that fires only when the header attributes differ and
                    // none of the checks above fired. Its event data also gets both sorted
                    // attribute dumps.
                    if (!attributesEqual(msg2, msg)) {
                        if (!modified) {
                            LOG.debug("  ... modified (unknown attributes)");
                            EventBuilder newEventData = newEventData(pr, oldPr, repoName, newRef);
                            newEventData.put("pr.rawAttributes", formatAttributes(msg));
                            newEventData.put("prOld.rawAttributes", formatAttributes(msg2));
                            result.add(newNotification(ReviewEventType.MODIFIED, pr, recipients, roles, directory, newEventData));
                            // The continue moves on to the next pull request, so the vote loop
                            // below does not run for this one in this pass.
                            continue;
                        }
                    }

                }

                // Also reached for new pull requests (oldPr null), so a pull request created
                // together with votes yields a CREATED event plus one REVIEWED event per new vote.
                for (Vote vote : (List<Vote>) pr.getReviews()) {
                    boolean isNew = isCreated(vote.getEntry());

                    LOG.debug("  processing vote " + vote + " (new=" + isNew + ")");

                    if (!isNew) continue;

                    EventBuilder newEventData = newEventData(pr, oldPr, repoName, newRef);
                    newEventData.put("review.reviewer", vote.getReviewer().getEmail());
                    // The count covers all comments attached to this pull request in this update
                    // and is the same for every vote, not only the voter's own comments.
                    newEventData.put("review.commentCount", String.valueOf(usedComments.size()));

                    ReviewKind kind = vote.getKind();
                    if (kind == ReviewKind.APPROVED) {
                        LOG.debug("    ... approved");
                        newEventData.put("review.kind", "approved");
                    } else if (kind == ReviewKind.NEUTRAL) {
                        LOG.debug("    ... neutral");
                        newEventData.put("review.kind", "reviewed");
                    } else if (kind == ReviewKind.REJECTED) {
                        LOG.debug("    ... rejected");
                        newEventData.put("review.kind", "rejected");
                    } else {
                        LOG.warn("Unknown vote kind '" + kind + "'.");
                        continue;
                    }

                    // When emptyToNull yields null, the placeholder text is stored instead, so
                    // review.text is always set.
                    String text = Strings.emptyToNull(vote.getEntry().getMessage().getContent());
                    newEventData.put("review.text", text != null ? text : "<no comments>");

                    List commentValues = new ArrayList<>();
                    // Comments are ordered by a natural comparison of their authors' time text. A
                    // comment without a path gets an empty path string.
                    for (ReviewComment comment : (List<ReviewComment>) CollectionUtils.sortedCopy(usedComments,
                            (Comparator<ReviewComment>) (o1, o2) -> Comparison.compareNatural(o1.getAuthor().getTimeText(), o2.getAuthor().getTimeText()))) {
                        RepoPath path = comment.getPath();

                        Map data = new HashMap<>();
                        data.put("comment.path", path != null ? path.getRelativeString() : "");
                        data.put("comment.text", comment.getText());
                        commentValues.add(data);
                    }

                    // The comments key is added only when at least one comment is attached.
                    if (commentValues.size() > 0) newEventData.put("comments", commentValues);

                    result.add(newNotification(ReviewEventType.REVIEWED, pr, recipients, roles, directory, newEventData));
                }
            }

            // A pull request present before is reported as DELETED when it is absent afterwards or
            // present but marked deleted. These events carry only prOld fields, because pr is
            // passed as null.
            for (PullRequest pr : (Collection<PullRequest>) before.getPullRequests(true)) {
                EventBuilder newEventData = newEventData(null, pr, repoName, newRef);

                PullRequest newPr = after.findPullRequest(pr.getId(), true);
                if (newPr != null && !newPr.isDeleted()) continue;

                result.add(newNotification(ReviewEventType.DELETED, pr, recipients, roles, directory, newEventData));
            }
        } finally {
            local.close();
        }

        return new ReviewEvents(result);
    }

    private ReviewEvents(List events) {
        this.events = events;
    }

    /**
     * Returns a read-only view over the internal list, not a copy.
     */
    @NotNull
    public List getEvents() {
        List hide = Collections.unmodifiableList(events);
        if (hide == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return hide;
    }

    /**
     * Dumps every header as a key=value line in natural key order. For example, headers b=2 and
     * a=1 give "a=1\nb=2\n".
     */
    private static String formatAttributes(ReviewMessage msg) {
        StringBuilder sb = new StringBuilder();
        for (String key : (List<String>) CollectionUtils.sortedNaturalCopy(msg.getHeaderNames())) {
            sb.append(key);
            sb.append("=");
            sb.append(msg.getHeader(key));
            sb.append("\n");
        }
        return sb.toString();
    }
    
    
    /**
     * The messages are equal when they have the same header names and each name maps to equal
     * values. Objects.equals is used, so a null value matches null.
     */
    private static boolean attributesEqual(ReviewMessage msg, ReviewMessage msg2) {

        Set headerNames = msg.getHeaderNames();
        if (!Objects.equals(headerNames, msg2.getHeaderNames())) return false;

        for (String name : (Set<String>) headerNames) {
            if (!Objects.equals(msg.getHeader(name), msg2.getHeader(name)))
                return false;
        }

        return true;
    }

    /**
     * Recipients are the union over the roles configured for this type: the creator and the
     * updater when known, the resolved assignees, and the curators. The set collapses equal
     * recipients, so nobody gets the same event twice.
     */
    private static EventRecord newNotification(@NotNull ReviewEventType type, @NotNull PullRequest pr, @NotNull Set curators, @NotNull RoleMapping roles, @NotNull ReviewUserDirectory directory, @NotNull EventBuilder newEventData) {
        if (type == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (pr == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (curators == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (roles == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        if (directory == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "4"));
        }
        if (newEventData == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "5"));
        }
        Recipient creator = getCreator(pr);
        Recipient updater = getUpdater(pr);
        Set assignees = resolveAssignees(directory, pr);

        LOG.debug("  creator: " + creator);
        LOG.debug("  updater: " + updater);
        LOG.debug("  assignees: " + assignees);
        LOG.debug("  curators: " + curators);

        Set recipients = new HashSet<>();

        Set roleSet = roles.getRoles(type);

        if (roleSet.contains(NotifyRole.CREATOR) && creator != null)
            recipients.add(creator);
        if (roleSet.contains(NotifyRole.UPDATER) && updater != null) recipients.add(updater);
        if (roleSet.contains(NotifyRole.ASSIGNEES)) recipients.addAll(assignees);
        if (roleSet.contains(NotifyRole.CURATORS)) recipients.addAll(curators);

        LOG.debug("  recipients: " + recipients);

        return newEventData.build(type, recipients);
    }

    private static Set resolveAssignees(ReviewUserDirectory directory, PullRequest pr) {
        List assignees = pr.getAssignees();
        return resolveAssigneeSet(assignees, directory);
    }

    /**
     * Curators come from the user configuration for the repository name, which buildEvents takes
     * from the root directory's name.
     */
    private static Set loadRecipients(@NotNull String repoName, @NotNull UserConfig config) {
        if (repoName == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (config == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        return config.getRecipients(repoName);
    }

    /**
     * Returns null when the creation ident has no name, in which case the creator role adds
     * nobody.
     */
    @Nullable
    private static Recipient getCreator(PullRequest pr) {
        ReviewIdent creation = pr.getCreation();
        String name = creation.getName();
        return name == null ? null : new Recipient(name, creation.getEmail());
    }

    /**
     * Returns null when there is no update ident or it has no name.
     */
    @Nullable
    private static Recipient getUpdater(PullRequest pr) {
        ReviewIdent updater = pr.getUpdated();
        String name = updater == null ? null : updater.getName();
        return name == null ? null : new Recipient(name, updater.getEmail());
    }

    /**
     * An entry counts as deleted when its found-only-in set holds at least one element; a null or
     * empty set means not deleted.
     */
    private static boolean isDeleted(ReviewEntry deleted) {
        Set flags = deleted.getFoundOnlyIn();
        return flags != null && flags.size() > 0;
    }

    /**
     * An entry counts as created when its missing-in set holds at least one element; a null or
     * empty set means not created.
     */
    private static boolean isCreated(ReviewEntry created) {
        Set labels = created.getMissingIn();
        return labels != null && labels.size() > 0;
    }

    /**
     * Both heads must resolve to commits in the local repository. The target is checked first, and
     * a failure is logged as an error.
     */
    private static boolean hasValidRefs(LocalRepository local, PullRequest pr) throws SmartGitException {
        CommitId target = pr.getTargetHead();
        if (!local.hasCommit(target)) {
            LOG.error("Repository does not contain pull request target " + target);
            return false;
        }

        CommitId source = pr.getSourceHead();
        if (!local.hasCommit(source)) {
            LOG.error("Repository does not contain pull request source-head " + source);
            return false;
        }

        return true;
    }

    /**
     * Fills the list from a reachability walk, with the target head marked left and the source
     * head marked right. It then appends the pull request's recorded commits, so one id may appear
     * twice.
     */
    @Nullable
    private static List listCommits(LocalRepository local, PullRequest pr) throws SmartGitException {
        List result = new ArrayList<>();

        Reachability reachability = Reachability.create(local);
        reachability.markLeft(pr.getTargetHead());
        reachability.markRight(pr.getSourceHead());
        reachability.collect(null, result, null, CancelCheck.NEVER);

        result.addAll(pr.getCommits());

        return result;
    }

    /**
     * Builds the common event payload: pr fields for the new state, prOld fields for the old state
     * when given, the repository name, and the short id of the new reviews-ref commit.
     */
    @NotNull
    private static EventBuilder newEventData(@Nullable PullRequest pr, @Nullable PullRequest oldPr, @NotNull String repoName, @NotNull CommitId newRef) {
        if (repoName == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        if (newRef == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        EventBuilder data = new EventBuilder();
        if (pr != null) addPullRequestFields(pr, "pr", data);
        if (oldPr != null) addPullRequestFields(oldPr, "prOld", data);
        data.put("repo.name", repoName);
        data.put("meta.commit", CommitIds.shortCommitId(newRef));
        if (data == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return data;
    }

    /**
     * Writes fields under the given tag prefix; for example, pr.name joins the short branch names
     * as in feature->main. The integration commit, update info and assignees are added only when
     * present, with assignees joined by a comma and a space.
     */
    @NotNull
    private static EventBuilder addPullRequestFields(@NotNull PullRequest pr, @NotNull String tag, @NotNull EventBuilder data) {
        if (pr == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (tag == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (data == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }

        data.put(tag + "." + "name", pr.getSource().shortName() + "->" + pr.getTarget().shortName());
        data.put(tag + "." + "source", pr.getSource().shortName());
        data.put(tag + "." + "target", pr.getTarget().shortName());
        data.put(tag + "." + "text", pr.getEntry().getMessage().getContent());
        data.put(tag + "." + "sourceHead", CommitIds.shortCommitId(pr.getSourceHead()));
        data.put(tag + "." + "targetHead", CommitIds.shortCommitId(pr.getTargetHead()));

        CommitId icommit = pr.getIntegrationCommit();
        if (icommit != null) {
            data.put(tag + "." + "integrationCommit", CommitIds.shortCommitId(icommit));
        }

        ReviewIdent creation = pr.getCreation();
        data.put(tag + "." + "createdAt", String.valueOf(creation.getTimestamp()));
        data.put(tag + "." + "createdBy", ReviewIdent.formatUser(creation));

        ReviewIdent updated = pr.getUpdated();

        if (updated != null) {
            data.put(tag + "." + "updatedAt", String.valueOf(updated.getTimestamp()));
            data.put(tag + "." + "updatedBy", ReviewIdent.formatUser(updated));
        }

        List assignees = pr.getAssignees();
        if (assignees.size() > 0) {
            StringBuilder aStr = new StringBuilder();
            for (String assignee : (List<String>) assignees) {
                if (aStr.length() > 0) aStr.append(", ");
                aStr.append(assignee);
            }
            data.put(tag + "." + "assignees", aStr.toString());
        }
        
        if (data == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return data;
    }

    /**
     * Names the directory cannot find are dropped, so an unknown assignee gets no notification.
     */
    private static Set resolveAssigneeSet(List assignees, ReviewUserDirectory directory) {
        Set result = new HashSet<>();
        for (String assignee : (List<String>) assignees) {
            ReviewUser user = directory.findUser(assignee);
            if (user != null) {
                result.add(new Recipient(user.getName(), user.getEmail()));
            }
        }
        return result;
    }

    /**
     * The collector sees the repository through a RepositoryContext, whose repository check does
     * nothing.
     */
    @NotNull
    private static ReviewCollector createCollector(@NotNull LocalRepository local) {
        if (local == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        ReviewCollector collector = new ReviewCollector(new RepositoryContext(local));
        if (collector == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return collector;
    }

    // Reads "<old-sha> <new-sha> <ref>" lines and returns the change of the reviews ref, if any.
    @Nullable
    private static Pair readRefChange(@NotNull InputStream inputStream) throws IOException {
        if (inputStream == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        String line;
        // Only the first line naming the reviews ref with two valid ids is returned, and the lines
        // after it are not read.
        while ((line = Strings.trimToNull(reader.readLine())) != null) {
            List parts = Strings.split(line, " ", false);
            // Lines that do not split into exactly three space-separated parts are logged and
            // skipped, and so are reviews-ref lines with invalid ids.
            if (parts.size() == 3) {
                LOG.debug("Ref change: " + parts);

                String refName = (String) parts.get(2);
                if (ReviewCollector.reviewsRef.equals(FullRefName.of(refName))) {
                    String oldSHA = (String) parts.get(0);
                    String newSHA = (String) parts.get(1);

                    if (ObjectIdConverter.isObjectId(oldSHA) && ObjectIdConverter.isObjectId(newSHA)) {
                        // Only the old id uses the try variant, and buildEvents treats a null old
                        // id as the ref having no earlier state.
                        CommitId oldRef = ObjectIdConverter.tryParseObjectRef(oldSHA);
                        CommitId newRef = ObjectIdConverter.parseObjectRef(newSHA);

                        return new Pair(oldRef, newRef);
                    } else {
                        LOG.error("Invalid SHAs for line: '" + line + "'");
                    }
                }
            } else {
                LOG.error("Unexpected line received: '" + line + "'");
            }
        }

        return null;
    }

    /**
     * Entries that parse as pull request links are skipped and those that convert to a comment are
     * kept; equal comments collapse in the set.
     */
    private static Set collectComments(Collection entries) {
        Set result = new HashSet<>();
        for (ReviewEntry entry : (Collection<ReviewEntry>) entries) {
            PullRequestLink link = PullRequestLink.fromEntry(entry);
            if (link != null) continue;

            ReviewComment comment = ReviewComment.from(entry);
            if (comment != null) result.add(comment);
        }

        return result;
    }
}
