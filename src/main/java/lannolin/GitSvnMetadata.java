/*
 * Reads git-svn's bookkeeping for a repository. load() parses the svn/.metadata file under the git
 * directory and builds the init options from the svn section of the repository config. isFetched
 * and getInitOptions read fields that stay null until load has run, so load must be called first.
 * findTrackingRef does not depend on load; it reads a branch's tracking config through jgit.
 */
package lannolin;

import java.io.File;
import java.io.IOException;

import lombok.SneakyThrows;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.BranchConfig;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/* git-svn's bookkeeping of a repository: <gitdir>/svn/.metadata, the svn init options and the branches' tracking. */
public class GitSvnMetadata {
	private final GitRepository repository;
	private FileBasedConfig metadata;
	private SvnInitOptions initOptions;

	public GitSvnMetadata(@NotNull File root, @NotNull GitRepository repository) {
		this.repository = repository;
	}

	public void load() throws IOException, ConfigInvalidException {
		// The field is set only after load() returns, so an exception here leaves the earlier
		// metadata in place.
		FileBasedConfig metadata = new FileBasedConfig(new File(repository.getLocation().getGitDir(), "svn/.metadata"), repository.getRepository().getFS());
		metadata.load();
		this.metadata = metadata;

		RepositoryConfig config = repository.getConfig();
		SvnInitOptions defaults = SvnInitOptions.DEFAULT;
		// Four flags default to false. processOtherProperties and the attributes threshold default
		// to the values in SvnInitOptions.DEFAULT.
		this.initOptions = new SvnInitOptions(config.getBoolean("svn", null, "processExternals", false),
				config.getBoolean("svn", null, "processIgnores", false),
				config.getBoolean("svn", null, "processEols", false),
				config.getBoolean("svn", null, "processTags", false),
				config.getBoolean("svn", null, "processOtherProperties", defaults.isProcessOtherProperties()),
				config.getInt("svn", null, "gitSvnAttributesThreshold", defaults.getGitSvnAttributesThreshold()));
	}

	// git-svn writes the uuid of an svn-remote into .metadata when it first fetches from it
	public boolean isFetched(@NotNull SvnRemoteName remote) {
		return metadata.getString("svn-remote", remote.toString(), "uuid") != null;
	}

	@NotNull
	public SvnInitOptions getInitOptions() {
		return initOptions;
	}

	// the ref the branch (HEAD: the current branch) is configured to track: branch.<name>.remote/merge
	@Nullable
	@SneakyThrows
	public GitRef findTrackingRef(@NotNull GitRef ref) {
		Repository repo = repository.getRepository();
		// For HEAD, jgit's getBranch gives the checked-out branch name, or the commit id when HEAD
		// is detached.
		String branch = GitRef.HEAD.equals(ref) ? repo.getBranch() : ref.getBranchName();
		if (branch == null)
			return null;

		String trackingBranch = new BranchConfig(repo.getConfig(), branch).getTrackingBranch();
		// getTrackingBranch combines branch.<name>.remote and branch.<name>.merge into a full ref
		// such as refs/remotes/origin/main. A result that is not a full name gives null.
		return trackingBranch != null && GitRef.isFullName(trackingBranch) ? GitRef.ofFullName(trackingBranch) : null;
	}
}
