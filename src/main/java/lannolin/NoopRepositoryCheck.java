/*
 * Implements RepositoryCheck so that readBoolean returns false for every repository, section and
 * key, ignoring the default; the FS passed to the constructor is the only state it holds.
 */
package lannolin;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

public final class NoopRepositoryCheck implements RepositoryCheck {

	private final FS fs;

	public NoopRepositoryCheck(FS fs) {
		this.fs = fs;
	}

	@Override
	public boolean readBoolean(@NotNull Repository repository, @NotNull String section, @NotNull String key, boolean defaultValue) {
		return false;
	}

	@Override
	public FS getFileSystem() {
		return fs;
	}

}
