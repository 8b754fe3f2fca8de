/*
 * Describes where a repository lives on disk: its work-tree root, its git directory, the SvnUrl of
 * that root and an optional translation root beneath it. create resolves a spec against a base
 * directory and appends the translation root. fromDirectory and fromDotGit take a directory as it
 * is, so the translation root equals the repository root. It also finds revision map files under
 * the git directory's svn folder, either by exact uuid or as the first sorted file carrying the
 * map prefix.
 */
package lannolin;

import java.io.File;
import java.io.IOException;

import lombok.SneakyThrows;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.RepositoryCache;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;

/* Location of a repository together with its optional translation root. */
public class RepositoryLocation implements SourceLocation, RepositoryStorage
{
	/**
	 * A relative spec is canonicalised against rootRepositoryPathBase, while an absolute spec is
	 * used as given. The git directory is always rootDirectory/.git, and the translation root is
	 * the root's URL with translationRoot appended as a segment.
	 */
	@NotNull
	public static RepositoryLocation create(@NotNull File rootRepositoryPathBase, @NotNull String repositorySpec, @Nullable String translationRoot)
	{
		File rootDirectory = resolveFile(rootRepositoryPathBase, repositorySpec);
		SvnUrl resolvedLocation = SvnUrl.fromFile(rootDirectory);
		SvnUrl translationRootLocation = resolveSubdirectory(resolvedLocation, translationRoot);

		return new RepositoryLocation(translationRootLocation, resolvedLocation, repositorySpec, translationRoot, rootDirectory, new File(rootDirectory, Constants.DOT_GIT));
	}

	// a repository with a work tree at rootDirectory and its git directory rootDirectory/.git
	@NotNull
	public static RepositoryLocation fromDirectory(@NotNull File rootDirectory)
	{
		return fromDirectories(rootDirectory, new File(rootDirectory, Constants.DOT_GIT));
	}

	// a repository without a work tree: gitDir is its git directory
	@NotNull
	public static RepositoryLocation fromDotGit(@NotNull File gitDir)
	{
		return fromDirectories(gitDir, gitDir);
	}

	@NotNull
	private static RepositoryLocation fromDirectories(@NotNull File rootDirectory, @NotNull File gitDir)
	{
		SvnUrl location = SvnUrl.fromFile(rootDirectory);
		return new RepositoryLocation(location, location, rootDirectory.getPath(), null, rootDirectory, gitDir);
	}

	@NotNull
	private static SvnUrl resolveSubdirectory(@NotNull SvnUrl location, @Nullable String translationRoot)
	{
		if (translationRoot == null)
			return location;

		return location.appendSegment(translationRoot);		
	}

	/**
	 * Revision map file names are this prefix followed by the repository uuid.
	 */
	private static final String REV_MAP_PREFIX = ".rev_map.";

	@NotNull
	private final SvnUrl translationRoot;
	@NotNull
	private final SvnUrl repositoryRoot;

	/**
	 * The spec exactly as passed to create, or the root directory's path when built from a
	 * directory.
	 */
	private final String repositoryPath;
	/**
	 * Null for locations built by fromDirectory or fromDotGit.
	 */
	private final String translationPath;
	@NotNull
	private final File rootDirectory;
	@NotNull
	private final File gitDir;

	private RepositoryLocation(@NotNull SvnUrl translationRoot, @NotNull SvnUrl repositoryRoot, @NotNull String repositoryPath, @Nullable String translationPath, @NotNull File rootDirectory, @NotNull File gitDir)
	{
		super();
		this.translationRoot = translationRoot;
		this.repositoryRoot = repositoryRoot;
		this.repositoryPath = repositoryPath;
		this.translationPath = translationPath;
		this.rootDirectory = rootDirectory;
		this.gitDir = gitDir;
	}

	// a git directory (objects, refs, HEAD) is there
	public boolean exists()
	{
		return RepositoryCache.FileKey.isGitRepository(gitDir, FS.DETECTED);
	}

	@NotNull
	public File getGitDir()
	{
		return gitDir;
	}

	@NotNull
	public String getPath()
	{
		return repositoryPath;
	}

	@NotNull
	public File getRootDirectory()
	{
		return rootDirectory;
	}

	// relative paths in the git config are relative to the git directory
	@NotNull
	public File getBaseDirectory()
	{
		return gitDir;
	}

	/**
	 * Without a uuid, returns the first file in FileUtil's sorted order whose name has the prefix,
	 * or null if none does. When several uuids exist, that order decides which one wins.
	 */
	@Nullable
	@Override
	public File getRevisionMapFile(@NotNull String refPath)
	{
		for (File file : FileUtil.listSortedFiles(getRevisionMapDirectory(refPath)))
		{
			if (file.getName().startsWith(REV_MAP_PREFIX))
				return file;
		}
		return null;
	}

	@NotNull
	@Override
	public File getRevisionMapFile(@NotNull String refPath, @NotNull String uuid)
	{
		return new File(getRevisionMapDirectory(refPath), REV_MAP_PREFIX + uuid);
	}

	@NotNull
	private File getRevisionMapDirectory(@NotNull String refPath)
	{
		return new File(new File(gitDir, "svn"), refPath);
	}

	@NotNull
	@Override
	public SvnUrl getTranslationRoot()
	{
		return translationRoot;
	}

	@NotNull 
	@Override
	public SvnUrl getRoot()
	{
		// Reports the translation root, not the repository root.
		return getTranslationRoot();
	}

	@NotNull
	@SneakyThrows
	private static File resolveFile(@NotNull File baseDirectory, @NotNull String specPath)
	{
		// Absolute specs skip canonicalisation, so any .. segments stay as written; an IO failure
		// while canonicalising is rethrown as CommandException.
		if (SVNPathUtil.isAbsolute(specPath))
			return new File(specPath);

		try
		{
			return new File(baseDirectory, specPath).getCanonicalFile();
		}
		catch (IOException e)
		{
			throw CommandException.wrap(e);
		}
	}
}
