/*
 * Opens local repositories, each with its own new RepositoryCloser, and closes a repository when a
 * change is reported for it.
 */
package lannolin;

import java.io.File;

import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

public final class RepositoryFactory implements RepositoryLifecycle {

	public static LocalRepository open(@NotNull File dir, @NotNull FS fs) {
		return new LocalRepository(dir, new RepositoryCloser(), fs);
	}

	public void closeRepository(@NotNull LocalRepository repository) {
		repository.close();
	}

	@Override
	public void onChanged(@NotNull AbstractRepository repository) {
		closeRepository((LocalRepository) repository);
	}

}
