/*
 * Declares the integer setting that caps how many node caches stay in memory. Its key, its default
 * of 0 (meaning no limit) and its help text are attached as an annotation on the extended type.
 */
package lannolin;

import com.miratra.config.core.prop.IntegerProperty;
import com.miratra.config.core.prop.QPropDescI;

final class NodeCacheProperty extends @QPropDescI(
        key = "nodecache.maxCachesToKeepInMemory",
        def = 0,
        desc = "Specifies the maximum number of node caches (used by Log-related operations) to keep in memory (`0` denotes no limit)\n\nUsually it will be fine to keep all node caches in memory as they do not consume a significant amount of RAM (compared to the rest of SmartGit). If you are working with multiple huge repositories, it may make sense to lower the limit."
) IntegerProperty {
}
