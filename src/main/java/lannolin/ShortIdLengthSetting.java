/*
 * Integer setting for the short commit ID length, with a default of 8 and an allowed range from 4
 * to the full hex ID length.
 */
package lannolin;

import com.miratra.config.core.prop.QPropDescI;
import org.eclipse.jgit.lib.Constants;

final class ShortIdLengthSetting extends com.miratra.config.core.prop.@QPropDescI(key = "core.shortShaLength", min = 4, max = Constants.OBJECT_ID_STRING_LENGTH, def = 8, desc = "The length of a short commit ID to be used by SmartGit (mainly for displaying).") IntegerProperty {
}
