package lannolin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TreeProvider {
	@Nullable
	RevisionLocation getTree(@NotNull GitObjectId commitId);
}
