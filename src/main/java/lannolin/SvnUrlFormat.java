package lannolin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/* One way to find the SVN url of a remote; null if this way does not give one. */
public interface SvnUrlFormat {
	/**
	 * Null when this way yields no url; a failing command throws instead.
	 */
	@Nullable
	ResolvedSvnUrl resolveUrl(@NotNull GitRepository repository, @NotNull RemoteLocation remote, @NotNull String svnRemoteName, @Nullable String mirror) throws CommandException;
}
