package lannolin;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

public interface RepositoryCheck {

	boolean isValid(@NotNull Repository repo, @NotNull String key, @NotNull String subKey, boolean defaultValue);

	FS getFileSystem();

}
