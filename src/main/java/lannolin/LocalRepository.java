/*
 * Finds and opens Git repositories on disk through JGit. It locates a working tree's admin
 * directory, which may be a .git directory, a .git file with a "gitdir:" line, or a directory
 * holding refs and objects. For linked worktrees it checks the commondir back-pointer, then builds
 * a FileRepository from the resolved git dir and work tree. Each instance keeps one resolved
 * AdminArea and lazily opens and caches a JGit Repository in getRepository, which serves its
 * commit and ref lookups. close releases that repository and the index manager, so the next
 * getRepository reopens it.
 */
package lannolin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.InvalidPathException;
import java.util.Objects;

import lombok.SneakyThrows;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LocalRepository extends AbstractRepository {

	public static final Logger log = LoggerFactory.getLogger("smartgit.repository");

	/**
	 * Opens an ObjectReader just for this lookup and closes it through try-with-resources; a
	 * commit absent from the object database yields null.
	 */
	public static @Nullable RevCommit findCommit(Repository repository, AnyObjectId obj) {
		try (ObjectReader reader = repository.newObjectReader()) {
			return parseCommit(reader, obj);
		}
	}

	@SneakyThrows
	public static @Nullable RevCommit parseCommit(ObjectReader reader, AnyObjectId obj) {
		// MissingObjectException extends IOException in JGit, so its catch must come first to turn
		// "not found" into null while other I/O failures become SmartGitException, which
		// SneakyThrows lets escape undeclared.
		try (RevWalk rw = new RevWalk(reader)) {
			return rw.parseCommit(obj);
		} catch (MissingObjectException e) {
			return null;
		} catch (IOException e) {
			throw new SmartGitException(e);
		}
	}

	public static final RepoPath gitDirName = RepoPath.of(".git");

	public static final RepoPath lfsDirName = RepoPath.of("lfs");
	public static final RepoPath modulesDirName = RepoPath.of(".git/modules");

	private static final RepoPath indexFileName = RepoPath.of("index");

	/**
	 * Tries three layouts in order and returns the first match: a .git directory, a .git file
	 * whose gitdir line resolves, then the directory itself when it holds refs and objects;
	 * otherwise it throws.
	 */
	public static @NotNull File findAdminDir(File workingTreeDir) throws SmartGitException {
		File adminDir = new File(workingTreeDir, gitDirName.getPath());
		if (adminDir.isDirectory()) {
			if (log.isDebugEnabled()) {
				log.debug("Admin directory for " + workingTreeDir + " found at " + adminDir);
			}
			return adminDir;
		}
		if (adminDir.isFile()) {
			if (log.isDebugEnabled()) {
				log.debug(".git file found for " + workingTreeDir + " found at " + adminDir);
			}
			File gitFilePointsTo = resolveGitFile(adminDir);
			if (log.isDebugEnabled()) {
				log.debug(".git file points to " + gitFilePointsTo);
			}
			// An unreadable .git file, or one without a gitdir line, gives null here and falls
			// through to the bare-layout check below.
			if (gitFilePointsTo != null) {
				return gitFilePointsTo;
			}
		}
		// Skipped when the directory's own name equals gitDirName's name; otherwise a directory
		// with both refs and objects subdirectories is taken as its own admin directory, as in a
		// bare repository.
		if (!workingTreeDir.getName().equals(gitDirName.getName()) && new File(workingTreeDir, "refs").isDirectory()
				&& new File(workingTreeDir, "objects").isDirectory()) {
			// <file>/refs and <file>/objects exist
			if (log.isDebugEnabled()) {
				log.debug("Admin directory for " + workingTreeDir + " found at " + workingTreeDir);
			}
			return workingTreeDir;
		}
		throw new SmartGitException("Admin area for repository at '" + workingTreeDir + "' does not exist.");
	}

	public static @NotNull FileRepository openRepository(@NotNull File workingTreeDir, @NotNull FS fs) throws IOException, SmartGitException {
		// Builds a new FileRepository on every call; nothing here caches it, so the caller holds
		// the only reference.
		AdminArea adminArea = resolveAdminArea(workingTreeDir, fs);
		return buildRepository(adminArea, fs);
	}

	public static boolean isRepository(File gitDir, FS fs) {
		try {
			AdminArea adminArea = resolveAdminArea(gitDir, fs);
			// Both a failed admin-area resolve and a missing object database count as not a
			// repository; exceptions are only logged at debug level.
			return hasObjectDatabase(adminArea, fs);
		} catch (IOException | SmartGitException e) {
			if (log.isDebugEnabled()) {
				log.debug(e.getMessage(), e);
			}
			return false;
		}
	}

	/**
	 * locate git repository base dir for specified file
	 * 
	 * @param file
	 *            filename
	 * @return base dir of repository (where .git dir is placed at) or null if
	 *         file specified is not in a repository
	 */
	public static @Nullable File findWorkingTree(@NotNull File file, @NotNull FS fs) {
		if (log.isDebugEnabled()) {
			log.debug("Trying to find working tree at " + file);
		}
		// Each recursive call checks one directory and then its parent, so /a/b/c tests c, then b,
		// then a, then /, and returns null once getParentFile gives null.
		file = PathUtils.normalizeFile(file);
		if (isRepository(file, fs)) {
			return file;
		} else {
			file = file.getParentFile();
			if (file != null) {
				return findWorkingTree(file, fs);
			} else {
				return null;
			}
		}
	}

	/**
	 * Resolve path defined in gitdir file relativ to .git file
	 * 
	 * @param workingTreeDir
	 *            the basedir of the working dir
	 * @param pathname
	 *            the content of the gitdir
	 * @return the resolved relative gitdir path
	 * @throws IOException
	 */
	public static File resolvePath(File workingTreeDir, String pathname) throws IOException {
		File r = new File(pathname);
		// Absolute paths are returned unchanged; a relative one is joined to the base and
		// normalized, so base /r/wt with "../x/.git" gives /r/x/.git.
		if (r.isAbsolute()) {
			return r;
		}
		try {
			return new File(workingTreeDir, pathname).toPath().normalize().toFile();
		} catch (InvalidPathException e) {
			// InvalidPathException is unchecked and is rewrapped so callers deal with a single
			// checked IOException type.
			throw new IOException(e);
		}
	}

	/**
	 * Read the git configuration
	 * 
	 * @param repo
	 *            The repository
	 * @return configuration
	 */
	@SneakyThrows
	public static @NotNull StoredConfig readConfig(@NotNull Repository repo) {
		StoredConfig config;
		try {
			config = repo.getConfig();
		} catch (RuntimeException e) { // jgit wraps a failed config read in a RuntimeException
			throw new SmartGitException(e);
		}
		return config;
	}

	/**
	 * Create a cached repository session
	 * 
	 * @param cached
	 * @return session
	 * @throws SmartGitException
	 */
	public static NodeCacheFacade openSession(LocalRepository cached) throws SmartGitException {
		// Validity is checked first, so an area without a git dir fails with SmartGitException
		// rather than with getRepository's assertion.
		cached.checkValid();
		return wrapRepository(cached.getRepository());
	}
	
	public static NodeCacheFacade wrapRepository(Repository repository) {
		// The node cache is looked up by the repository's git directory, not by its work tree.
		NodeCache nodeCache = NodeCaches.getInstance().getNodeCache(repository.getDirectory());
		return new NodeCacheFacade(nodeCache, ShallowCommits.fromRepository(new RepositoryHandle(repository)));
	}

	// ~ Fields ...............................................................................................................................................................

	private final AdminArea adminArea;
	private final FS fs;
	private final CommitInfoCache cache;

	private Repository repository;

	private IndexManager indexManager;

	// ~ Constructors .........................................................................................................................................................

	LocalRepository(@NotNull File dir, @NotNull RepositoryLifecycle manager, @NotNull FS fs) {
		super(dir, manager);
		AdminArea adminArea;
		try {
			// A failed resolve does not fail construction; the fallback AdminArea has a null git
			// dir, so isValid returns false and the methods that assert the git dir will fail.
			adminArea = resolveAdminArea(dir, fs);
		} catch (IOException | SmartGitException e) {
			if (log.isDebugEnabled()) {
				log.debug("No admin directory at " + dir + ": " + e.getMessage());
			}
			adminArea = new AdminArea(null, dir);
		}
		this.adminArea = adminArea;
		this.fs = fs;
		// The commit-info cache exists only when the node cache directory is already present at
		// construction; otherwise null is handed on to CommitInfoFactory.
		this.cache = NodeCacheLocation.of(dir).getCacheDir().isDirectory() ? new CommitInfoCache() : null;
	}

	// ~ Other members ........................................................................................................................................................

	synchronized void close() {
		if (repository != null) {
			repository.close();
			repository = null;
		}
		if (indexManager != null) {
			indexManager.clearIndex();
			indexManager = null;
		}
	}

	public boolean isValid() {
		// hasObjectDatabase builds and closes a JGit repository, so every isValid call touches the
		// disk.
		return adminArea.gitDir != null && hasObjectDatabase(adminArea, fs);
	}

	public @NotNull FS getFileSystem() {
		return fs;
	}

	public void checkValid() throws SmartGitException {
		if (!isValid()) {
			if (log.isDebugEnabled()) {
				log.debug("Repository '" + getDirectory() + "' is not valid.", new Exception());
			}
			throw new SmartGitException("Repository '" + getDirectory() + "' is not valid.");
		}
	}

	@SneakyThrows
	public synchronized @NotNull Repository getRepository() {
		Assertions.requireNonNull(adminArea.gitDir);
		try {
			// Built once on first use and reused until close clears the field.
			if (repository == null) {
				repository = buildRepository(adminArea, fs);
			}
			return repository;
		} catch (IllegalArgumentException | IOException e) {
			throw new SmartGitException(e);
		}
	}

	public @Nullable CommitId resolve(@NotNull Labeled labeled) {
		final CommitId resolved;
		Assertions.requireNonNull(adminArea.gitDir);
		// A ReviewMarker already carries its commit id; any other Labeled is cast to FullRefName,
		// so another Labeled type throws ClassCastException.
		if (labeled instanceof ReviewMarker) {
			// already a commit id
			resolved = ((ReviewMarker) labeled).getCommitId();
		} else {
			resolved = resolveRef(((FullRefName) labeled).getName());
		}
		return resolved;
	}

	public CommitId resolveRequired(@NotNull Labeled labeled) throws SmartGitException {
		Assertions.requireNonNull(adminArea.gitDir);
		CommitId commitId = resolve(labeled);
		if (commitId == null) {
			throw new SmartGitException("Could not resolve commit '" + labeled.getLabel() + "'.");
		}
		return commitId;
	}
	
	public boolean hasCommit(@NotNull CommitId commitName) throws SmartGitException {
		Assertions.requireNonNull(adminArea.gitDir);
		ObjectId objId = ObjectIdConverter.toObjectId(commitName);
		// findCommit opens its own ObjectReader for each call, so repeated checks each pay that
		// cost.
		return findCommit(getRepository(), objId) != null;
	}

	/**
	 * Get the commit
	 * 
	 * @param commitName
	 *            commit name
	 * @return commit
	 * @throws SmartGitException
	 *             if not found
	 */
	public @NotNull CommitInfo getCommitOrFail(@NotNull CommitId commitName) throws SmartGitException {
		CommitInfo commit = lookupCommit(commitName);
		if (commit == null) {
			throw new SmartGitException("Commit '" + commitName + "' was not found in repository.");
		} else {
			return commit;
		}
	}

	/**
	 * Get the commit
	 * 
	 * @param commitName
	 *            commit name
	 * @return commit or null if not found
	 */
	public @Nullable CommitInfo lookupCommit(@NotNull CommitId commitName) throws SmartGitException {
		Assertions.requireNonNull(adminArea.gitDir);
		ObjectId objId = ObjectIdConverter.toObjectId(commitName);
		RevCommit revCommit = findCommit(getRepository(), objId);
		if (revCommit == null) {
			return null;
		}
		return wrapCommit(revCommit);
	}

	public @NotNull CommitInfo wrapCommit(@NotNull RevCommit commit) {
		// cache may be null when no node cache directory existed at construction.
		return CommitInfoFactory.create(commit, cache);
	}

	@SneakyThrows
	private @Nullable CommitId resolveRef(@NotNull String refName) {
		Repository repository = getRepository();
		try {
			Ref ref = repository.findRef(refName);
			// An unknown ref name resolves to null rather than throwing; only I/O failures during
			// lookup raise SmartGitException.
			if (ref == null) {
				return null;
			}
			return RefResolver.resolve(repository, ref);
		} catch (IOException e) {
			throw new SmartGitException(e);
		}
	}

	private static @NotNull FileRepository buildRepository(@NotNull AdminArea adminArea, @NotNull FS fs) throws IOException {
		FileRepositoryBuilder builder = new FileRepositoryBuilder();
		builder.setFS(fs);
		builder.setGitDir(adminArea.gitDir);
		// workTree is null for bare or admin-only areas, and setup fills in the remaining defaults
		// from the git dir.
		builder.setWorkTree(adminArea.workTree);
		return new FileRepository(builder.setup());
	}

	private static String readTrimmedFile(File f) throws IOException {
		if (f.isFile()) {
			// Trimmed so the trailing newline in commondir and gitdir files does not end up in the
			// path.
			return new String(FileUtils.readFileBytes(f), StandardCharsets.UTF_8).trim();
		} else {
			throw new IOException("File '" + f + "' does not exist.");
		}
	}

	private static @Nullable File resolveGitFile(File gitFile) {
		try {
			if (!gitFile.isFile()) {
				return null;
			}
			// Only the first line is read; it must start with "gitdir:" and have a non-blank path
			// after it. In /r/wt/.git, "gitdir: ../.git/worktrees/wt" resolves to
			// /r/.git/worktrees/wt, and any I/O error gives null.
			try (BufferedReader br = new BufferedReader(new FileReader(gitFile))) {
				String gitLine = br.readLine();
				if (gitLine == null) {
					return null;
				}

				final String prefix = "gitdir:";
				if (!gitLine.startsWith(prefix)) {
					return null;
				}
				gitLine = Strings.trimToNull(gitLine.substring(prefix.length()));
				if (gitLine == null) {
					return null;
				}
				return resolvePath(gitFile.getParentFile(), gitLine);
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static boolean hasObjectDatabase(@NotNull AdminArea adminArea, @NotNull FS fs) {
		try {
			// A work tree that is set but is not a directory fails fast without opening anything.
			if (adminArea.workTree != null && !adminArea.workTree.isDirectory()) {
				return false;
			}
			// The probe repository is closed by try-with-resources once the existence check is
			// done.
			try (Repository repo = buildRepository(adminArea, fs)) {
				boolean exists = repo.getObjectDatabase().exists();
				if (!exists) {
					log.debug("objectdb does not exist.");
				}
				return exists;
			}
		} catch (IOException e) {
			log.debug(e.getMessage(), e);
			return false;
		}
	}

	private static boolean isBareRepository(@NotNull File gitDir, @NotNull FS fs) {
		try {
			// Any setup failure is treated as not bare, which keeps the caller's work tree.
			return new FileRepositoryBuilder().setGitDir(gitDir).setFS(fs).setup().isBare();
		} catch (IOException e) {
			return false;
		}
	}

	private static AdminArea resolveAdminArea(@NotNull File dir, @NotNull FS fs) throws IOException, SmartGitException {
		File adminDir = findAdminDir(dir);
		File commonDirFile = new File(adminDir, "commondir");
		// A commondir file marks a linked worktree; its gitdir file must point back to this
		// directory, except when it holds just ".git".
		if (commonDirFile.isFile()) {
			File gitDir = resolvePath(adminDir, readTrimmedFile(commonDirFile));
			String gitDirChildFileName = readTrimmedFile(new File(adminDir, "gitdir"));
			if (!".git".equals(gitDirChildFileName)) {
				// With gitdir content /r/wt/.git this yields /r/wt, the worktree root expected to
				// equal dir.
				File actual = resolvePath(gitDir.getParentFile(), gitDirChildFileName).getParentFile();
				// Compared both as given and in canonical form, so a symlinked or non-canonical
				// dir still matches.
				if (!Objects.equals(dir, actual) && !Objects.equals(dir.getCanonicalFile(), actual)) {
					log.error("Actual working tree root: " + actual);
					throw new SmartGitException("gitDir for " + adminDir + " does not point back to " + dir);
				}
			}
			return new AdminArea(adminDir, dir);
		}
		// The work tree is dropped when dir is itself the admin directory or the repository is
		// bare, which gives JGit a git-dir-only setup.
		dir = (Objects.equals(dir, adminDir) || isBareRepository(adminDir, fs)) ? null : dir;
		return new AdminArea(adminDir, dir);
	}
}
