/*
 * Immutable description of a Git remote: the name and url from NamedUrl, an optional separate push
 * url, fetch and push refspec lists, a mirror flag and an optional string id.
 */
package lannolin;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoteConfig extends NamedUrl
		implements Named {
	private final RemoteLocation pushUrl;
	private final List<GitRefSpec> fetchSpecs;
	private final List<GitRefSpec> pushSpecs;
	private final boolean mirror;
	private final String smartGitId;

	public RemoteConfig(@NotNull String name, @NotNull RemoteLocation url, @Nullable RemoteLocation pushUrl,
			@NotNull List<GitRefSpec> fetchSpecs, @NotNull List<GitRefSpec> pushSpecs, boolean mirror,
			@Nullable String smartGitId) {
		super(name, url);
		this.pushUrl = pushUrl;
		// The refspec lists are kept by reference, not copied.
		this.fetchSpecs = fetchSpecs;
		this.pushSpecs = pushSpecs;
		this.mirror = mirror;
		this.smartGitId = smartGitId;
	}

	@Override
	@NotNull
	public String name() {
		return getName();
	}

	@Nullable
	String getSmartGitId() {
		return smartGitId;
	}
}
