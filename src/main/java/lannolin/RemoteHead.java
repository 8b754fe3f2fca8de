package lannolin;

import org.jetbrains.annotations.NotNull;

public class RemoteHead
		extends NamedUrl {
	@NotNull
	private final SvnRemoteName remoteName;
	private final boolean isCurrent;

	public RemoteHead(@NotNull SvnRemoteName remoteName, RemoteLocation url, boolean isCurrent) {
		super(remoteName.toString(), url);
		this.remoteName = remoteName;
		this.isCurrent = isCurrent;
	}
}
