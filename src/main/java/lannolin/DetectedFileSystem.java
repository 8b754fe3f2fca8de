package lannolin;

import java.io.File;

import org.eclipse.jgit.util.FS;

/**
 * A singleton instance of JGit's {@link FS} class.
 * The instance redirects certain calls to the FileSystem instance detected
 * using {@link FS#detect()}. See {@link #shared}
 */
public class DetectedFileSystem extends FS
{
	public static final DetectedFileSystem shared = new DetectedFileSystem();

	private final FS detected;

	public DetectedFileSystem()
	{
		super();
		detected = FS.detect();
	}

	public FS newInstance()
	{
		return this;
	}

	@Override
	public boolean supportsExecute()
	{
		return detected.supportsExecute();
	}

	@Override
	public boolean isCaseSensitive()
	{
		return detected.isCaseSensitive();
	}

	@Override
	public boolean canExecute(File file)
	{
		return detected.canExecute(file);
	}

	@Override
	public boolean setExecute(File file, boolean bValue)
	{
		return detected.setExecute(file, bValue);
	}

	@Override
	public boolean retryFailedLockFileCommit()
	{
		return detected.retryFailedLockFileCommit();
	}

	protected File discoverGitExe()
	{
		return null;
	}
	
	@Override
	public ProcessBuilder runInShell(String cmd, String [] args)
	{
		return detected.runInShell(cmd, args);
	}
}
