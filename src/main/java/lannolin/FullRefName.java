/*
 * Wraps a full git ref name. Instances are compared and hashed by that string, so they work as map
 * or set keys. Static helpers validate a name with jgit and map a remote-tracking ref to the local
 * branch of the same path.
 */
package lannolin;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;

// A full ref name (refs/...).
public class FullRefName implements Labeled {

	private final String name;

	@NotNull
	public static FullRefName of(@NotNull String name) {
		return new FullRefName(name);
	}

	public static boolean isValid(@NotNull String name) {
		return Repository.isValidRefName(name);
	}

	// refs/remotes/<remote>/<path> -> refs/heads/<path>
	@NotNull
	public static FullRefName toLocal(@NotNull String remoteName) {
		// Example: refs/remotes/origin/feature/x gives the path origin/feature/x. Everything after
		// its first slash, feature/x, becomes refs/heads/feature/x. If the path has no slash,
		// indexOf gives -1 and the whole path is kept.
		String path = remoteName.substring(Constants.R_REMOTES.length());
		return of(Constants.R_HEADS + path.substring(path.indexOf('/') + 1));
	}

	protected FullRefName(@NotNull String name) {
		this.name = name;
	}

	@NotNull
	public String getName() {
		return name;
	}

	@Override
	@NotNull
	public String getLabel() {
		return name;
	}

	// withHead: also a remote's HEAD (refs/remotes/<remote>/HEAD)
	public boolean isRemote(boolean withHead) {
		// With withHead false, refs/remotes/origin/HEAD does not count as remote, while
		// refs/remotes/origin/main does.
		return name.startsWith(Constants.R_REMOTES) && (withHead || !name.endsWith("/" + Constants.HEAD));
	}

	@NotNull
	public String shortName() {
		return Repository.shortenRefName(name);
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof also accepts subclasses, so a GitRefName equals a FullRefName that holds the
		// same string.
		return obj instanceof FullRefName && name.equals(((FullRefName) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
