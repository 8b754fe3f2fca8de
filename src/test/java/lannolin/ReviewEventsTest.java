/*
 * Checks which events ReviewEvents.buildEvents derives from a push of a ReviewRepo's review
 * database, and who receives each one. setUp builds a fresh repository with user Bob (alias
 * bobby), the shipped role mapping, and a config.users that names people for project.git and
 * other.git. Most tests push once to record the pull request's starting state, then change
 * something and push again. The second push's events are then compared against what that change
 * alone should produce.
 */
package lannolin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.MethodSource;

// The events ReviewEvents.buildEvents reads off a push of the review database, and whom each one goes to.
class ReviewEventsTest {

    /**
     * A committer header for Carol at time 2000; the recipients test expects notes that carry it
     * to make Carol the updater.
     */
    private static final String CAROL_EDITS = ReviewRepo.by("committer", "Carol", 2000);

    @TempDir
    File tmp;
    private ReviewRepo repo;
    private RoleMapping roles;
    private UserConfig users;

    @BeforeEach
    void setUp() throws Exception {
        repo = new ReviewRepo(tmp);
        repo.user("Bob", "bobby");
        roles = RoleMapping.load(new File("src/main/dist/config.roles"));
        File config = new File(tmp, "config.users");
        // Only the project.git line applies to this repository, so the curators expected later are
        // Jane and Carol, never Otto.
        Files.writeString(config.toPath(), "project.git: Jane Curator <jane@example.com>, Carol <carol@example.com>\nother.git: Otto <otto@example.com>\n");
        users = UserConfig.load(config);
    }

    private List<EventRecord> push() throws Exception {
        // Reads the push from the file that repo.push() returns, closing the stream once the
        // events are built.
        try (InputStream in = new FileInputStream(repo.push())) {
            return ReviewEvents.buildEvents(repo.dir, roles, users, in).getEvents();
        }
    }

    private static String types(List<EventRecord> events) {
        return events.stream().map(e -> e.getType().getValue()).collect(Collectors.joining(" "));
    }

    private static TreeSet<String> addresses(EventRecord event) {
        // A TreeSet prints the addresses sorted and collapses a person who is reached through
        // several roles.
        return ((Set<Recipient>) event.getRecipients()).stream().map(Recipient::getAddress).collect(Collectors.toCollection(TreeSet::new));
    }

    @Test
    void firstPushOfTheDatabaseReportsItsPullRequestsAsCreated() throws Exception {
        repo.pullRequest("Please review");

        List<EventRecord> events = push();

        assertEquals("prCreated", types(events));
        Map values = events.get(0).getValues();
        // The name is source->target, and createdBy is formatted as name <email>.
        assertEquals("feature->master", values.get("pr.name"));
        assertEquals("Alice <alice@example.com>", values.get("pr.createdBy"));
        assertEquals("project.git", values.get("repo.name"));
    }

    static Stream<Arguments> changes() {
        // Each pair is the expected event types and the change to make after the first push, with
        // an empty string meaning no event. A comment on the target alone touches no pull request.
        // Several changes in one note give several events, listed here in the order closed,
        // assigned, edited.
        return Stream.of(
                Arguments.of("", (Consumer<ReviewRepo>) r -> r.comment(r.t, null, 3000, "unrelated")),
                Arguments.of("prEdited", (Consumer<ReviewRepo>) r -> r.pullRequest("Please review, v2", CAROL_EDITS)),
                Arguments.of("prAssigned", (Consumer<ReviewRepo>) r -> r.pullRequest("Please review", "assignees: bob@example.com")),
                Arguments.of("prUpdated", (Consumer<ReviewRepo>) r -> r.pullRequest("Please review", CAROL_EDITS,
                        "source-head: " + r.s2.name(), "tip-head: " + r.h2.name(), "heads: " + r.h1.name())),
                Arguments.of("prClosed", (Consumer<ReviewRepo>) r -> r.pullRequest("Please review", "closed: true")),
                Arguments.of("prIntegrated", (Consumer<ReviewRepo>) r -> r.pullRequest("Please review", "closed: true", "integration-commit: " + r.h1.name())),
                Arguments.of("prClosed prAssigned prEdited", (Consumer<ReviewRepo>) r -> r.pullRequest("Done", "closed: true", "assignees: alice")),
                Arguments.of("prModified", (Consumer<ReviewRepo>) r -> r.pullRequest("Please review", "priority: high")),
                Arguments.of("prDeleted", (Consumer<ReviewRepo>) r -> r.db.keySet().removeIf(p -> p.startsWith("ref/"))));
    }

    // each change of a pull request is its event, and only that: a new version of a note is no deletion, and headers
    // changed along with a known change are no prModified (a new vote: voteKindNamesTheReview)
    @ParameterizedTest(name = "{index} {0}")
    @MethodSource("changes")
    void eachChangeOfAPullRequestIsItsEvent(String expected, Consumer<ReviewRepo> change) throws Exception {
        repo.pullRequest("Please review");
        // The first push only records the base state; its events are not checked.
        push();

        change.accept(repo);

        assertEquals(expected, types(push()));
    }

    @Test
    void changesOfAPullRequestCarryTheirValuesBeforeAndAfter() throws Exception {
        repo.pullRequest("Please review", "assignees: bob@example.com");
        push();

        // The same assignees with a new priority header give an event whose values carry the
        // attributes both before and after.
        repo.pullRequest("Please review", "priority: high", "assignees: bob@example.com");
        Map modified = push().get(0).getValues();
        repo.db.keySet().removeIf(p -> p.startsWith("ref/"));
        // Removing the ref/ entries deletes the pull request, so only prOld values remain.
        Map deleted = push().get(0).getValues();

        // rawAttributes holds key=value lines, so priority=high with its newline is present after
        // the change and absent before it.
        assertTrue(((String) modified.get("pr.rawAttributes")).contains("priority=high\n"), modified.toString());
        assertFalse(((String) modified.get("prOld.rawAttributes")).contains("priority"), modified.toString());
        assertEquals("bob@example.com", modified.get("prOld.assignees"));
        assertEquals("feature->master", deleted.get("prOld.name"));
        assertNull(deleted.get("pr.name"));
    }

    @Test
    void pullRequestWithANoteLeftIsNotDeleted() throws Exception {
        repo.pullRequest("Please review");
        // A second note version of the same pull request, kept by its path; removing it later
        // still leaves the first, so no prDeleted follows.
        String diverged = repo.note(repo.prAnchor, ReviewRepo.PR, null, "Please review",
                ReviewRepo.by("author", "Alice", 1500), "target: refs/heads/master", "target-head: " + repo.t.name(),
                "source-head: " + repo.s1.name(), "tip-head: " + repo.h1.name());
        push();

        repo.db.remove(diverged);

        assertEquals("", types(push()));
    }

    // a new vote (not one from before) mails its kind; comments made in the same push on the pull request's commits
    // (source side, or its heads) go with it, oldest first; comments on the target or from before the push do not
    @Test
    void voteCarriesTheNewCommentsOnThePullRequestsCommits() throws Exception {
        repo.pullRequest("Please review");
        // This vote and the remark come before the first push, so neither may reappear in the new
        // event.
        repo.vote("rejected", 1200);
        repo.comment(repo.s1, null, 1500, "old remark");
        push();

        repo.vote("approved", 4000);
        repo.comment(repo.s1, "src/b.txt", 3000, "typo here");
        // Added out of order: the body must list first look (2000) before typo here (3000).
        repo.comment(repo.h1, null, 2000, "first look");
        repo.comment(repo.t, "a.txt", 2500, "not in this pull request");
        List<EventRecord> events = push();

        assertEquals("prReviewed", types(events));
        EventRecord event = events.get(0);
        Map values = event.getValues();
        assertEquals("approved", values.get("review.kind"));
        assertEquals("carol@example.com", values.get("review.reviewer"));
        assertEquals("LGTM", values.get("review.text"));
        // Two comments count, those on s1 and h1; the one on the target t and the old remark are
        // left out.
        assertEquals("2", values.get("review.commentCount"));
        String body = TemplateStore.load(new File("src/main/dist/templates/email")).formatBody(event);
        // The template prints each comment as path, colon, text, so a comment without a path
        // starts with a bare colon.
        assertTrue(body.contains("Comments: 2\n:\nfirst look\n\nsrc/b.txt:\ntypo here\n\n--"), body);
    }

    // each kind is its own review.kind, one prReviewed event; an unknown kind is none
    @ParameterizedTest
    @CsvSource({"approved, approved", "neutral, reviewed", "rejected, rejected", "maybe, ''"})
    void voteKindNamesTheReview(String kind, String expected) throws Exception {
        repo.pullRequest("Please review");
        push();

        // neutral is reported as reviewed, and the unknown kind maybe yields no prReviewed, which
        // joins to the empty string.
        repo.vote(kind, 3000);

        assertEquals(expected, push().stream().map(e -> (String) e.getValues().get("review.kind")).collect(Collectors.joining()));
    }

    // assignees are found among the database's users by alias, e-mail or name in any letter case (unknown ones are
    // left out), curators are those of this repository in config.users, and a person in several roles gets one mail
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "creator | [alice@example.com]",
            "updater | [carol@example.com]",
            "assignees | [bob@example.com, dave@example.com, erin@example.com]",
            "curators | [carol@example.com, jane@example.com]",
            "creator, updater, assignees, curators | [alice@example.com, bob@example.com, carol@example.com, dave@example.com, erin@example.com, jane@example.com]"})
    void recipientsOfEachRole(String role, String expected) throws Exception {
        StringBuilder mapping = new StringBuilder();
        // Every event type is mapped to the roles under test, so the event from the second push
        // goes to exactly those roles.
        for (ReviewEventType type : (List<ReviewEventType>) ReviewEventType.ALL) {
            mapping.append(type.getValue()).append(": ").append(role).append('\n');
        }
        roles = RoleMapping.load(new ByteArrayInputStream(mapping.toString().getBytes(StandardCharsets.UTF_8)));
        repo.user("Dave", "");
        repo.user("Erin", "");
        repo.pullRequest("Please review", "assignees: BOBBY, Dave@Example.com, ERIN, nobody");
        push();

        // Carol edits the text and leaves the assignees unchanged; the recipients of the resulting
        // event follow the mapping built above.
        repo.pullRequest("Please review, v2", CAROL_EDITS, "assignees: BOBBY, Dave@Example.com, ERIN, nobody");

        // In the last row all roles combine, yet Carol, who is both updater and curator, is listed
        // once.
        assertEquals(expected, addresses(push().get(0)).toString());
    }
}
