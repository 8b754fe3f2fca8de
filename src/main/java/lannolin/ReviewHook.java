/*
 * Runs the review notification hook as a command-line step. It sets up file logging, checks its
 * arguments and loads mail, role, user and template configuration from the log directory. It then
 * builds review events from the input file and mails each event to each of its recipients.
 * Failures are logged and reported on standard error, and apart from a failed send to a single
 * recipient each one ends the run. An optional verify flag stops the run once configuration has
 * loaded.
 */
package lannolin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.mail.MessagingException;

public class ReviewHook {

    /**
     * Expects an optional --verify-configuration-only flag, then the repository path and the input
     * file; the flag is recognised only in first position.
     */
    public void run(String[] args) {
        File logDir;
        // Without the log directory property, the directory holding this class's file is used and
        // written back into the property, so later reads of it agree.
        if (System.getProperty("smartgit.logdir") == null) {
            File file = ClassUtils.getClassFile(ReviewHook.class);
            logDir = ((File) Assertions.requireNonNull(file)).getParentFile();
            System.setProperty("smartgit.logdir", logDir.getAbsolutePath());
        } else {
            logDir = new File(System.getProperty("smartgit.logdir"));
        }

        Logger logger;
        try {
            // Logging is set up first because every later failure is reported through it; if setup
            // fails, only standard error gets a message.
            logger = setupLogging(logDir);
        } catch (IOException ex) {
            System.err.println("Distributed Reviews hook failed to set up logging, this is probably a permission problem (" + ex.getMessage() + ")");
            return;
        }

        List arglist = new ArrayList(Arrays.asList(args));
        boolean verify = false;
        if (arglist.size() >= 1 && "--verify-configuration-only".equals(arglist.get(0))) {
            verify = true;
            arglist.remove(0);
        }

        // Exactly two arguments must remain once the flag is removed: --verify-configuration-only
        // /srv/repo in.txt leaves two and passes.
        if (arglist.size() != 2) {
            logger.error("Invalid parameters: " + Arrays.asList(args));
            System.err.println("Distributed Reviews hook incorrectly launched.");
            return;
        }

        File repoRoot = new File((String) arglist.get(0));
        File inputFile = new File((String) arglist.get(1));

        logger.info("Review Hook " + (verify ? "verify" : "invoked on") + " " + repoRoot + ", input from " + inputFile + " (version: " + readProperty("smartgit.commit", "id") + ")");

        String[] propNames = {
                "java.version",
                "java.class.path",
                "java.library.path"
        };

        for (String name : propNames) {
            logger.info(name + ": " + System.getProperty(name));
        }

        // The path is resolved to its working tree root, which is what buildEvents opens, and a
        // null result ends the run.
        File wcRoot = LocalRepository.findWorkingTree(repoRoot, DetectedFileSystem.shared);

        if (wcRoot == null) {
            logger.error("Could not determine repository root for '" + repoRoot + "'.");
            System.err.println("Distributed Reviews hook incorrectly launched.");
            return;
        }

        if (!inputFile.isFile()) {
            logger.error("Input file '" + inputFile + "' does not exist.");
            System.err.println("Distributed Reviews hook incorrectly launched.");
            return;
        }

        RoleMapping roleMapping;
        UserConfig users;
        Mailer mailer;
        try {
            Properties props = new Properties();
            // The manual close with addSuppressed below behaves like try-with-resources: a close
            // failure is attached to a load failure instead of replacing it. The same pattern is
            // used for the input stream and in readProperty.
            InputStream input = new FileInputStream(new File(logDir, "config.email"));

            Throwable primary = null;
            try {
                props.load(input);
            } catch (Throwable ex) {
                primary = ex;
                throw ex;
            } finally {
                if (input != null) {
                    if (primary != null) {
                        try {
                            input.close();
                        } catch (Throwable suppressed) {
                            primary.addSuppressed(suppressed);
                        }
                    } else {
                        input.close();
                    }
                }

            }

            // All configuration sits beside the logs. Any failure here, from a missing file to a
            // mailer that cannot be created, ends the run before the input is read.
            TemplateStore store = TemplateStore.load(new File(logDir, "templates/email"));
            roleMapping = RoleMapping.load(new File(logDir, "config.roles"));
            users = UserConfig.load(new File(logDir, "config.users"));
            mailer = Mailer.create(props, store);
        } catch (Throwable ex) {
            logger.warn(ex.getMessage(), ex);
            System.err.println("Distributed Reviews hook failed due to a misconfiguration or internal error (check the server logs for details)");
            return;
        }

        // Verify mode returns after loading the configuration and leaves the input file untouched.
        if (verify) {
            return;
        }

        try {
            InputStream meta = new FileInputStream(inputFile);

            Throwable primary = null;
            ReviewEvents events;
            try {
                events = ReviewEvents.buildEvents(wcRoot, roleMapping, users, meta);
            } catch (Throwable ex) {
                primary = ex;
                throw ex;
            } finally {
                if (meta != null) {
                    if (primary != null) {
                        try {
                            meta.close();
                        } catch (Throwable suppressed) {
                            primary.addSuppressed(suppressed);
                        }
                    } else {
                        meta.close();
                    }
                }

            }

            // The input is deleted once parsed, before any mail is sent and even when there are no
            // events. If parsing throws, the outer catch runs and the file stays.
            FileUtils.deleteWithRetry(inputFile);

            if (events == null) {
                logger.info("... no events");
                return;
            }

            // Mail goes out once per event and recipient, and a messaging failure for one
            // recipient is logged while the loop carries on with the rest.
            for (EventRecord event : (List<EventRecord>) events.getEvents()) {
                for (Recipient recipient : (Set<Recipient>) event.getRecipients()) {

                    logger.info("Sending event " + event + " to " + recipient.getAddress());
                    try {
                        mailer.send(event, recipient);
                        logger.info(" ... done");
                    } catch (MessagingException ex) {
                        logger.warn("FAILED: " + ex.getMessage(), ex);
                        System.err.println("Distributed Reviews hook failed to send email to " + recipient.getAddress() + " (check the server log for details)");
                    }
                }
            }
        } catch (Throwable ex) {
            // Any other exception, including a non-messaging one thrown while sending, ends all
            // remaining sends.
            logger.warn(ex.getMessage(), ex);
            System.err.println("Distributed Reviews hook failed due to a misconfiguration or internal error (check the server logs for details)");
        }

    }

    /**
     * Creates logger.properties from the bundled template when it is absent, then installs a file
     * logger. Its lines are prefixed with the text of the runtime name before the first @, so
     * 4242@host gives the prefix 4242 followed by a space.
     */
    private static Logger setupLogging(File logDir) throws IOException {
        String pid = ManagementFactory.getRuntimeMXBean().getName().replaceAll("@.*", "");

        File logConfig = new File(logDir, "logger.properties");
        if (!logConfig.isFile()) {
            URL logTemplate = (URL) Assertions.requireNonNull(ClassUtils.getClassResource(ReviewHook.class, "/lannolin/logger.properties"));
            FileUtils.downloadFile(logTemplate, logConfig);
        }

        Assertions.setHandler(new AssertionReporter());

        LoggerFactory.setProvider(new FileLoggerProvider(logConfig, null, pid + " "));

        return LoggerFactory.getLogger("smartgit.startup");
    }

    /**
     * Returns ? when the bundled resource is missing or cannot be read, an empty string when the
     * key is absent, and the trimmed value otherwise.
     */
    private static String readProperty(String resourceName, String key) {
        try {
            URL resource = ClassUtils.getClassResource(ReviewHook.class, "/lannolin/" + resourceName);
            if (resource == null) {
                return "?";
            } else {
                Properties props = new Properties();
                InputStream in = resource.openStream();

                Throwable primary = null;

                try {
                    props.load(in);
                } catch (Throwable ex) {
                    primary = ex;
                    throw ex;
                } finally {
                    if (in != null) {
                        if (primary != null) {
                            try {
                                in.close();
                            } catch (Throwable suppressed) {
                                primary.addSuppressed(suppressed);
                            }
                        } else {
                            in.close();
                        }
                    }

                }

                String result = props.getProperty(key);
                return result != null ? result.trim() : "";
            }
        } catch (IOException ex) {
            return "?";
        }
    }
}
