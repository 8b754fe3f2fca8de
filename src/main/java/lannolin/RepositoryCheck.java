/*
 * Reads boolean configuration values from a JGit repository and supplies the file system
 * abstraction used with it.
 */
package lannolin;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

public interface RepositoryCheck {

	boolean readBoolean(@NotNull Repository repo, @NotNull String section, @NotNull String key, boolean defaultValue);

	FS getFileSystem();

}
