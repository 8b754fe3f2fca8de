/*
 * Collects the svn remotes from the git config when init runs, and separately those that the
 * git-svn metadata reports as fetched for their name. init never clears either list, so both stay
 * empty until it is called and grow again on a second call. For each svn-remote subsection with a
 * url, every fetch, branches and tags value is parsed into a BranchBinding, and any that fails is
 * logged and skipped. getRemotes, getSvnRemotes and getAll all hand out the same live list.
 */
package lannolin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/* The svn remotes configured in the git config (svn-remote.<name>.url/fetch/branches/tags). */
public class SvnRemotes {
	private static final String[] BINDING_KEYS = {"fetch", "branches", "tags"};

	private final List remotes = new ArrayList();
	private final List fetchedRemotes = new ArrayList();

	public void init(@NotNull GitRepository repository, @NotNull RepositoryConfig config, @NotNull GitSvnMetadata index) {
		for (String name : config.getSubsections("svn-remote")) {
			String url = config.getString("svn-remote", name, "url");
			// A section without a url is dropped whole, its bindings included.
			if (url == null)
				continue;

			List bindings = new ArrayList();
			for (String key : BINDING_KEYS) {
				for (String value : config.getStringList("svn-remote", name, key)) {
					try {
						bindings.add(BranchBinding.parse(value));
					} catch (BranchBindingException e) {
						Log.get().warn("Unsupported branch binding '" + value + "' of svn-remote '" + name + "' in " + repository.getLocation().getPath() + ", skip it");
					}
				}
			}

			SvnRemoteConfig remote = new SvnRemoteConfig(new SvnRemoteName(name), SvnUrl.parse(url),
					new RemoteBranchConfig(bindings, config.getString("svn-remote", name, "pushmergeinfo")));
			remotes.add(remote);
			if (index.isFetched(remote.getKind()))
				fetchedRemotes.add(remote);
		}
	}

	@NotNull
	public Collection getRemotes() {
		return remotes;
	}

	@NotNull
	public Collection getSvnRemotes() {
		return getRemotes();
	}

	@NotNull
	public Collection getAll() {
		return getRemotes();
	}

	// the svn remotes git-svn has fetched from
	@NotNull
	public Collection getFetchedRemotes() {
		return fetchedRemotes;
	}
}
