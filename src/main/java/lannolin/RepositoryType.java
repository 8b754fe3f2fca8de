package lannolin;

import org.eclipse.jgit.util.FS;

// The file system a repository is opened with.
public final class RepositoryType {
	public static final FS GIT = DetectedFileSystem.shared;
}
