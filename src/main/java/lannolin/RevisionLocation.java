package lannolin;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;

public class RevisionLocation implements RemoteLocator
{
	private SvnUrl root;
	private long revision;
	private String path;

	public RevisionLocation(@NotNull SvnUrl root, long revision, @NotNull String path)
	{
		super();
		this.root = root.withoutUserInfo();
		this.revision = revision;
		this.path = path;
	}

	@Nullable
	@Override
	public SvnRemoteConfig findEntry(@NotNull Collection config)
	{
		for (SvnRemoteConfig svnRemote : (Collection<SvnRemoteConfig>) config)
		{
			if (PathPatternUtil.isPathWithin(svnRemote.getUrl(), root))
				return svnRemote;
		}
		return null;
	}

	@Nullable
	@Override
	public BranchBinding resolvePathIn(@NotNull SvnRemoteConfig remote)
	{
		String remotePath = remote.getUrl().getPath();
		String revisionPath = getRoot().getPath();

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
	public SvnUrl getRoot()
	{
		return root;
	}

	public long getRevision()
	{
		return revision;
	}

	@NotNull
	public String getPath()
	{
		return path;
	}
}
