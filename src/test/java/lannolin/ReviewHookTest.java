/*
 * Runs ReviewHook end to end, the way git would call it after a push. Each test copies the shipped
 * distribution into a temp directory and starts GreenMail on a free port. It then builds review
 * notes through ReviewRepo, pushes them and calls run with the repository path and the input file.
 * Checks cover the trimmed stderr text, the received mails, the hook log and whether the input
 * file still exists. The log-dir property and System.err are process-wide, so setUp, tearDown and
 * run set them and restore them for each test.
 */
package lannolin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.stream.Stream;

import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

// The hook as git runs it: ReviewHook.run with the shipped configuration in its directory (smartgit.logdir) and
// GreenMail as the SMTP server.
class ReviewHookTest {

    /**
     * The whole trimmed stderr must equal this single line, for the verify run and for a normal
     * run alike.
     */
    private static final String MISCONFIGURED = "Distributed Reviews hook failed due to a misconfiguration or internal error (check the server logs for details)";
    private static final String LAUNCH_ERROR = "Distributed Reviews hook incorrectly launched.";

    @TempDir
    File tmp;
    private File hook;
    private ReviewRepo repo;
    private GreenMail mail;

    @BeforeEach
    void setUp() throws IOException {
        hook = new File(tmp, "hook");
        Path dist = Path.of("src/main/dist");
        // Files.walk yields dist itself first, with an empty relative path, so the first copy
        // creates the hook directory. Parents come before their children, so each file's directory
        // already exists when it is copied.
        try (Stream<Path> files = Files.walk(dist)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, hook.toPath().resolve(dist.relativize(file).toString()));
            }
        }
        // Port 0 lets the server pick a free port, and the next line writes that port into
        // config.email. This only works while the shipped file contains exactly
        // "mail.smtp.port=25".
        mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        edit("config.email", "mail.smtp.port=25", "mail.smtp.port=" + mail.getSmtp().getPort());
        System.setProperty("smartgit.logdir", hook.getPath());
        repo = new ReviewRepo(tmp);
        // Bob's user note lives only in db until the first push commits it.
        repo.user("Bob", "bobby");
    }

    @AfterEach
    void tearDown() {
        mail.stop();
        System.clearProperty("smartgit.logdir");
    }

    /**
     * Replaces every occurrence of from with to. If from does not occur, the file is written back
     * unchanged.
     */
    private void edit(String name, String from, String to) throws IOException {
        Path file = hook.toPath().resolve(name);
        Files.writeString(file, Files.readString(file).replace(from, to));
    }

    // runs the hook and returns what it printed on stderr
    private String run(String... args) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush is on and the charset matches the decoding below, so nothing printed is lost
        // or garbled.
        System.setErr(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            new ReviewHook().run(args);
        } finally {
            System.setErr(err);
        }
        // Trimming lets a silent run compare equal to "" and ignores a trailing newline.
        return out.toString(StandardCharsets.UTF_8).trim();
    }

    private String log() throws IOException {
        return Files.readString(hook.toPath().resolve("lannolin-server-hook.log"));
    }

    @Test
    void pushCreatingAPullRequestMailsItsCreatorAssigneeAndCurator() throws Exception {
        // The first push holds only Bob's user note. The second push's input runs from that commit
        // to one that adds the pull request.
        repo.push();
        repo.pullRequest("Please review", "assignees: bob");
        File input = repo.push();

        assertEquals("", run(repo.dir.getPath(), input.getPath()));

        // A TreeSet sorts and de-duplicates the recipients, so delivery order does not matter.
        TreeSet<String> to = new TreeSet<>();
        for (MimeMessage message : mail.getReceivedMessages()) {
            to.add(message.getHeader("To", ","));
            assertEquals("[project.git] Pull request created: feature->master", message.getSubject());
            assertEquals("Distributed Reviews <reviews@example.com>", message.getHeader("From", ","));
            assertTrue(GreenMailUtil.getBody(message).startsWith("Alice <alice@example.com> created the pull request feature->master."));
        }
        assertEquals("[Alice <alice@example.com>, Bob <bob@example.com>, Jane Curator <jane@example.com>]", to.toString());
        // A completed normal run deletes its input file, while the verify run below leaves it in
        // place.
        assertFalse(input.exists());
    }

    @Test
    void verifyRunChecksTheConfigurationAndStops() throws Exception {
        repo.pullRequest("Please review");
        File input = repo.push();

        assertEquals("", run("--verify-configuration-only", repo.dir.getPath(), input.getPath()));

        assertEquals(0, mail.getReceivedMessages().length);
        assertTrue(input.exists());
        assertTrue(log().contains("Review Hook verify " + repo.dir.getPath()));
    }

    // a broken configuration is one line on stderr and its reason in the log, for the verify run as for a push
    @ParameterizedTest(name = "{index} {0}")
    @CsvSource(delimiter = '|', value = {
            "config.roles | \\nprDeleted: creator, assignees, curators | '' | Missing role mapping for: [prDeleted]",
            "config.roles | assignees | reviewers | Invalid role 'reviewers'",
            "config.users | Jane Curator <jane@example.com> | jane@example.com | Invalid user 'jane@example.com'",
            "templates/email/prReviewed | | | templates/email/prReviewed",
            "config.email | | | config.email"})
    void misconfigurationIsReported(String file, String from, String to, String reason) throws Exception {
        repo.pullRequest("Please review");
        File input = repo.push();
        // CsvSource gives null for an empty unquoted column but "" for ''. So the two template
        // rows delete the file, while the first row edits config.roles to drop the prDeleted line.
        // The literal backslash-n in that row is turned into a real newline before the replace.
        if (to == null) {
            new File(hook, file).delete();
        } else {
            edit(file, from.replace("\\n", "\n"), to);
        }

        assertEquals(MISCONFIGURED, run("--verify-configuration-only", repo.dir.getPath(), input.getPath()));
        assertEquals(MISCONFIGURED, run(repo.dir.getPath(), input.getPath()));

        // The reason is passed as the assertion message, so a failure names the row.
        assertTrue(log().contains(reason), reason);
        assertEquals(0, mail.getReceivedMessages().length);
    }

    // REPO, INPUT: the repository and its input file; NOREPO: a directory outside any repository
    @ParameterizedTest(name = "{index} {0}")
    @CsvSource(delimiter = '|', value = {
            "'' | Invalid parameters: []",
            "--verify-configuration-only | Invalid parameters",
            "REPO INPUT more | Invalid parameters",
            "NOREPO INPUT | Could not determine repository root",
            "REPO MISSING | does not exist"})
    void wrongLaunchIsReported(String args, String reason) throws Exception {
        // The push writes the input file, so INPUT names a file that exists.
        File input = repo.push();
        // An empty args string splits to one empty token, which the filter drops, leaving an empty
        // argv and the "[]" in the expected reason. NOREPO is replaced before REPO; otherwise its
        // "REPO" part would be replaced first.
        String[] argv = Arrays.stream(args.split(" ")).filter(a -> !a.isEmpty())
                .map(a -> a.replace("NOREPO", hook.getPath()).replace("REPO", repo.dir.getPath())
                        .replace("INPUT", input.getPath()).replace("MISSING", new File(tmp, "missing").getPath()))
                .toArray(String[]::new);

        assertEquals(LAUNCH_ERROR, run(argv));
        assertTrue(log().contains(reason), reason);
    }

    @Test
    void inputWithoutTheReviewsRefHasNoEvents() throws Exception {
        repo.pullRequest("Please review");
        repo.push();
        // This input line moves refs/heads/master from T to S1 and never touches the reviews ref.
        // The run still deletes the input and sends no mail.
        File input = repo.input(repo.t.name() + " " + repo.s1.name() + " refs/heads/master");

        assertEquals("", run(repo.dir.getPath(), input.getPath()));

        assertTrue(log().contains("... no events"));
        assertFalse(input.exists());
        assertEquals(0, mail.getReceivedMessages().length);
    }

    @Test
    void unreachableMailServerIsReportedForEachRecipient() throws Exception {
        repo.pullRequest("Please review");
        File input = repo.push();
        // Stopping the server after the push makes every send fail. With no assignees header there
        // are two recipients, so two stderr lines are expected.
        mail.stop();

        String err = run(repo.dir.getPath(), input.getPath());

        assertEquals(2, err.lines().count(), err);
        assertTrue(err.contains("failed to send email to alice@example.com (check the server log for details)"), err);
        assertTrue(err.contains("failed to send email to jane@example.com"), err);
    }
}
