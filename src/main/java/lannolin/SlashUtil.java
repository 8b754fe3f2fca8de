package lannolin;

import org.jetbrains.annotations.NotNull;

/**
 * Various utility methods regarding path strings.
 */
public final class SlashUtil {

	/**
	 * Return the input path with a trailing slash if the given path does not already end with a slash.
	 */
	@NotNull
	public static String withTrailingSlash(@NotNull final String s) {
		if (s.endsWith("/")) {
			return s;
		}

		return s + '/';
	}
}
