/*
 * Declares the boolean setting core.push.onlyToFirstMatchingTarget, default false, applied without
 * restart, with push.onlyToFirstMatchingTarget as alternate key; the QPropDescB annotation on the
 * extends clause carries this description.
 */
package lannolin;

import com.miratra.config.core.prop.BooleanProperty;
import com.miratra.config.core.prop.QPropDescB;

final class PushOnlyFirstProperty
		extends
		@QPropDescB(key = "core.push.onlyToFirstMatchingTarget", def = false, needsRestart = false, desc = "By default, SmartGit will push to all branches which have been declared by (multiple) `remote.<name>.push` declarations (like command line Git does). To make SmartGit stop after pushing to the first branch, set this option to `true`.", alternates = "push.onlyToFirstMatchingTarget")
		BooleanProperty {
}
