/*
 * Covers the rules beneath the branch info. CommitFinder resolves commits to svn revisions and
 * lists trunk's revisions within ranges. BranchBinding is checked for parsing, mapping in both
 * directions and ordering, and ref names are escaped and unescaped. BranchInfoMap.load must reject
 * a remote ref that has no svn commit. Tests that need a repository build a GitSvnLayout in a
 * temporary directory and close the opened GitRepository in finally.
 */
package lannolin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jgit.lib.ObjectId;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules under the git-svn side: rev_map lookups, branch bindings, ref names, consistency. */
class GitSvnRulesTest {
	@TempDir
	File dir;

	@Test
	void commitFinderReadsTrailersAndRevMapRanges() throws Exception {
		try (GitSvnLayout svn = new GitSvnLayout(dir)) {
			ObjectId unmapped = svn.svnCommit("trunk", 5, svn.r4); // r5 is not in trunk's rev_map
			GitRepository repo = svn.open();
			try {
				CommitFinder finder = new CommitFinder(repo);
				// r4 resolves to the url, revision and uuid written in its git-svn-id trailer.
				RevisionLocation location = finder.findRevisionLocation(GitObjectId.of(svn.r4));
				assertEquals(GitSvnLayout.URL + "/trunk", location.getUrl().toString());
				assertEquals(4, location.getRevision());
				assertEquals(GitSvnLayout.UUID, location.getUuid());
				assertEquals(8, finder.findRevisionLocation(GitObjectId.of(svn.r8)).getRevision());
				// A trailer alone is not enough: local, which has none, and unmapped both give
				// null.
				assertNull(finder.findRevisionLocation(GitObjectId.of(svn.local)));
				assertNull(finder.findRevisionLocation(GitObjectId.of(unmapped)));

				// trunk's rev_map holds r1, r2, r4, r7; -1 is an open end
				String[][] cases = {
						{"[1:7]", "1 2 4 7"}, {"(1:7)", "2 4"}, {"[3:6]", "4"}, {"(2:7]", "4 7"}, {"[2:4)", "2"},
						{"[7:1]", "7 4 2 1"}, {"(7:1)", "4 2"}, {"[6:3]", "4"}, {"(4:1]", "2 1"}, {"[7:4)", "7"},
						{"[-1:2]", "7 4 2"}, {"[2:-1]", "2 4 7"}, {"[8:9]", ""}, {"[0:0]", ""},
						{"[1:7]2", "1 2"}, {"(7:1]3", "4 2 1"}};
				// The spec doubles as the assertion message. Worked cases: (1:7) drops both ends
				// of 1..7 and leaves 2 4; from greater than to walks downward, so [6:3] gives 4;
				// [-1:2] starts at the newest, 7; and a trailing number caps the count, so [1:7]2
				// gives 1 2.
				for (String[] c : cases)
					assertEquals(c[1], revisions(finder, c[0]), c[0]);
				assertEquals(svn.r2, ((RemoteRevision) finder.listCommits(null, "refs/remotes/origin/trunk", range("[2:2]")).get(0)).getCommit().getObjectId());
			} finally {
				repo.close();
			}
		}
	}

	@Test
	void bindingsMapBothWaysWithWildcards() throws Exception {
		BranchBinding branches = BranchBinding.parse("branches/*:refs/remotes/origin/*");
		BranchBinding tags = BranchBinding.parse("tags/*:refs/remotes/origin/tags/*");
		// Slashes around the source path are dropped, so this equals branches. A binding with one
		// star in the source but two in the target throws, and so does the target origin/trunk.
		assertEquals(branches, BranchBinding.parse("/branches/*/:refs/remotes/origin/*"));
		assertThrows(BranchBindingException.class, () -> BranchBinding.parse("branches/*:refs/remotes/origin/*/*"));
		assertThrows(BranchBindingException.class, () -> BranchBinding.parse("trunk:origin/trunk"));

		// The space is kept in the target; a star does not span a slash, so branches/a/b maps to
		// nothing.
		assertEquals("branches/my branch:refs/remotes/origin/my branch", String.valueOf(branches.mapSourceToTarget("branches/my branch")));
		assertNull(branches.mapSourceToTarget("branches/a/b"));
		assertNull(branches.mapSourceToTarget("trunk"));
		assertEquals("branches/feature:refs/remotes/origin/feature", String.valueOf(branches.mapRef(GitRef.ofFullName("refs/remotes/origin/feature"))));
		assertEquals("tags/v1:refs/remotes/origin/tags/v1", String.valueOf(tags.mapRef(GitRef.ofFullName("refs/remotes/origin/tags/v1"))));
		// The branches star would have to cover tags/v1, which contains a slash, so there is no
		// match.
		assertNull(branches.mapRef(GitRef.ofFullName("refs/remotes/origin/tags/v1")));
		assertNull(branches.mapRef(GitRef.ofFullName("refs/remotes/other/feature")));

		// A star may sit inside a segment: rel-2.0 becomes r2.0 by carrying the matched 2.0 over.
		BranchBinding inSegment = BranchBinding.parse("branches/rel-*:refs/remotes/origin/r*");
		assertEquals("refs/remotes/origin/r2.0", inSegment.mapSourceToTarget("branches/rel-2.0").getTargetRef().getName());
		assertEquals("branches/rel-2.0", inSegment.mapRef(GitRef.ofFullName("refs/remotes/origin/r2.0")).getSource());
		BranchBinding two = BranchBinding.parse("branches/*/*:refs/remotes/origin/*/*");
		assertEquals("branches/team/x", two.mapRef(GitRef.ofFullName("refs/remotes/origin/team/x")).getSource());
		assertEquals("refs/remotes/origin/team/x", two.mapSourceToTarget("branches/team/x").getTargetRef().getName());

		// the more specific binding sorts first; unrelated patterns are equal
		BranchBinding feature = BranchBinding.parse("branches/feature:refs/remotes/origin/feature");
		BranchBinding trunk = BranchBinding.parse("trunk:refs/remotes/origin/trunk");
		BranchBindingComparator comparator = BranchBinding.COMPARATOR;
		assertTrue(comparator.compare(feature, branches) < 0);
		assertTrue(comparator.compare(branches, feature) > 0);
		assertTrue(comparator.compare(trunk, branches) < 0);
		assertTrue(comparator.compare(branches, two) < 0);
		assertEquals(0, comparator.compare(branches, tags));
	}

	@Test
	void gitSvnRefNamesRoundTrip() throws Exception {
		// a space is escaped as git-svn does it (%20); "%", "~", a leading "." and "@" as %XX; ".." becomes "%2E."
		String[][] names = {
				{"refs/remotes/origin/my branch", "refs/remotes/origin/my%20branch"},
				{"refs/remotes/origin/100%~x..y", "refs/remotes/origin/100%25%7Ex%2E.y"},
				{"refs/remotes/origin/.a@{b", "refs/remotes/origin/%2Ea%40{b"}};
		for (String[] name : names) {
			// Each pair is checked in both directions.
			assertEquals(name[1], GitRef.ofFullName(name[0]).toEscapedRefName().getName());
			assertEquals(name[0], EscapedRefName.of(name[1]).toRef().getName());
		}
	}

	@Test
	void refMappedByTheRemoteWithoutSvnCommitIsInconsistent() throws Exception {
		try (GitSvnLayout svn = new GitSvnLayout(dir)) {
			svn.setRef("refs/heads/scratch", svn.commit("no svn history"));
			GitRepository repo = svn.open();
			try {
				assertFalse(BranchInfoMap.load(repo, null, ProgressCallback.NONE).getBranches(true).contains(GitRef.ofBranch("scratch")));
				// This ref falls under the branches binding, so its lack of an svn commit makes
				// the whole load throw, naming the ref.
				svn.setRef("refs/remotes/origin/stale", svn.commit("no svn history either"));
				CommandException e = assertThrows(CommandException.class, () -> BranchInfoMap.load(repo, null, ProgressCallback.NONE));
				assertTrue(e.getMessage().contains("inconsistent (remote reference \"refs/remotes/origin/stale\""), e.getMessage());
			} finally {
				repo.close();
			}
		}
	}

	private static String revisions(CommitFinder finder, String spec) {
		List<?> commits = finder.listCommits(null, "refs/remotes/origin/trunk", range(spec));
		return commits.stream().map(c -> String.valueOf(((RemoteRevision) c).getRevision())).collect(Collectors.joining(" "));
	}

	// "[from:to)limit": brackets include, parentheses exclude
	private static NumberRange range(String spec) {
		// close is the later of ] and ), and the limit is whatever follows it, with an empty limit
		// becoming -1. So (7:1]3 means 7 excluded, 1 included, limit 3.
		int colon = spec.indexOf(':'), close = Math.max(spec.indexOf(']'), spec.indexOf(')'));
		String limit = spec.substring(close + 1);
		return new NumberRange(Long.parseLong(spec.substring(1, colon)), spec.charAt(0) == '[' ? RangeInclusion.INCLUDING : RangeInclusion.EXCLUDING,
				Long.parseLong(spec.substring(colon + 1, close)), spec.charAt(close) == ']' ? RangeInclusion.INCLUDING : RangeInclusion.EXCLUDING,
				limit.isEmpty() ? -1 : Long.parseLong(limit));
	}
}
