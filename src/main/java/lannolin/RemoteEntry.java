package lannolin;

import org.jetbrains.annotations.NotNull;

/* An svn remote together with the branch binding a RemoteLocator found in it. */
public class RemoteEntry {
	private final SvnRemoteConfig remote;
	private final BranchBinding binding;

	public RemoteEntry(@NotNull SvnRemoteConfig remote, @NotNull BranchBinding binding) {
		this.remote = remote;
		this.binding = binding;
	}

	@NotNull
	public SvnRemoteConfig getRemote() {
		return remote;
	}

	@NotNull
	public BranchBinding getBinding() {
		return binding;
	}
}
