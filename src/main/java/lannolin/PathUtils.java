package lannolin;

import java.io.File;
import java.nio.file.InvalidPathException;

/**
 * Helper methods for file paths.
 */
public class PathUtils {

	private static final Logger logger = LoggerFactory.getLogger("smartsvn.path.util");
	private static final RepoPath CURRENT = RepoPath.of(".");
	private static final RepoPath PARENT = RepoPath.of("..");

	/**
	 * Normalize a path.
	 * path "/a/./b" will be converted to "/a/b"
	 *
	 * @param path path
	 * @return normalized path, or the given path if it is invalid
	 */
	public static File normalizeFile(File path) {
		try {
			return path.toPath().normalize().toFile();
		} catch (InvalidPathException err) {
			logger.warn(err.getMessage(), err);
			return path;
		}
	}
}
