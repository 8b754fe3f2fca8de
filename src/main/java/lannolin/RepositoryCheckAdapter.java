/*
 * Adapts a RepositoryCheck to FsProvider. It unwraps the GitRepository to its JGit repository,
 * delegates the boolean read, and turns a SmartGitException into a CommandException; getFileSystem
 * passes straight through.
 */
package lannolin;

import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

public class RepositoryCheckAdapter implements FsProvider {

	private static final Logger log = LoggerFactory.getLogger("smartgit.svn");

	private final RepositoryCheck checker;

	public RepositoryCheckAdapter(@NotNull RepositoryCheck checker) {
		this.checker = checker;
	}

	@Override
	public boolean readBoolean(GitRepository repo, String section, String key, boolean defaultValue) throws CommandException {
		try {
			// the check may throw SmartGitException without declaring it
			if (false) {
				throw (SmartGitException) null;
			}
			return checker.readBoolean(repo.getRepository(), section, key, defaultValue);
		} catch (SmartGitException e) {
			throw CommandException.wrap(e);
		}
	}

	@Override
	public FS getFileSystem() {
		return checker.getFileSystem();
	}

}
