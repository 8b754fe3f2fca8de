/*
 * Reads one string from a sectioned config; the subsection may be null and the result may be null.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ConfigReader {
	@Nullable
	String getString(@NotNull String section, @Nullable String subsection, @NotNull String key);
}
