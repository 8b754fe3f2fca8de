/*
 * Finds the subdirectories of one directory whose names start with "incoming-", returning them as
 * Files in the name order given by FileUtil.listSortedFiles.
 */
package lannolin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class IncomingDirectoryFinder
{
	private final File directory;

	public IncomingDirectoryFinder(File incomingInfoDirectory)
	{
		this.directory = incomingInfoDirectory;
	}

	@NotNull
	public Collection listIncomingDirectories()
	{
		File[] files = FileUtil.listSortedFiles(directory);
		List results = new ArrayList();
		
		for (File f : files)
		{
			if (f.getName().startsWith("incoming-"))
			{
				// Plain files that carry the prefix are skipped.
				if (f.isDirectory())
				{
					results.add(f);
				}
			}
		}

		return results;
	}
}
