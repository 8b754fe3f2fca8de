/*
 * Maps git commits to the remote revisions recorded for them in a per-ref revision map file, and
 * back. findRevisionLocation reads a revision location from a commit message and confirms it by
 * looking that revision up through listCommits. listCommits opens the map file for a ref,
 * binary-searches the starting revision and walks entries forward or backward until the range or
 * the limit stops it. The parser is closed once it has been opened. Every lookup goes through the
 * GitRepository given at construction.
 */
package lannolin;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitFinder implements RevisionLocationProvider
{
	private GitRepository context;

	public CommitFinder(@NotNull GitRepository repo)
	{
		super();
		setContext(repo);
	}

	/**
	 * Attempt to resolve the revision location associated to given commit.
	 * 
	 * @return corresponding {@link RevisionLocation}, or null on failure
	 */
	@Override
	@Nullable
	public RevisionLocation findRevisionLocation(@NotNull GitObjectId commit)
	{
		if (context == null)
			return null;
		if (commit == null)
			return null;

		// The location comes from the full commit message in the default format; a message the
		// format rejects counts as having no location.
		String fullMsg = getContext().parseCommit(commit).getFullMessage();
		
		RevisionLocation revisionLocation = null;
		
		if (fullMsg != null)
		{
			try
			{
				revisionLocation = RevisionLocationFormat.DEFAULT.parse(fullMsg);
			}
			catch (BranchBindingException e)
			{
				revisionLocation = null;
			}
		}

		if (revisionLocation == null)
			return null;
				
		if (!isMatchingCommit(revisionLocation, commit))
		{
			// Sanity check
			return null;					
		}
		
		return revisionLocation;
	}

	@NotNull
	public List listCommits(@Nullable String uuid, @NotNull String ref,
			@NotNull NumberRange range)
	{
		List results = new LinkedList();

		// A map file that does not exist yields an empty list; a null file fails inside
		// getRevisionFile instead.
		File revisionFile = getRevisionFile(uuid, ref);
		if (!revisionFile.exists())
			return results;

		RevisionCommitFileParser parser = RevisionCommitFileParser.open(revisionFile);
		try
		{
			long cacheSize = parser.size();
			if (0 == cacheSize)
				return results;

			long startRevisionNumber = range.getFrom();
			// A start of Long.MAX_VALUE means starting at the newest cached revision, which is the
			// last entry.
			if (startRevisionNumber == Long.MAX_VALUE)
				startRevisionNumber = readLastRevision(parser);
			else
			{
				if (range.getFromInclusion() == RangeInclusion.EXCLUDING)
				{
					// An exclusive start moves one step in the walk direction: from 10 excluded,
					// an ascending walk starts at 11 and a descending one at 9.
					startRevisionNumber = range.isDescending() ? --startRevisionNumber : ++startRevisionNumber;
				}
			}
			long endRevisionNumber = range.getTo();
			if (endRevisionNumber == Long.MAX_VALUE)
				readLastRevision(parser);
			else
			{
				if (range.getFromInclusion() == RangeInclusion.EXCLUDING)
				{
					endRevisionNumber = range.isDescending() ? ++endRevisionNumber : --endRevisionNumber;
				}
			}

			long idx = binarySearch(parser, startRevisionNumber, 0, cacheSize - 1, range.isDescending());
			
			// start revision lies outside the cached entries
			if (idx < 0 || idx >= cacheSize)
				return results;
				
			parser.seek(idx);


			long howMany = range.getLimit();
			while (true)
			{
				if (results.size() >= howMany)
					break;

				long currentRevision = parser.readRevision();
				GitObjectId commit = parser.readCommit();

				// The first revision outside the range ends the walk, which relies on entries
				// being ordered by revision.
				if (!range.contains(currentRevision))
					break;

				RemoteRevision remoteRevision = new RemoteRevision(ref, currentRevision, commit);
				results.add(remoteRevision);

				// move to the next entry, stop at the end of the file
				if (range.isDescending())
				{
					if (idx - 1 >= 0)
						parser.seek(--idx);
					else
						break;
				}
				else
				{
					if (idx + 1 < cacheSize)
						idx++;
					else
						break;
				}
			}
		}
		finally
		{
			parser.close();
		}
		return results;
	}

	protected GitRepository getContext()
	{
		return context;
	}

	private void setContext(GitRepository repo)
	{
		this.context = repo;
	}

	private String toRefPath(String ref)
	{
		return GitRef.ofFullName(ref).getName();
	}
	
	private boolean isMatchingCommit(@NotNull RevisionLocation revisionFound, GitObjectId hash)
	{
		RemoteEntry svnRemoteRef = context.findEntry(revisionFound);
		if (svnRemoteRef == null)
			return false;
		else
		{
			GitRef gitRemote = svnRemoteRef.getBinding().getTargetRef(); 
			long revision = revisionFound.getRevision();
			// An inclusive one-revision range with a limit of 1 asks the map for exactly that
			// revision.
			NumberRange nr = new NumberRange(revision, RangeInclusion.INCLUDING, revision, RangeInclusion.INCLUDING, 1);						
			
			List commitList = listCommits(revisionFound.getUuid(), gitRemote.getName(), nr);
			if (commitList.size() == 0)
				return false;
			
			RemoteRevision singleCommit = (RemoteRevision) commitList.get(0);
			
			return singleCommit.getRevision() == revision && singleCommit.getCommit().equals(hash);
		}
	}

	private long readLastRevision(RevisionCommitFileParser parser)
	{
		long cacheSize = parser.size();
		if (cacheSize > 0)
		{
			parser.seek(cacheSize - 1);
			return parser.readRevision();
		}
		return -1;
	}
	
	/**
	 * Binary search over entries sorted by ascending revision. On a miss it returns the neighbour
	 * that begins the walk: for revisions 10, 20, 30 and target 25 the loop ends with start 2 and
	 * end 1, so ascending gives index 2 (revision 30) and descending gives index 1 (revision 20).
	 * A target below every entry gives -1 when descending, and one above every entry gives the
	 * size when ascending; listCommits returns empty for both.
	 */
	private long binarySearch(RevisionCommitFileParser parser, long searchedRevision, long start, long end, boolean descending)
	{
		while (start <= end)
		{
			long mid = start + (end - start) / 2;
			parser.seek(mid);
			long potentialRevision = parser.readRevision();
			if (potentialRevision == searchedRevision)
				return mid;
			if (potentialRevision < searchedRevision)
				start = mid + 1;
			else
				end = mid - 1;
		}

		return descending ? end : start;
	}

	@NotNull
	private File getRevisionFile(@Nullable String uuid, @NotNull String ref)
	{
		RepositoryStorage location = getContext().getLocation();
		String refPath = toRefPath(ref);

		// With a uuid the file name is built directly and may not exist; without one, the first
		// matching map file in the ref's directory is used, or null.
		File revisionFile = (uuid != null) ? location.getRevisionMapFile(refPath, uuid) : location.getRevisionMapFile(refPath);
		checkRevisionFile(revisionFile, refPath);
		return Log.assertNotNull(revisionFile);
	}

	@SneakyThrows
	private void checkRevisionFile(@Nullable File revisionFile, @NotNull String refPath)
	{
		// A null file becomes a CommandException that names the ref.
		if (revisionFile == null)
			throw new CommandException("Unable to access to revision-commit matching file for ref \"" + refPath + "\"");
	}

}
