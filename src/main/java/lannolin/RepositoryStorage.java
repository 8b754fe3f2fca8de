/*
 * Locates git-svn rev_map files for a ref; without a uuid the result may be null, with one it is
 * declared non-null.
 */
package lannolin;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/* Where git-svn keeps its rev_map files: <gitdir>/svn/<ref>/.rev_map.<uuid>. */
public interface RepositoryStorage
{
	@Nullable
	File getRevisionMapFile(@NotNull String refPath);

	@NotNull
	File getRevisionMapFile(@NotNull String refPath, @NotNull String uuid);
}
