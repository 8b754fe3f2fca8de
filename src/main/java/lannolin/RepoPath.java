package lannolin;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A path referring to a path in a repository. A RepoPath is always an absolute path and may refer to a file or a
 * directory. Files and directories are NOT distinguished syntactically and it may not be possible to determine by
 * syntax which one it refers to really.
 * <p/>
 * The path starts with '/' and does not end with '/'. Thus, e.g. the root directory path is "/" where "/trunk/" as well
 * as "trunk" is not a valid RepoPath.
 * <p/>
 * RepoPath provides several utility methods for creation of sub-paths.
 */
public class RepoPath {

	/**
	 * ROOT is the only instance created with the directory flag set; every other path here is
	 * built with false.
	 */
	public static final RepoPath ROOT = new RepoPath("/", true);
	private final String path;
	private final boolean directory;

	public static boolean isAbsolutePath(@NotNull final String path) {
		// Only a leading '/' and the absence of "//" are checked; a trailing '/' still passes.
		return isCanonicalPath(path);
	}

	@NotNull
	public static RepoPath of(@NotNull final String relPath) {
		return resolve(ROOT, relPath);
	}

	@NotNull
	public static RepoPath resolve(@NotNull RepoPath parent, @NotNull String relPath) {
		// skip one leading slash
		int start = 0;
		if (relPath.startsWith("/")) {
			start++;
		}

		// skip one trailing slash
		int len = relPath.length();
		// The len > 1 guard keeps "/" from shrinking len below start; "/" then resolves to the
		// parent through start == len.
		if (relPath.endsWith("/") && len > 1) {
			len--;
		}

		// "", "/", "." and "/./" all return the parent unchanged. Inner "." or ".." segments are
		// kept as given.
		if (start == len) {
			// nothing is left between the skipped slashes.
			return parent;
		} else if (start == len - 1 && relPath.charAt(start) == '.') {
			// relPath corresponds to the current directory (".").
			return parent;
		}

		// remove the skipped slashes
		String relpath = relPath.substring(start, len);
		Assertions.check(!Strings.containsText(relpath, "//"), relpath);

		String base = parent.path;
		String newPath;
		// Only ROOT ends in '/', so ROOT + "a" gives "/a" while "/a" + "b" gives "/a/b".
		if (base.charAt(base.length() - 1) == '/') {
			newPath = base + relpath;
		} else {
			newPath = base + '/' + relpath;
		}

		return new RepoPath(newPath, false);
	}

	private RepoPath(@NotNull final String canonicalPath, final boolean isDirectory) {
		// Invariant: a leading '/' and no trailing '/' except for the root. Anything else fails
		// with the text and its UTF-8 bytes in hex.
		if (canonicalPath.charAt(0) == '/' && (canonicalPath.length() == 1 ||
				canonicalPath.charAt(canonicalPath.length() - 1) != '/')) {
			this.path = canonicalPath;
			this.directory = isDirectory;
		} else {
			throw new ConfigException(canonicalPath + "\n" + Strings.appendHexBytes(canonicalPath.getBytes(StandardCharsets.UTF_8), new StringBuilder()));
		}
	}

	@Override
	public final String toString() {
		return this.path;
	}

	@Override
	public final int hashCode() {
		return this.path.hashCode();
	}

	@Override
	public final boolean equals(@Nullable final Object other) {
		// Subclass instances never compare equal. The directory flag takes part in neither equals
		// nor hashCode.
		if (other == null || other.getClass() != getClass()) {
			return false;
		}

		RepoPath o = (RepoPath) other;
		return path.equals(o.path);
	}

	public boolean isRoot() {
		return this.path.length() == 1;
	}

	@Nullable
	public RepoPath getFirstSegment() {
		if (isRoot()) {
			return null;
		}

		// "/a/b" gives "/a"; "/a" has no further '/', so the whole path is used.
		int i = this.path.indexOf('/', 1);
		if (i <= 0) {
			i = this.path.length();
		}

		return new RepoPath(this.path.substring(0, i), false);
	}

	@NotNull
	public final String getName() {
		int idx = this.path.lastIndexOf('/');
		if (idx < 0) {
			return this.path;
		}

		// "/a/b" gives "b", and the root gives "".
		idx += 1;
		return this.path.substring(idx);
	}

	@NotNull
	public final String getPath() {
		return this.path;
	}

	@Nullable
	public final RepoPath getParent() {
		if (isRoot()) {
			return null;
		}

		int i = this.path.lastIndexOf('/');

		// "/a" gives ROOT, because the empty string would fail the constructor.
		if (i == 0) {
			return ROOT;
		}

		return new RepoPath(this.path.substring(0, i), false);
	}

	@NotNull
	public final RepoPath parentOrThrow() {
		return (RepoPath) Assertions.requireNonNull(getParent());
	}

	@NotNull
	public String getRelativeString() {
		return this.path.substring(1);
	}

	/**
	 * Return the relative path of this RepoPath in relation to the given parent path. The given parent is called the base
	 * of the relativation.</p>
	 * If the given path is not a parent, return null. However, if they are equal, the root path is returned.
	 */
	@Nullable
	public RepoPath relativize(@NotNull final RepoPath base) {
		// Every path is already relative to the root, so it is returned as is.
		if (base.isRoot()) {
			return this;
		}

		// Trailing slashes stop "/ab" from matching base "/a", since "/ab/" does not start with
		// "/a/".
		String thisPath = SlashUtil.withTrailingSlash(this.path);
		String basePath = SlashUtil.withTrailingSlash(base.path);

		if (!thisPath.startsWith(basePath)) {
			return null;
		}

		if (thisPath.length() == basePath.length()) {
			return ROOT;
		}

		// For example, "/a/b/c" against "/a": "/a/b/c/" keeps the slash after the base, giving
		// "/b/c/" and then "/b/c".
		thisPath = thisPath.substring(basePath.length() - 1);
		thisPath = thisPath.substring(0, thisPath.length() - 1);
		return new RepoPath(thisPath, false);
	}

	/**
	 * Like relativize(RepoPath), but the given path must be a parent of this path.
	 */
	@NotNull
	public RepoPath relativizeChecked(@NotNull final RepoPath other) {
		return (RepoPath) Assertions.requireNonNull(relativize(other));
	}

	private static boolean isCanonicalPath(@NotNull final String path) {
		if (!path.startsWith("/")) {
			return false;
		}

		return !Strings.containsText(path, "//");
	}
}
