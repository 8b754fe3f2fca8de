/*
 * Lifecycle hook that closes a LocalRepository whenever it reports a change; onChanged casts, so
 * it expects only LocalRepository instances.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;

final class RepositoryCloser implements RepositoryLifecycle {

	public void closeRepository(@NotNull LocalRepository repository) {
		repository.close();
	}

	@Override
	public void onChanged(@NotNull AbstractRepository repository) {
		closeRepository((LocalRepository) repository);
	}

}
