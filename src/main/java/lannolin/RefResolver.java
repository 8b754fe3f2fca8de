package lannolin;

public class RefResolver implements RefMapping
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

		return getResolver().resolve(ref);
	}

	private RefIndex getResolver()
	{
		return context.getIndex();
	}
}
