/*
 * Converts a GitRef to a GitRefName through its full name.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;

public class RefUtil {

	@NotNull
	public static GitRefName toRefName(@NotNull GitRef ref) {
		return GitRefName.ofFullName(ref.getName());
	}
}
