/*
 * Reads the SVN url from the repository config key svn-remote.<name>.url. The remote location and
 * mirror arguments are not used, and if the key is absent the result is null.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/* git-svn's own place: svn-remote.<name>.url in the repository's config. */
final class DefaultSvnUrlFormat implements SvnUrlFormat {
	@Override
	@Nullable
	public ResolvedSvnUrl resolveUrl(@NotNull GitRepository repository, @NotNull RemoteLocation remote, @NotNull String svnRemoteName, @Nullable String mirror) {
		String url = repository.getConfig().getString("svn-remote", svnRemoteName, "url");
		return url != null ? new ResolvedSvnUrl(SvnUrl.parse(url)) : null;
	}
}
