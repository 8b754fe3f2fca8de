/*
 * Static file helpers: a sorted directory listing that never returns null, directory creation that
 * logs instead of throwing, and a close that ignores I/O errors.
 */
package lannolin;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.internal.wc.SVNFileListUtil;

public class FileUtil
{

	@NotNull
	public static File[] listSortedFiles(File incomingInfoDirectory)
	{
		File[] files = SVNFileListUtil.listFiles(incomingInfoDirectory);
		
		if (files == null)
			return new File[0];
			
		// Sort the listing to get a stable order
		Arrays.sort(files);

		return files;
	}

	public static File ensureDirectory(File dir)
	{
		if (!dir.exists())
		{
			// Failure is only logged and the same File is still returned, so callers may get a
			// directory that does not exist.
			if (!dir.mkdirs())
				Log.getLogger().printError("Failed to create directory " + dir);
		}

		return dir;
	}

	public static void closeQuietly(Closeable closeable)
	{
		if (closeable == null)
		{
			return;
		}
		
		try
		{
			closeable.close();
		}
		catch (IOException ignored)
		{
		}
	}
}
