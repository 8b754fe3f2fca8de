/*
 * Builds a snapshot of a repository's remote setup from its git config and, for non-bare
 * repositories, its git-svn data. loadRepository first reads the remote sections into RemoteConfig
 * entries keyed by name. It then reads the branch sections into BranchConfig entries that point
 * back at those remotes, followed by the push settings. Next it opens the work tree as an
 * SVN-aware repository to collect SvnRemote and TrackingEntry objects, and finally it records the
 * checked-out branch. load and loadFile are entry points; loadFile opens and closes its own
 * repository. I/O and SVN failures are wrapped in SmartGitException.
 */
package lannolin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.miratra.config.core.prop.BooleanProperty;
import lombok.SneakyThrows;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.util.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteInfo {
	public static final Logger LOG = LoggerFactory.getLogger("smartgit.repository.remoteinfo");
	private static final BooleanProperty pushOnlyFirst = new PushOnlyFirstProperty();
	private final GitRefName currentBranch;
	private final List<RemoteConfig> remotes;
	private final List<BranchConfig> branchConfigs;
	private final List<TrackingEntry> trackings;
	private final List<SvnRemote> svnRemotes;
	private final BranchInfoMap dataStore;
	private final RepoFlag processOtherProperties;
	private final boolean simplePush;
	private final RemoteConfig pushDefault;

	@NotNull
	public static RemoteInfo load(LocalRepository localRepository, RepositoryCheck check) {
		return loadRepository(localRepository.getRepository(), check);
	}

	@NotNull
	@SneakyThrows
	public static RemoteInfo loadFile(File path, RepositoryCheck check) {
		Repository repository;
		try {
			// The repository opened here is owned by this method and is closed in the finally
			// block, even if loading throws.
			repository = LocalRepository.openRepository(path, check.getFileSystem());
		} catch (IOException e) {
			throw new SmartGitException(e);
		}
		RemoteInfo remoteInfo;
		try {
			remoteInfo = loadRepository(repository, check);
		} finally {
			repository.close();
		}
		return remoteInfo;
	}

	@NotNull
	@SneakyThrows
	public static RemoteInfo loadRepository(Repository jgitRepo, RepositoryCheck check) {
		List remoteConfigs;
		List branchConfigs;
		boolean simplePush;
		RemoteConfig pushDefault;
		try {
			StoredConfig conf = LocalRepository.readConfig(jgitRepo);
			Set<String> remotes = conf.getSubsections("remote");
			remoteConfigs = new ArrayList();
			// Maps each remote name to its config; branch.remote, branch.pushRemote and
			// remote.pushDefault are all resolved through this map.
			Map remoteEntries = new HashMap<>();
			for (String remote : remotes) {
				String uri = conf.getString("remote", remote, "url");
				// Remotes without a url are left out, so any branch that names them is dropped
				// further down.
				if (uri == null) {
					continue;
				}
				RemoteLocation url = RemoteLocation.parse(uri);
				uri = conf.getString("remote", remote, "pushurl");
				RemoteLocation pushUrl = uri != null ? RemoteLocation.parse(uri) : null;
				String[] fetch = conf.getStringList("remote", remote, "fetch");
				String[] push = conf.getStringList("remote", remote, "push");
				boolean mirror = conf.getBoolean("remote", remote, "mirror", false);
				String smartGitId = conf.getString("remote", remote, "smartgitid");
				// Every fetch and push line is parsed into a GitRefSpec; one malformed line aborts
				// the whole load.
				RemoteConfig config = new RemoteConfig(remote, url, pushUrl,
						RemoteInfo.toRefSpecs(fetch), RemoteInfo.toRefSpecs(push),
						mirror, smartGitId);
				remoteEntries.put(remote, config);
				remoteConfigs.add(config);
			}
			Set<String> branches = conf.getSubsections("branch");
			branchConfigs = new ArrayList();
			for (String branch : branches) {
				RemoteConfig remote;
				boolean local;
				GitRefName localRef = GitRefName.ofShortName(branch);
				String remoteName = conf.getString("branch", branch, "remote");
				// A branch without a remote entry is treated as tracking "origin"; if no such
				// remote exists, the branch is skipped.
				if (remoteName == null) {
					remoteName = "origin";
				}
				// The remote "." means the upstream is a local branch, so there is no RemoteConfig
				// and local is true.
				if (".".equals(remoteName)) {
					remote = null;
					local = true;
				} else {
					remote = RemoteInfo.findRemoteEntry(remoteName, remoteEntries);
					if (remote == null) continue;
					local = false;
				}
				String mergeRef = conf.getString("branch", branch, "merge");
				String pushRemoteName = conf.getString("branch", branch, "pushRemote");
				Boolean rebase = StringUtils.toBooleanOrNull(conf.getString("branch", branch, "rebase"));
				GitRefName pushRef = mergeRef != null ? GitRefName.ofFullName(mergeRef) : null;
				GitRefName trackRef = mergeRef != null ? GitRefName.ofFullName(mergeRef) : null;
				// remoteName is never null here, so the result depends on merge. With
				// remote=origin and merge=refs/heads/main, the ref comes from forRemote("origin",
				// path of merge); with remote "." the short name of the merged branch is used;
				// without a merge entry the result is null.
				GitRefName ref = remoteName != null && mergeRef != null
						? (remoteName.equals(".")
								? GitRefName.ofShortName(trackRef.getBranchName())
								: GitRefName.forRemote(remoteName, trackRef.getRefPath()))
						: trackRef;
				GitRefName upstreamRef = ref != null ? ref : null;
				// The tracking ref is kept only if it is a full name that resolves in this
				// repository, i.e. the ref actually exists.
				GitRefName trackingRef = upstreamRef != null && upstreamRef.isFullName()
						&& jgitRepo.resolve(upstreamRef.getName()) != null ? upstreamRef : null;
				// A missing pushRemote gives null silently; an unknown name is logged and also
				// gives null.
				RemoteConfig pushRemoteConfig = RemoteInfo.findRemoteEntry(pushRemoteName, remoteEntries);
				branchConfigs.add(new BranchConfig(branch, localRef, remote, local, trackingRef,
						upstreamRef, pushRef, rebase, pushRemoteConfig));
			}
			String pushDefaultBehavior = conf.getString("push", null, "default");
			// simplePush is true only for push.default "current" or "matching"; it is false when
			// the setting is absent.
			simplePush = "current".equals(pushDefaultBehavior) || "matching".equals(pushDefaultBehavior);
			pushDefault = RemoteInfo.findRemoteEntry(conf.getString("remote", null, "pushDefault"), remoteEntries);
		} catch (IOException e) {
			throw new SmartGitException(e);
		}
		ArrayList trackingEntries = new ArrayList();
		ArrayList svnRemotes = new ArrayList();
		BranchInfoMap dataStore = BranchInfoMap.empty();
		RepoFlag processOtherProperties = null;
		// Bare repositories skip SVN entirely, keeping empty lists, an empty dataStore and a null
		// processOtherProperties.
		if (!jgitRepo.isBare()) {
			try {
				GitRepository gitSvnRepository = GitRepository.open(jgitRepo.getWorkTree(),
						SvnCallbacks.DEFAULT, new RepositoryCheckAdapter(check));
				try {
					Collection<SvnRemoteConfig> remotes = gitSvnRepository.getSvnRemotes().getAll();
					HashMap<SvnRemoteName, SvnRemote> svnRemotesByName = new HashMap<>();
					for (SvnRemoteConfig remote : remotes) {
						SvnRemoteName remoteName = remote.getKind();
						SvnRemote svnRemote = new SvnRemote(remoteName,
								RemoteLocation.parse(remote.getUrl().toString()),
								gitSvnRepository.isFetched(remoteName));
						svnRemotesByName.put(remoteName, svnRemote);
						svnRemotes.add(svnRemote);
					}
					// Branch mappings are loaded only when at least one SVN remote has been
					// fetched.
					dataStore = gitSvnRepository.hasFetchedSvnRemotes() ? BranchInfoMap.load(gitSvnRepository, null, ProgressCallback.NONE)
							: BranchInfoMap.empty();
					for (GitRef gitRef : RemoteInfo.filterRefs(dataStore)) {
						GitRefName ref = RefUtil.toRefName(gitRef);
						// Only branch refs produce tracking entries.
						if (!ref.isBranch()) continue;
						GitRef mappedRef = dataStore.getMappedRef(gitRef);
						SvnRemoteName remoteName = dataStore.getRemote(gitRef);
						boolean tracking = dataStore.isTracking(gitRef);
						GitRefName upstreamRef = RefUtil.toRefName(mappedRef);
						// As with git branches, a tracking ref needs the tracking flag and must
						// resolve in the repository.
						GitRefName trackingRef = tracking && upstreamRef.isFullName()
								&& jgitRepo.resolve(upstreamRef.getName()) != null ? upstreamRef : null;
						SvnRemote svnRemote = svnRemotesByName.get(remoteName);
						// Mappings whose SVN remote is not among the configured ones are skipped.
						if (svnRemote == null) continue;
						trackingEntries.add(new TrackingEntry(ref, svnRemote, trackingRef, remoteName, upstreamRef));
					}
					// The init-options flag is set only when the filtered remote-branch set is
					// non-empty.
					processOtherProperties = RemoteInfo.filterRefs(dataStore).size() > 0
							? RepoFlag.of(gitSvnRepository.getSvnInitOptions())
							: null;
				} finally {
					gitSvnRepository.close();
				}
			} catch (Throwable e) {
				throw new SmartGitException(e);
			}
		}
		String fullBranch;
		try {
			fullBranch = jgitRepo.getFullBranch();
		} catch (IOException e) {
			throw new SmartGitException(e);
		}
		// The current branch is kept only when HEAD names a branch; otherwise it is null.
		GitRefName branch = fullBranch != null ? GitRefName.ofFullName(fullBranch) : null;
		if (branch != null && !branch.isBranch()) {
			branch = null;
		}
		RemoteInfo remoteInfo = new RemoteInfo(branch, remoteConfigs,
				branchConfigs, svnRemotes, trackingEntries, dataStore,
				processOtherProperties, simplePush, pushDefault);
		return remoteInfo;
	}

	// drops remote branches whose ref points to another remote than the one they are mapped to
	public static Set<GitRef> filterRefs(BranchInfoMap dataStore) {
		// The returned set is the one this loop removes entries from.
		Set<GitRef> remoteBranches = dataStore.getBranches(true);
		Iterator<GitRef> i = remoteBranches.iterator();
		while (i.hasNext()) {
			GitRef ref = i.next();
			SvnRemoteName remote = dataStore.getRemote(ref);
			SimpleName name = RefUtil.toRefName(ref).getRemoteName();
			// Refs whose name carries no remote name are kept; refs whose remote name differs from
			// the mapped SVN remote are removed.
			if (name != null && !SimpleName.sameName(new SimpleName(remote.toString()), name)) {
				i.remove();
			}
		}
		return remoteBranches;
	}

	private RemoteInfo(@Nullable GitRefName currentBranch, @NotNull List<RemoteConfig> remotes,
			@NotNull List<BranchConfig> branchConfigs, @NotNull List<SvnRemote> svnRemotes,
			@NotNull List<TrackingEntry> trackings, @NotNull BranchInfoMap dataStore,
			@Nullable RepoFlag processOtherProperties, boolean simplePush,
			@Nullable RemoteConfig pushDefault) {
		this.currentBranch = currentBranch;
		this.processOtherProperties = processOtherProperties;
		this.simplePush = simplePush;
		this.pushDefault = pushDefault;
		// The lists are copied, so later changes to the caller's lists do not reach this object.
		this.remotes = new ArrayList<>(remotes);
		this.branchConfigs = new ArrayList<>(branchConfigs);
		this.trackings = new ArrayList<>(trackings);
		this.svnRemotes = new ArrayList<>(svnRemotes);
		this.dataStore = dataStore;
	}

	@Nullable
	public RemoteConfig findRemote(@NotNull String url) {
		for (RemoteConfig remote : remotes) {
			if (!Objects.equals(url, remote.getSmartGitId())) continue;
			return remote;
		}
		return null;
	}

	private static List<GitRefSpec> toRefSpecs(String[] spec) {
		final List<GitRefSpec> refSpecs = new ArrayList<>();
		// Produces one GitRefSpec per config line, in order; an empty array gives an empty list.
		for (String s : spec) {
			refSpecs.add(GitRefSpec.parse(s));
		}
		return refSpecs;
	}

	@Nullable
	private static RemoteConfig findRemoteEntry(@Nullable String remote,
			@NotNull Map<String, RemoteConfig> entries) {
		// A null name returns null without logging, unlike an unknown name.
		if (remote == null) {
			return null;
		}
		RemoteConfig entry = entries.get(remote);
		if (entry == null) {
			LOG.debug("Could not find remote entry for '" + remote + "'");
		}
		return entry;
	}
}
