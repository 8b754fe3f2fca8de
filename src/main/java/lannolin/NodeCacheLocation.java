package lannolin;

import java.io.File;

import org.jetbrains.annotations.NotNull;

// The node cache directory of the repository at a working tree or git directory.
final class NodeCacheLocation {

	private final File gitDir;

	@NotNull
	static NodeCacheLocation of(@NotNull File dir) {
		// When no admin dir is found from dir, dir itself is taken as the git directory.
		try {
			return new NodeCacheLocation(LocalRepository.findAdminDir(dir));
		} catch (SmartGitException e) {
			return new NodeCacheLocation(dir);
		}
	}

	private NodeCacheLocation(@NotNull File gitDir) {
		this.gitDir = gitDir;
	}

	@NotNull
	File getCacheDir() {
		return new NodeCache(gitDir).getCacheDirectory();
	}
}
