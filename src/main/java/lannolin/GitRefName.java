/*
 * Adds factories for local, full and remote-tracking names to FullRefName. It also splits a
 * remote-tracking name into the remote and the path below it. ofShortName and forRemote always
 * build names under refs/. ofFullName stores its argument as given, so it can hold a short name
 * such as HEAD.
 */
package lannolin;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// A ref name as git's config and the git-svn side name it (full, or "HEAD"/a short name).
public class GitRefName extends FullRefName {

	// a local branch
	@NotNull
	public static GitRefName ofShortName(@NotNull String branchName) {
		// Example: ofShortName("main") gives refs/heads/main.
		return new GitRefName(Constants.R_HEADS + branchName);
	}

	@NotNull
	public static GitRefName ofFullName(@NotNull String fullName) {
		return new GitRefName(fullName);
	}

	// refs/remotes/<remote>/<refPath>
	@NotNull
	public static GitRefName forRemote(@NotNull String remoteName, @NotNull String refPath) {
		return new GitRefName(Constants.R_REMOTES + remoteName + "/" + refPath);
	}

	private GitRefName(@NotNull String name) {
		super(name);
	}

	public boolean isFullName() {
		return getName().startsWith(Constants.R_REFS);
	}

	public boolean isBranch() {
		return getName().startsWith(Constants.R_HEADS);
	}

	@NotNull
	public String getBranchName() {
		// shortenRefName strips refs/heads/, refs/tags/ or refs/remotes/, so refs/remotes/origin/x
		// gives origin/x.
		return Repository.shortenRefName(getName());
	}

	// the path below refs/heads/, refs/tags/ or refs/remotes/<remote>/
	@NotNull
	public String getRefPath() {
		SimpleName remote = getRemoteName();
		// Example: for refs/remotes/origin/feature/x the remote is origin. The code skips 13 + 6 +
		// 1 = 20 characters and returns feature/x.
		return remote != null ? getName().substring(Constants.R_REMOTES.length() + remote.name().length() + 1) : getBranchName();
	}

	@Nullable
	public SimpleName getRemoteName() {
		if (!getName().startsWith(Constants.R_REMOTES)) {
			return null;
		}
		String path = getName().substring(Constants.R_REMOTES.length());
		int slash = path.indexOf('/');
		// A name with no slash after refs/remotes/, or with a slash at index 0, gives null.
		// getRefPath then falls back to the short name.
		return slash > 0 ? new SimpleName(path.substring(0, slash)) : null;
	}
}
