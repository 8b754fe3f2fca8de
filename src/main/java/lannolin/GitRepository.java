/*
 * Wraps a JGit file repository together with lazily loaded config, git-svn metadata, SVN remotes
 * and path encoding. The static factories locate the git directory, build the JGit repository
 * through the file system from an FsProvider, and hand it to the constructor, which loads the
 * config-derived state at once. Most lookups call ensureInitialized first, so that state is
 * rebuilt after reopen clears it. Ref and commit lookups go through JGit with a fresh RevWalk per
 * call. Checked exceptions from JGit are wrapped in CommandException and thrown without being
 * declared, using rethrowUnchecked.
 */
package lannolin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.errors.IncorrectObjectTypeException;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.util.FS;
import org.eclipse.jgit.util.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.ISVNCanceller;

public class GitRepository {
	public static final String systemEncoding;
	public static final ISVNCanceller canceller = new NoOpCanceller();

	/**
	 * Set once in the static block from the os.name property; it also drives the default case
	 * sensitivity in open.
	 */
	private static final boolean windowsHost;
	public static String placeholder = "?";
	public static int openCount = 0;
	public static int closeCount = 0;

	private RepositoryLocation location;
	private final FsProvider configProvider;
	private final boolean caseSensitive;
	private final SvnCallbackCache svnCallbackCache;
	private final SvnCallbacks callbacks;
	private SvnRemotes svnRemotes;
	private Repository gitRepository;
	private boolean repoOpened;
	private boolean externalRepository;
	private boolean fileModeEnabled;
	private RepositoryConfig config;
	private GitSvnMetadata index;
	private Encoding pathEncoding;
	private RevisionLocationProvider revisionLocationProvider;
	private RefLookup refLookup;
	private final List svnUrlFormats;

	@NotNull
	public static GitRepository open(@NotNull File workTree, @Nullable SvnCallbacks callbacks, @NotNull FsProvider configProvider) throws CommandException {
		// Case sensitivity is the inverse of the host check, so a Windows host opens the
		// repository case-insensitively.
		return openRepository(workTree, callbacks, configProvider, !windowsHost);
	}

	@NotNull
	public static GitRepository openRepository(@NotNull File rootDir, @Nullable SvnCallbacks callbacks, @NotNull FsProvider configProvider, boolean caseSensitive) throws CommandException {
		RepositoryLocation location = RepositoryLocation.fromDirectory(rootDir);
		boolean bare = false;
		// When the location built from rootDir as a directory does not exist, the location from
		// fromDotGit is tried; only if that one exists is it used and the repository opened as
		// bare.
		if (!location.exists()) {
			RepositoryLocation loc = RepositoryLocation.fromDotGit(rootDir);
			bare = loc.exists();
			if (bare)
				location = loc;
		}

		FileRepository gitRepository;
		try {
			gitRepository = createFileRepository(location.getGitDir(), configProvider.getFileSystem(), bare);
		} catch (IOException e) {
			throw CommandException.wrap(e);
		}

		// Passing repoOpened true makes releaseResources close this JGit repository later, and
		// externalRepository false lets reopen build a new one.
		return new GitRepository(location, callbacks, configProvider, caseSensitive, gitRepository, true, false);
	}

	@NotNull
	public static FileRepository createFileRepository(File gitDir, FS fs, boolean bare) throws IOException {
		FileRepositoryBuilder builder = new FileRepositoryBuilder();
		builder.setGitDir(gitDir);
		builder.setFS(fs);
		if (bare)
			builder.setBare();

		// Runs before setup(), so whatever it sets on the builder is part of the resolved
		// repository.
		GitUtils.configure(builder);
		return new FileRepository(builder.setup());
	}

	public static boolean isCaseSensitive() {
		return !isWindows();
	}

	public static boolean isWindows() {
		return windowsHost;
	}

	/**
	 * The order matters: location, configProvider and gitRepository must be assigned before
	 * ensureInitialized, which reads all three, while svnCallbackCache is created afterwards.
	 */
	private GitRepository(@NotNull RepositoryLocation location, @Nullable SvnCallbacks callbacks, @NotNull FsProvider configProvider, boolean caseSensitive, @NotNull Repository gitRepository, boolean repoOpened, boolean externalRepository) {
		this.svnUrlFormats = new ArrayList(2);
		this.initUrlFormats();
		this.location = location;
		this.callbacks = callbacks;
		this.configProvider = configProvider;
		this.caseSensitive = caseSensitive;
		this.gitRepository = gitRepository;
		this.repoOpened = repoOpened;
		this.externalRepository = externalRepository;
		this.ensureInitialized();
		this.svnCallbackCache = SvnCallbackCache.create(callbacks);
	}

	@NotNull
	public RevisionLocationProvider getRevisionLocationProvider() {
		// Built on first call and then reused for the lifetime of this object.
		if (this.revisionLocationProvider == null)
			revisionLocationProvider = new CommitFinder(this);
		return this.revisionLocationProvider;
	}

	public RefLookup getRefLookup() {
		if (this.refLookup == null)
			refLookup = new RefResolver(this);
		return refLookup;
	}

	@NotNull
	public Repository getRepository() {
		Log.checkNotNull(this.gitRepository);
		return this.gitRepository;
	}

	@NotNull
	public SvnRemotes getSvnRemotes() {
		return this.svnRemotes;
	}

	@NotNull
	public RepositoryConfig getConfig() {
		return this.config;
	}

	@NotNull
	public RepositoryLocation getLocation() {
		return this.location;
	}

	@NotNull
	public Collection listRefs() {
		this.ensureInitialized();
		// Each name is converted through EscapedRefName; names it rejects are logged and dropped,
		// so the result can be shorter than the name set.
		Set<String> names = this.gitRepository.getAllRefs().keySet();
		Collection result = new ArrayList(names.size());

		for (String name : names) {
			try {
				result.add(EscapedRefName.of(name).toRef());
			} catch (BranchBindingException e) {
				Log.getLogger().warn("Unsupported reference name '" + name + "', skip it");
			}
		}

		return result;
	}

	@NotNull
	public Collection listBrowsableRefs() {
		// A HashSet, so the result has no order and refs that compare equal appear once.
		Set filteredRefs = new HashSet();

		for (Object item : this.listRefs()) {
			GitRef ref = (GitRef) item;
			String name = ref.getName();
			// Keeps HEAD plus refs under the heads, remotes, remote-tags and tags prefixes; for
			// example refs/notes/commits is dropped.
			if (!name.equals("HEAD") && !name.startsWith("refs/heads/") && !name.startsWith("refs/remotes/") && !name.startsWith("refs/remote-tags/") && !name.startsWith("refs/tags/"))
				continue;

			filteredRefs.add(ref);
		}

		return filteredRefs;
	}

	@NotNull
	public GitSvnMetadata getIndex() {
		this.ensureInitialized();
		return this.index;
	}

	public boolean hasFetchedSvnRemotes() {
		// True as soon as one fetched remote exists.
		return this.getSvnRemotes().getFetchedRemotes().size() > 0;
	}

	public boolean isBare() {
		return this.gitRepository.isBare();
	}

	@Nullable
	public RemoteEntry findEntry(@NotNull RemoteLocator bindingLookup) {
		// Two-step lookup: first the matching remote, then the branch binding inside it; a miss at
		// either step yields null.
		SvnRemoteConfig remote = bindingLookup.findEntry(this.getSvnRemotes().getRemotes());
		if (remote == null) {
			return null;
		} else {
			BranchBinding binding = bindingLookup.resolvePathIn(remote);
			return binding == null ? null : new RemoteEntry(remote, binding);
		}
	}

	@NotNull
	public GitObjectId requireCommit(@NotNull GitRef gitRef) throws CommandException {
		GitObjectId gitObjectId = this.findCommit(gitRef);
		if (gitObjectId == null) {
			// throwUnresolvable always throws, so the next line is never reached; it only lets the
			// method end without a return statement.
			this.throwUnresolvable(gitRef);
			throw new UnsupportedOperationException();
		}
		return gitObjectId;
	}

	@Nullable
	public GitObjectId findCommit(@NotNull GitRef gitRef) {
		this.ensureInitialized();
		return this.findCommitPeeled(gitRef, true);
	}

	@Nullable
	public GitObjectId findCommitPeeled(@NotNull GitRef gitRef, boolean mayPeel) {
		try {
			GitObjectId commitOrTagId = this.findCommitForRef(gitRef);
			if (commitOrTagId != null && mayPeel) {
				ObjectId objectId = commitOrTagId.getObjectId();
				// The walk is disposed in the finally block whatever the peel loop does.
				RevWalk canonWalk = new RevWalk(this.gitRepository);

				GitObjectId canonObjectId;
				try {
					// peel annotated tags until the target is no longer a tag
					while(true) {
						// The loop exits only through an exception: when objectId is no longer a
						// tag, parseTag throws IncorrectObjectTypeException and the last id is the
						// result. For a ref pointing at tag A, which points at tag B, which points
						// at commit C, the loop steps A to B, B to C, then parseTag(C) throws and
						// C is returned.
						objectId = canonWalk.parseTag(objectId).getObject().getId();
					}
				} catch (IncorrectObjectTypeException e) {
					canonObjectId = GitObjectId.fromNullable(objectId);
				} catch (IOException e) {
					// Other I/O failures are wrapped and then passed through the outer catch,
					// which rethrows them unchecked.
					throw CommandException.wrap(e);
				} finally {
					canonWalk.dispose();
				}

				return canonObjectId;
			} else {
				// With mayPeel false, an annotated tag id is returned as it is, not its target.
				return commitOrTagId;
			}
		} catch (Throwable t) {
			throw rethrowUnchecked(t);
		}
	}

	@Nullable
	public GitObjectId findCommitForRef(@NotNull GitRef gitRef) {
		this.ensureInitialized();
		return this.findRefCommit(gitRef.toEscapedRefName());
	}

	@Nullable
	public GitObjectId findRefCommit(@NotNull EscapedRefName refName) {
		this.ensureInitialized();
		Ref gitRef;
		try {
			gitRef = this.gitRepository.findRef(refName.getName());
		} catch (IOException e) {
			throw rethrowUnchecked(CommandException.wrap(e));
		}

		if (gitRef == null) {
			return null;
		} else {
			ObjectId objectId = gitRef.getObjectId();
			// A ref can exist without an object id, and that case is reported as null like a
			// missing ref.
			return objectId == null ? null : GitObjectId.fromNullable(objectId);
		}
	}

	public void reopen() throws CommandException {
		// Closes the current repository if this object opened it and clears config, index and
		// encoding so ensureInitialized reloads them below.
		this.releaseResources();
		if (!this.externalRepository) {
			try {
				// createRepository asks isBare() of the old Repository object, which is still
				// referenced here after being closed.
				this.gitRepository = this.createRepository();
			} catch (IOException e) {
				throw CommandException.wrap(e);
			}

			// Marks the new repository as owned so the next releaseResources or close shuts it.
			this.repoOpened = true;
		}

		this.ensureInitialized();
	}

	@NotNull
	public FileRepository createRepository() throws IOException {
		// Rebuilds from the stored location with the same file system source and bare flag as the
		// current repository.
		return createFileRepository(this.getLocation().getGitDir(), this.configProvider.getFileSystem(), this.isBare());
	}

	@NotNull
	public HistoryWalkResult createHistory(@NotNull GitObjectId start) {
		this.ensureInitialized();
		return new HistoryWalkResult(this, start);
	}

	public boolean hasTrackingRef(@NotNull GitRef gitRef) {
		this.ensureInitialized();
		return this.getRefLookup().resolve(gitRef) != null;
	}

	@Nullable
	public GitRef findTrackingRef(@NotNull GitRef gitRef) {
		this.ensureInitialized();
		return this.getRefLookup().resolve(gitRef);
	}

	public void close() {
		// The null check makes a second close do nothing; afterwards getRepository fails its
		// not-null check.
		if (this.gitRepository != null) {
			this.releaseResources();
			this.svnCallbackCache.close();
			this.gitRepository = null;
		}

	}

	@NotNull
	public RevCommit parseCommit(@NotNull GitObjectId gitObjectId) {
		try {
			this.ensureInitialized();
			// A new RevWalk per call, disposed in finally, so parsed commits are not cached
			// between calls.
			RevWalk revWalk = new RevWalk(this.gitRepository);
			RevCommit revCommit;
			try {
				revCommit = revWalk.parseCommit(gitObjectId.getObjectId());
			} catch (IOException e) {
				throw CommandException.wrap(e);
			} finally {
				revWalk.dispose();
			}

			return revCommit;
		} catch (Throwable t) {
			throw rethrowUnchecked(t);
		}
	}

	public boolean isFetched(@NotNull SvnRemoteName remote) {
		return this.getIndex().isFetched(remote);
	}

	@NotNull
	public SvnInitOptions getSvnInitOptions() {
		return this.getIndex().getInitOptions();
	}

	@NotNull
	ResolvedSvnUrl resolveSvnUrl(@NotNull RemoteLocation remote, @NotNull String svnRemoteName, @Nullable String mirror) throws CommandException {
		Log.getLogger().debug("The repository supports " + svnUrlFormats.size() + " SVN URL formats");

		// Formats are tried in insertion order, default first and configured second, and the first
		// non-null URL wins.
		for (Object format : svnUrlFormats) {
			SvnUrlFormat resolver = (SvnUrlFormat) format;
			String implName = resolver.getClass().getName();
			// Takes the simple class name for logging, so lannolin.DefaultSvnUrlFormat logs as
			// DefaultSvnUrlFormat.
			String name = implName.substring(implName.lastIndexOf('.') + 1);
			Log.getLogger().debug("Trying " + name + " SVN URL format");
			ResolvedSvnUrl url = resolver.resolveUrl(this, remote, svnRemoteName, mirror);
			if (url != null) {
				Log.getLogger().debug("SVN URL loaded using " + name + " format");
				return url;
			}

			Log.getLogger().debug(name + " format loading failed");
		}

		throw new CommandException("SVN URL is not specified");
	}

	private void initUrlFormats() {
		this.svnUrlFormats.add(new DefaultSvnUrlFormat());
		this.svnUrlFormats.add(new ConfiguredSvnUrlFormat());
	}

	private void throwUnresolvable(@NotNull GitRef gitRef) throws CommandException {
		throw new CommandException("Cannot resolve " + gitRef + " for repository at " + this.location.getPath());
	}

	private void ensureInitialized() {
		try {
			// Any one of the three being null triggers a full reload, which is how the state
			// cleared by releaseResources comes back.
			if (this.config == null || this.index == null || this.pathEncoding == null) {
				try {
					// The config is assigned first because the filemode read below goes through
					// configProvider, which with DefaultFsProvider calls back into getConfig().
					this.config = new RepositoryConfig(this.gitRepository.getConfig());
				} catch (IOException e) {
					throw new CommandException(e.getMessage(), e);
				}

				// core.filemode defaults to true when the key is absent.
				this.fileModeEnabled = this.configProvider.readBoolean(this, "core", "filemode", true);
				this.pathEncoding = this.createEncoding(this.config.getEncodingName());
				File root = this.location.getRootDirectory();
				// The metadata is loaded before svnRemotes.init receives it along with the config.
				this.index = new GitSvnMetadata(root, this);
				this.index.load();
				this.svnRemotes = new SvnRemotes();
				this.svnRemotes.init(this, this.config, this.index);
			}
		} catch (Throwable t) {
			throw rethrowUnchecked(t);
		}
	}

	@NotNull
	private Encoding createEncoding(@Nullable String encodingName) {
		// Only the name none, in any letter case, selects Encoding.NONE; every other value, null
		// included, becomes a CustomEncoding.
		if ("none".equalsIgnoreCase(encodingName)) {
			return Encoding.NONE;
		} else {
			return new CustomEncoding(encodingName);
		}
	}

	private void releaseResources() {
		// Only a repository marked as opened is closed, so one flagged as not opened is left open.
		if (this.repoOpened) {
			this.gitRepository.close();
			this.repoOpened = false;
		}

		if (this.config != null || this.index != null || this.pathEncoding != null) {
			this.config = null;
			this.index = null;
			this.pathEncoding = null;
		}

		if (this.config != null || this.index != null || this.pathEncoding != null) {
			this.config = null;
			this.index = null;
			this.pathEncoding = null;
		}

	}
	
	/**
	 * The cast to T is unchecked; at call sites T is inferred as RuntimeException, so a checked
	 * Throwable escapes without a throws clause. Callers write throw rethrowUnchecked(t) so the
	 * compiler sees the statement end in a throw.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
		throw (T)t;
	}
	
	static {
		// sun.jnu.encoding is read first and file.encoding is the fallback when it is unset; both
		// may be unset, leaving null.
		String encoding = System.getProperty("sun.jnu.encoding");
		if (encoding == null)
			encoding = System.getProperty("file.encoding");
		systemEncoding = encoding;
		String osName = System.getProperty("os.name");
		// Case-insensitive substring match, so an os.name of Windows 10 lowercases to windows 10
		// and sets the flag.
		windowsHost = osName != null && StringUtils.toLowerCase(osName).indexOf("windows") != -1;
	}
}
