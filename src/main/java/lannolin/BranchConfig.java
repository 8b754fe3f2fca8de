/*
 * Immutable record of one branch's configuration: its name and local ref, the remote and push
 * remote, the tracking, upstream and push refs, a rebase setting and a local flag.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchConfig {
	private final String name;
	private final GitRefName localRef;
	private final RemoteConfig remote;
	private final GitRefName trackingRef;
	private final GitRefName upstreamRef;
	private final GitRefName pushRef;
	/**
	 * Boxed and nullable, so it has three states: true, false or null.
	 */
	private final Boolean rebase;
	private final RemoteConfig pushRemote;
	private final boolean local;

	public BranchConfig(
			@NotNull String name,
			@NotNull GitRefName localRef,
			@Nullable RemoteConfig remote,
			boolean local,
			@Nullable GitRefName trackingRef,
			@Nullable GitRefName upstreamRef,
			@Nullable GitRefName pushRef,
			@Nullable Boolean rebase,
			@Nullable RemoteConfig pushRemote) {
		// A tracking ref is allowed only together with an upstream ref, while an upstream ref may
		// be given without a tracking ref.
		Assertions.check(trackingRef == null || upstreamRef != null);
		this.name = name;
		this.localRef = localRef;
		this.remote = remote;
		this.local = local;
		this.trackingRef = trackingRef;
		this.upstreamRef = upstreamRef;
		this.pushRef = pushRef;
		this.rebase = rebase;
		this.pushRemote = pushRemote;
	}
}
