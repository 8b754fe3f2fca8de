package lannolin;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/* Finds the svn remote, and the branch binding within it, that a location belongs to. */
public interface RemoteLocator
{
	@Nullable
	SvnRemoteConfig findEntry(@NotNull Collection remotes);

	@Nullable
	BranchBinding resolvePathIn(@NotNull SvnRemoteConfig remote);
}
