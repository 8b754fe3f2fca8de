/*
 * Pairs an SVN remote's name and location, with the name also passed on as the NamedUrl name, plus
 * whether it has been fetched.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;

public class SvnRemote
		extends NamedUrl {
	@NotNull
	private final SvnRemoteName remoteName;
	private final boolean fetched;

	public SvnRemote(@NotNull SvnRemoteName remoteName, RemoteLocation url, boolean fetched) {
		super(remoteName.toString(), url);
		this.remoteName = remoteName;
		this.fetched = fetched;
	}
}
