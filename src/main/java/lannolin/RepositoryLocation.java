package lannolin;

import java.io.File;
import java.io.IOException;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;

/* Location of a repository together with its optional translation root. */
public class RepositoryLocation implements SourceLocation
{
	@NotNull
	public static RepositoryLocation create(@NotNull File rootRepositoryPathBase, @NotNull String repositorySpec, @Nullable String translationRoot)
	{
		SvnUrl resolvedLocation = SvnUrl.fromFile(resolveFile(rootRepositoryPathBase, repositorySpec));
		SvnUrl translationRootLocation = resolveSubdirectory(resolvedLocation, translationRoot);

		return new RepositoryLocation(translationRootLocation, resolvedLocation, repositorySpec, translationRoot);
	}

	@NotNull
	private static SvnUrl resolveSubdirectory(@NotNull SvnUrl location, @Nullable String translationRoot)
	{
		if (translationRoot == null)
			return location;

		return location.appendSegment(translationRoot);		
	}

	@NotNull
	private final SvnUrl translationRoot;
	@NotNull
	private final SvnUrl repositoryRoot;

	private final String repositoryPath;
	private final String translationPath;

	private RepositoryLocation(@NotNull SvnUrl translationRoot, @NotNull SvnUrl repositoryRoot, @NotNull String repositoryPath, @Nullable String translationPath)
	{
		super();
		this.translationRoot = translationRoot;
		this.repositoryRoot = repositoryRoot;
		this.repositoryPath = repositoryPath;
		this.translationPath = translationPath;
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
		return getTranslationRoot();
	}

	@NotNull
	@SneakyThrows
	private static File resolveFile(@NotNull File baseDirectory, @NotNull String specPath)
	{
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
