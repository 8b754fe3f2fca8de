/*
 * Supplies a JGit FS and reads repository boolean values by section and key; DEFAULT is shared.
 */
package lannolin;

import org.eclipse.jgit.util.FS;

public interface FsProvider {
	FsProvider DEFAULT = new DefaultFsProvider();

	boolean readBoolean(GitRepository repository, String section, String key, boolean defaultValue) throws CommandException;

	FS getFileSystem();
}
