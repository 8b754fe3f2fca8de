/*
 * Exposes two non-null SvnUrls of a location: its translation root and its root.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;

public interface SourceLocation
{
	@NotNull
	SvnUrl getTranslationRoot();

	@NotNull
	SvnUrl getRoot();
}
