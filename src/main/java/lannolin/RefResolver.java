/*
 * Resolves refs in two ways. The instance method maps a branch ref to its tracking ref through the
 * repository's index and returns null for any other ref. The static method finds the commit that a
 * JGit ref finally points to.
 */
package lannolin;

import java.io.IOException;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefResolver implements RefLookup
{
	private final GitRepository context;

	public RefResolver(GitRepository context)
	{
		super();
		this.context = context;
	}

	@Override
	public GitRef resolve(GitRef ref)
	{
		if (!ref.isBranch())
			return null;

		return getResolver().findTrackingRef(ref);
	}

	private GitSvnMetadata getResolver()
	{
		return context.getIndex();
	}

	// the commit id the ref points to, annotated tags peeled
	@Nullable
	public static CommitId resolve(@NotNull Repository repository, @NotNull Ref ref) throws IOException
	{
		Ref peeled = repository.getRefDatabase().peel(ref);
		ObjectId objectId = peeled.getPeeledObjectId() != null ? peeled.getPeeledObjectId() : peeled.getObjectId();
		// A ref with no object id at all gives null instead of a conversion.
		return objectId != null ? ObjectIdConverter.tryObjectRef(objectId) : null;
	}
}
