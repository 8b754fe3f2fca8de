/*
 * Callback that AbstractRepository.notifyChanged invokes with the repository that changed.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;

public interface RepositoryListener {
    void onChanged(@NotNull AbstractRepository repository);
}
