/*
 * Builds a git-svn clone with GitSvnLayout in a temporary directory and loads it through
 * RemoteInfo.loadFile. It then reads the private dataStore field by reflection to check which refs
 * were found and which svn ref each one maps to. A second case loads a plain git clone that has no
 * svn-remote section.
 */
package lannolin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.StoredConfig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** RemoteInfo.loadFile on a repository with a work tree: the git-svn side it opens, and a plain clone. */
class GitSvnRemoteInfoTest {
	@TempDir
	File dir;

	@Test
	void loadsTheSvnRefsOfAGitSvnClone() throws Exception {
		try (GitSvnLayout svn = new GitSvnLayout(dir)) {
			BranchInfoMap map = dataStore(RemoteInfo.loadFile(dir, GitSvnLayout.check()));
			GitRef trunk = GitRef.ofFullName("refs/remotes/origin/trunk");
			// The ref appears under its unescaped name, although git stores it as my%20branch.
			GitRef branch = GitRef.ofFullName("refs/remotes/origin/my branch");
			GitRef master = GitRef.ofBranch("master");
			assertEquals(Set.of(trunk, branch, master), map.getBranches(false));
			// master is a local merge whose first parent is trunk's r7, so master and HEAD both
			// map to trunk.
			assertEquals(trunk, map.getMappedRef(master));
			assertEquals(trunk, map.getMappedRef(GitRef.HEAD));
			assertEquals(branch, map.getMappedRef(branch));
			assertEquals(SvnRemoteName.SVN, map.getRemote(branch));

			// what BranchInfoMap.load is told for each ref: binding, revision of the first svn commit on the
			// first-parent line, local commits above it
			Map<String, String> seen = new TreeMap<>();
			GitRepository repo = svn.open();
			try {
				BranchEnumerator enumerator = new BranchEnumerator(repo);
				enumerator.setNeedsSession(false);
				// The map is keyed by ref name, so a ref reported twice keeps only its last
				// report.
				enumerator.setListener((kind, ref, commit, localCommits, isLocal, binding, revision, tracking, merged) ->
						seen.put(ref.getName(), binding + "@" + revision + "+" + localCommits));
				enumerator.run(ProgressCallback.NONE);
			} finally {
				repo.close();
			}
			// Each value reads binding@revision+localCommits: master is 1 commit above r7, and
			// trunk and the branch are 0 commits above their own tips.
			assertEquals(Map.of("refs/heads/master", "trunk:refs/remotes/origin/trunk@7+1",
					"refs/remotes/origin/trunk", "trunk:refs/remotes/origin/trunk@7+0",
					"refs/remotes/origin/my branch", "branches/my branch:refs/remotes/origin/my branch@8+0"), seen);
		}
	}

	@Test
	void plainCloneWithoutSvnRemoteHasItsGitRemotes() throws Exception {
		try (Git git = Git.init().setDirectory(dir).setInitialBranch("master").call()) {
			StoredConfig config = git.getRepository().getConfig();
			config.setString("remote", "origin", "url", "https://git.example.com/repo.git");
			config.setString("remote", "origin", "fetch", "+refs/heads/*:refs/remotes/origin/*");
			// findRemote below is given this id value, not the remote name origin.
			config.setString("remote", "origin", "smartgitid", "origin-id");
			config.save();
			git.commit().setMessage("first").setAuthor("a", "a@example.com").setCommitter("a", "a@example.com").call();
		}
		RemoteInfo info = RemoteInfo.loadFile(dir, GitSvnLayout.check());
		assertNotNull(info.findRemote("origin-id"));
		// Without an svn-remote section, no branches are loaded at all.
		assertTrue(dataStore(info).getBranches(true).isEmpty());
	}

	/**
	 * setAccessible is needed because dataStore is private to RemoteInfo.
	 */
	private static BranchInfoMap dataStore(RemoteInfo info) throws ReflectiveOperationException {
		Field field = RemoteInfo.class.getDeclaredField("dataStore");
		field.setAccessible(true);
		return (BranchInfoMap) field.get(info);
	}
}
