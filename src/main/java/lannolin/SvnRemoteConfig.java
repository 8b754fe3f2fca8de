/*
 * Holds one svn remote's name, root url and branch bindings, fixed at construction. getKind and
 * getBranchBindings are aliases that return the same objects as getName and getBranchConfig.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;

/* An svn-remote section of the git config: svn-remote.<name>.url and its fetch/branches/tags bindings. */
public class SvnRemoteConfig {
	private final SvnRemoteName name;
	private final SvnUrl url;
	private final RemoteBranchConfig branchConfig;

	public SvnRemoteConfig(@NotNull SvnRemoteName name, @NotNull SvnUrl url, @NotNull RemoteBranchConfig branchConfig) {
		this.name = name;
		this.url = url;
		this.branchConfig = branchConfig;
	}

	@NotNull
	public SvnRemoteName getName() {
		return name;
	}

	@NotNull
	public SvnRemoteName getKind() {
		return getName();
	}

	@NotNull
	public SvnUrl getUrl() {
		return url;
	}

	@NotNull
	public RemoteBranchConfig getBranchConfig() {
		return branchConfig;
	}

	@NotNull
	public RemoteBranchConfig getBranchBindings() {
		return getBranchConfig();
	}

	@Override
	public String toString() {
		// The name followed by the url in parentheses, each through its own toString.
		return name + "(" + url + ")";
	}
}
