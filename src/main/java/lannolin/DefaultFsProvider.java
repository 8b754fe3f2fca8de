/*
 * Reads boolean settings from a repository's config with no subsection, falling back to the
 * caller's default, and returns one shared detected file system.
 */
package lannolin;

import org.eclipse.jgit.util.FS;

final class DefaultFsProvider implements FsProvider {
	DefaultFsProvider() {
	}

	@Override
	public boolean readBoolean(GitRepository repository, String section, String key, boolean defaultValue) {
		return repository.getConfig().getBoolean(section, null, key, defaultValue);
	}

	@Override
	public FS getFileSystem() {
		return DetectedFileSystem.shared;
	}
}
