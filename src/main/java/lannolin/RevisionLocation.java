/*
 * Identifies a remote revision by URL (with user info removed), revision number and repository
 * uuid. The URL is used to pick the matching remote config and the branch binding for the path
 * below it.
 */
package lannolin;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;

public class RevisionLocation implements RemoteLocator
{
	private SvnUrl url;
	private long revision;
	private String uuid;

	public RevisionLocation(@NotNull SvnUrl url, long revision, @NotNull String uuid)
	{
		super();
		this.url = url.withoutUserInfo();
		this.revision = revision;
		this.uuid = uuid;
	}

	@Nullable
	@Override
	public SvnRemoteConfig findEntry(@NotNull Collection config)
	{
		// Returns the first config whose URL contains this location, so config order decides
		// between nested remotes.
		for (SvnRemoteConfig svnRemote : (Collection<SvnRemoteConfig>) config)
		{
			if (PathPatternUtil.isPathWithin(svnRemote.getUrl(), url))
				return svnRemote;
		}
		return null;
	}

	@Nullable
	@Override
	public BranchBinding resolvePathIn(@NotNull SvnRemoteConfig remote)
	{
		String remotePath = remote.getUrl().getPath();
		String revisionPath = getUrl().getPath();

		// Both paths lose a leading slash before the ancestor test, so /repo and repo compare
		// equal.
		if (remotePath.startsWith("/"))
			remotePath = PathPatternUtil.stripLeadingSlash(remotePath);
		if (revisionPath.startsWith("/"))
			revisionPath = PathPatternUtil.stripLeadingSlash(revisionPath);
			
		if (!SVNPathUtil.isAncestor(remotePath, revisionPath))
			return null;
			
		String relativePath = PathPatternUtil.relativePath(remotePath, revisionPath);
		return remote.getBranchBindings().find(relativePath);
	}

	@NotNull
	public SvnUrl getUrl()
	{
		return url;
	}

	public long getRevision()
	{
		return revision;
	}

	@NotNull
	public String getUuid()
	{
		return uuid;
	}
}
