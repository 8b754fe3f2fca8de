package lannolin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/* The trailer git-svn writes into each commit message: "git-svn-id: <url>@<revision> <uuid>". */
public class RevisionLocationFormat
{
	public static final RevisionLocationFormat DEFAULT = new RevisionLocationFormat("git-svn-id");

	private final Pattern pattern;

	public RevisionLocationFormat(@NotNull String key)
	{
		this.pattern = Pattern.compile("^\\s*" + Pattern.quote(key) + ":\\s+(.*)@(\\d+)\\s+([a-fA-F\\d\\-]+)\\s*$");
	}

	// the location of the last trailer line of the message, or null if there is none
	@Nullable
	public RevisionLocation parse(@NotNull String commitMessage) throws BranchBindingException
	{
		RevisionLocation result = null;
		for (String line : commitMessage.split("\n"))
		{
			Matcher matcher = pattern.matcher(line);
			if (matcher.matches())
				result = new RevisionLocation(SvnUrl.parse(matcher.group(1)), Long.parseLong(matcher.group(2)), matcher.group(3));
		}
		return result;
	}
}
