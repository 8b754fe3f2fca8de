/*
 * Pairs a git directory with a work tree; either may be null, and neither reference can be
 * reassigned.
 */
package lannolin;

import java.io.File;

import org.jetbrains.annotations.Nullable;

class AdminArea {
	final @Nullable File gitDir;
	final @Nullable File workTree;

	public AdminArea(@Nullable File gitDir, @Nullable File workTree) {
		this.gitDir = gitDir;
		this.workTree = workTree;
	}
}
