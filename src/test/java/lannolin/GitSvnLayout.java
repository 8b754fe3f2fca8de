package lannolin;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.RefUpdate;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.lib.TreeFormatter;
import org.eclipse.jgit.util.FS;

/**
 * A git-svn clone made by hand, as `git svn clone --stdlayout` leaves it: svn-remote config,
 * commits with git-svn-id trailers, svn/.metadata and rev_map files. Trunk has r1, r2, r4, r7;
 * the branch "my branch" (git ref name refs/remotes/origin/my%20branch) has r8; master is one
 * local commit on top of trunk: a merge of the branch (first parent r7, second r8).
 */
final class GitSvnLayout implements AutoCloseable {
	/**
	 * The git-svn-id trailers, svn/.metadata and rev_map file names all use this url and uuid, so
	 * they must stay in step.
	 */
	static final String URL = "https://svn.example.com/repo";
	static final String UUID = "1f3e1c2a-5b8d-4c7e-9a0b-2d4f6e8a0c1e";

	final File dir;
	final Repository repo;
	final ObjectId r1, r2, r4, r7, r8, local;
	/**
	 * Milliseconds, raised by 1000 before each commit.
	 */
	private long time = 1700000000000L;

	GitSvnLayout(File dir) throws Exception {
		this.dir = dir;
		repo = Git.init().setDirectory(dir).setInitialBranch("master").call().getRepository();
		StoredConfig config = repo.getConfig();
		config.setString("svn-remote", "svn", "url", URL);
		config.setString("svn-remote", "svn", "fetch", "trunk:refs/remotes/origin/trunk");
		config.setString("svn-remote", "svn", "branches", "branches/*:refs/remotes/origin/*");
		config.setString("svn-remote", "svn", "tags", "tags/*:refs/remotes/origin/tags/*");
		config.save();
		// Written by hand into the git dir, since git-svn keeps reposRoot and uuid there.
		write("svn/.metadata", "[svn-remote \"svn\"]\n\treposRoot = " + URL + "\n\tuuid = " + UUID + "\n");

		r1 = svnCommit("trunk", 1);
		r2 = svnCommit("trunk", 2, r1);
		r4 = svnCommit("trunk", 4, r2);
		r7 = svnCommit("trunk", 7, r4);
		// The branch forks from r2, not r7, and its trailer path is url-escaped as in a real
		// git-svn-id.
		r8 = svnCommit("branches/my%20branch", 8, r2);
		local = commit("merge my branch", r7, r8);
		setRef("refs/remotes/origin/trunk", r7);
		setRef("refs/remotes/origin/my%20branch", r8);
		setRef("refs/heads/master", local);
		// Trunk skips r3, r5 and r6, which the range tests rely on.
		revMap("trunk", 1, r1, 2, r2, 4, r4, 7, r7);
		revMap("my branch", 8, r8); // git-svn keeps the rev_map under the unescaped ref name
	}

	static RepositoryCheck check() {
		return new NoopRepositoryCheck(FS.DETECTED);
	}

	GitRepository open() throws CommandException {
		// The caller closes the returned repository.
		return GitRepository.open(dir, SvnCallbacks.DEFAULT, new RepositoryCheckAdapter(check()));
	}

	ObjectId svnCommit(String path, long revision, ObjectId... parents) throws IOException {
		return commit("svn r" + revision + "\n\ngit-svn-id: " + URL + "/" + path + "@" + revision + " " + UUID + "\n", parents);
	}

	ObjectId commit(String message, ObjectId... parents) throws IOException {
		try (ObjectInserter inserter = repo.newObjectInserter()) {
			CommitBuilder builder = new CommitBuilder();
			// Every commit gets the same empty tree; only the message, parents and time tell them
			// apart.
			builder.setTreeId(inserter.insert(new TreeFormatter()));
			builder.setParentIds(parents);
			PersonIdent person = new PersonIdent("svn", "svn@example.com", time += 1000, 0); // each commit newer than the one before
			builder.setAuthor(person);
			builder.setCommitter(person);
			builder.setMessage(message);
			ObjectId id = inserter.insert(builder);
			inserter.flush();
			return id;
		}
	}

	void setRef(String name, ObjectId id) throws IOException {
		RefUpdate update = repo.updateRef(name);
		update.setNewObjectId(id);
		// Forced, so tests can move a ref to an unrelated commit.
		update.forceUpdate();
	}

	// records of a 4-byte big-endian revision and a 20-byte SHA-1, given as revision, id, revision, id, ...
	void revMap(String branch, Object... records) throws IOException {
		File file = new File(repo.getDirectory(), "svn/refs/remotes/origin/" + branch + "/.rev_map." + UUID);
		file.getParentFile().mkdirs();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < records.length; i += 2) {
				// Revisions must be passed as int values; a long would fail the Integer cast.
				out.writeInt((Integer) records[i]);
				byte[] raw = new byte[20];
				((ObjectId) records[i + 1]).copyRawTo(raw, 0);
				out.write(raw);
			}
		}
	}

	private void write(String path, String content) throws IOException {
		File file = new File(repo.getDirectory(), path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), content);
	}

	@Override
	public void close() {
		repo.close();
	}
}
