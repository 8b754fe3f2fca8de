package lannolin;

import java.io.File;

import org.jetbrains.annotations.NotNull;

// The node cache directory of the repository at a working tree or git directory.
final class NodeCachesCheck {

	private final File gitDir;

	@NotNull
	static NodeCachesCheck of(@NotNull File dir) {
		try {
			return new NodeCachesCheck(LocalRepository.findAdminDir(dir));
		} catch (SmartGitException e) {
			return new NodeCachesCheck(dir);
		}
	}

	private NodeCachesCheck(@NotNull File gitDir) {
		this.gitDir = gitDir;
	}

	@NotNull
	File getCacheDir() {
		return new NodeCache(gitDir).getCacheDirectory();
	}
}
