package lannolin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;

/* The url given for the remote (or its mirror, if one is given), if it is an SVN url. */
final class ConfiguredSvnUrlFormat implements SvnUrlFormat {
	@Override
	@Nullable
	public ResolvedSvnUrl resolveUrl(@NotNull GitRepository repository, @NotNull RemoteLocation remote, @NotNull String svnRemoteName, @Nullable String mirror) {
		// A given mirror wins over the remote's own url.
		String url = mirror != null ? mirror : remote.toString();
		try {
			return new ResolvedSvnUrl(SvnUrl.of(SVNURL.parseURIEncoded(url)));
		} catch (SVNException e) {
			// A url that does not parse as SVN is only logged at debug level, and null is
			// returned.
			Log.get().debug("'" + url + "' is not an SVN URL: " + e.getMessage());
			return null;
		}
	}
}
