/*
 * Builds a bare JGit repository for the hook tests and keeps the review database as a map from
 * note path to note text. note and its wrappers pullRequest, vote, comment and user only change
 * db. push then writes every db entry into a fresh tree, commits it on top of the previous reviews
 * commit and force-moves REF onto it. It returns the input file the hook reads. All objects go
 * through one inserter, which is flushed after each commit.
 */
package lannolin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheBuilder;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.RefUpdate;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.TreeFormatter;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;

// A bare repository "project.git": target head T, source heads S1 -> S2 on top of it, tip-head merges H1 = (T, S1)
// and H2 = (T, S2), and a review database edited note by note in db and pushed onto refs/meta/smartgit/reviews.
final class ReviewRepo {

    static final String REF = "refs/meta/smartgit/reviews";
    /**
     * This is the blob id of a fixed text, so it is the same on every run and has the 40 hex
     * characters that split expects.
     */
    static final String PR = hex("pull request");

    final File dir;
    final ObjectId t, s1, s2, h1, h2;
    final String prAnchor;
    final Map<String, String> db = new HashMap<>();
    private final Repository repo;
    private final ObjectInserter inserter;
    /**
     * Stays zero until the first push, so the first input line starts with the zero id and the
     * first reviews commit has no parent.
     */
    private ObjectId head = ObjectId.zeroId();
    /**
     * This counter goes into every version id, so two notes with the same id still get distinct
     * versions and paths.
     */
    private int versions;

    ReviewRepo(File parent) throws IOException {
        dir = new File(parent, "project.git");
        repo = FileRepositoryBuilder.create(dir);
        repo.create(true);
        inserter = repo.newObjectInserter();
        // Every commit shares this empty tree and differs only in message and parents. T itself
        // has a "base" commit as its parent.
        ObjectId empty = inserter.insert(new TreeFormatter());
        t = commit(empty, "T", commit(empty, "base"));
        s1 = commit(empty, "S1", t);
        s2 = commit(empty, "S2", s1);
        h1 = commit(empty, "H1", t, s1);
        h2 = commit(empty, "H2", t, s2);
        prAnchor = "ref/heads feature/" + split(t.name()) + "/h";
    }

    static String hex(String seed) {
        // idFor only computes the blob id and stores nothing, so equal seeds always give equal
        // ids.
        return new ObjectInserter.Formatter().idFor(Constants.OBJ_BLOB, seed.getBytes(StandardCharsets.UTF_8)).name();
    }

    static String split(String hex) {
        // For example, "ab12…" becomes "ab/12…", the 2/38 layout used in note paths.
        return hex.substring(0, 2) + "/" + hex.substring(2);
    }

    // "<role>-name/-email/-date" headers of a person (mail address: lower-case name at example.com)
    static String by(String role, String name, long date) {
        return role + "-name: " + name + "\n" + role + "-email: " + name.toLowerCase() + "@example.com\n" + role + "-date: " + date;
    }

    // puts a new note version at <anchor>/<c2>/<c38 of id>/<version> and returns its path
    String note(String anchor, String id, String replaces, String body, String... headers) {
        // The counter is pre-incremented, so the first note made is hex(id + "1").
        String version = hex(id + ++versions);
        StringBuilder s = new StringBuilder("id: " + version + "\n");
        if (replaces != null) {
            s.append("replaces: ").append(replaces).append('\n');
        }
        for (String header : headers) {
            s.append(header).append('\n');
        }
        String path = anchor + "/" + split(id) + "/" + version;
        // The body follows a "content" line. A note at the same path would be overwritten.
        db.put(path, s.append("content\n").append(body).toString());
        return path;
    }

    // the next version of the pull request PR, feature -> master by Alice (it replaces the one in db); headers add or override
    String pullRequest(String body, String... headers) {
        Map<String, String> map = new LinkedHashMap<>();
        String defaults = by("author", "Alice", 1000) + "\ntarget: refs/heads/master\ntarget-head: " + t.name()
                + "\nsource-head: " + s1.name() + "\ntip-head: " + h1.name();
        // Later lines override earlier ones with the same key, and LinkedHashMap keeps the key's
        // first position. Lines without ": " after the first character are skipped, such as the
        // empty line when headers is empty.
        for (String line : (defaults + "\n" + String.join("\n", headers)).split("\n")) {
            int i = line.indexOf(": ");
            if (i > 0) {
                map.put(line.substring(0, i), line.substring(i + 2));
            }
        }
        // Each call removes the previous version before adding the new one, so at most one PR note
        // is in db.
        String old = db.keySet().stream().filter(p -> p.startsWith(prAnchor + "/" + split(PR))).findFirst().orElse(null);
        db.remove(old);
        String[] lines = map.entrySet().stream().map(e -> e.getKey() + ": " + e.getValue()).toArray(String[]::new);
        // The replaces header is the last path segment of the previous note, which is that note's
        // version id.
        return note(prAnchor, PR, old == null ? null : old.substring(old.lastIndexOf('/') + 1), body, lines);
    }

    String vote(String kind, long date) {
        // The id comes from the kind, so two votes of the same kind share an id but get different
        // versions.
        return note("note/" + split(PR) + "/h", hex("vote" + kind), null, "LGTM",
                by("author", "Carol", date), "kind: " + kind, "source-head: " + s1.name());
    }

    // a comment on commit, on its file path (or on the whole commit when path is null)
    String comment(ObjectId commit, String path, long date, String text) {
        String anchor = "commit/" + split(commit.name()) + (path == null ? "/h" : "/f/" + path);
        return note(anchor, hex(text), null, text, by("author", "Bob", date));
    }

    void user(String name, String aliases) {
        note("global/users/" + name.toLowerCase() + "@example.com", hex(name), null, "", "name: " + name, "aliases: " + aliases);
    }

    // commits db, moves the reviews ref onto it and returns the input file "<old> <new> <ref>" of that push
    File push() throws IOException {
        // A fresh in-core index holds all of db, so notes removed from db are absent from the new
        // tree.
        DirCache index = DirCache.newInCore();
        DirCacheBuilder builder = index.builder();
        for (Map.Entry<String, String> e : db.entrySet()) {
            DirCacheEntry entry = new DirCacheEntry(e.getKey());
            entry.setFileMode(FileMode.REGULAR_FILE);
            entry.setObjectId(inserter.insert(Constants.OBJ_BLOB, e.getValue().getBytes(StandardCharsets.UTF_8)));
            builder.add(entry);
        }
        builder.finish();
        ObjectId old = head;
        ObjectId tree = index.writeTree(inserter);
        head = old.equals(ObjectId.zeroId()) ? commit(tree, "reviews") : commit(tree, "reviews", old);
        RefUpdate update = repo.updateRef(REF);
        update.setNewObjectId(head);
        update.forceUpdate();
        return input(old.name() + " " + head.name() + " " + REF);
    }

    File input(String line) throws IOException {
        // Every push and input call overwrites the same "input" file next to project.git.
        File input = new File(dir.getParentFile(), "input");
        Files.writeString(input.toPath(), line + "\n");
        return input;
    }

    private ObjectId commit(ObjectId tree, String message, ObjectId... parents) throws IOException {
        CommitBuilder commit = new CommitBuilder();
        commit.setTreeId(tree);
        commit.setParentIds(parents);
        commit.setAuthor(new PersonIdent("Tester", "tester@example.com"));
        commit.setCommitter(commit.getAuthor());
        commit.setMessage(message);
        ObjectId id = inserter.insert(commit);
        // Flushing after each commit makes the objects readable from the repository before the
        // hook runs.
        inserter.flush();
        return id;
    }
}
