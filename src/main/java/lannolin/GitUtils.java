package lannolin;

import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;

public class GitUtils {

	// open only a repository that exists: a missing one fails in setup()/FileRepository with RepositoryNotFoundException
	public static void configure(@NotNull FileRepositoryBuilder builder) {
		builder.setMustExist(true);
	}
}
