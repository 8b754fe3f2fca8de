package lannolin;

import com.miratra.config.core.prop.QPropDescI;

final class ShortIdLengthSetting extends com.miratra.config.core.prop.@QPropDescI(key = "core.shortShaLength", min = 4, max = 40, def = 8, desc = "The length of a short commit ID to be used by SmartGit (mainly for displaying).") IntegerProperty {
}
