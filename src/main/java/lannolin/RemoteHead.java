package lannolin;

import org.jetbrains.annotations.NotNull;

public class RemoteHead
		extends NamedUrl {
	@NotNull
	private final VcsKind remoteName;
	private final boolean isCurrent;

	public RemoteHead(@NotNull VcsKind remoteName, RemoteLocation url, boolean isCurrent) {
		super(remoteName.toString(), url);
		this.remoteName = remoteName;
		this.isCurrent = isCurrent;
	}
}
