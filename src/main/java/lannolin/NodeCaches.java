/*
 * Hands out one cache per Git directory from a process-wide singleton and keeps the most recently
 * used ones alive. The map holds only weak references, so a cache survives only while something
 * else, such as the recency list, holds it strongly. getNodeCache is synchronized because both
 * collections are shared. Each call moves the returned cache to the front of the list and, when a
 * limit is set, drops the tail beyond it.
 */
package lannolin;

import com.miratra.config.core.prop.QPropDescI;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class NodeCaches {
    private static final Logger LOG = LoggerFactory.getLogger("git.nodecache");
    private static final NodeCaches INSTANCE = new NodeCaches();
    /**
     * Read once at class load; any value below 1, including the default 0, disables the limit
     * check in getNodeCache.
     */
    private static final int MAX_CACHES = new @QPropDescI(key = "nodecache.maxCachesToKeepInMemory", def = 0, desc = "Specifies the maximum number of node caches (used by Log-related operations) to keep in memory (`0` denotes no limit)\n\nUsually it will be fine to keep all node caches in memory as they do not consume a significant amount of RAM (compared to the rest of SmartGit). If you are working with multiple huge repositories, it may make sense to lower the limit.") NodeCacheProperty()
            .getValue();
    private final List cacheOrder = new ArrayList();
    private final Map cachesByFile = new HashMap();

    public static NodeCaches getInstance() {
        return INSTANCE;
    }

    public synchronized NodeCache getNodeCache(File gitDir) {
        WeakReference cacheReference = (WeakReference)this.cachesByFile.get(gitDir);
        // A cleared weak reference yields null just like a missing entry, so both cases create a
        // new cache and overwrite the map slot.
        NodeCache cache = cacheReference != null ? (NodeCache)cacheReference.get() : null;
        if (cache == null) {
            cache = new NodeCache(gitDir);
            this.cachesByFile.put(gitDir, new WeakReference(cache));
            LOG.info("Setting up node cache " + DebugUtils.identityTag(cache) + " for '" + gitDir + "'");
        }

        LOG.info("Using node cache " + DebugUtils.identityTag(cache) + " for '" + gitDir + "'");
        // Removing and then inserting at index 0 keeps the list ordered by recency without
        // duplicates; e.g. [A,B,C] with a request for C becomes [C,A,B].
        this.cacheOrder.remove(cache);
        this.cacheOrder.add(0, cache);
        if (MAX_CACHES >= 1 && this.cacheOrder.size() > MAX_CACHES) {
            // The tail is copied first because removing from cacheOrder while iterating its
            // subList view would fail. With a limit of 2 and [C,A,B], only B is dropped and stays
            // reachable only weakly through the map, so it can be collected once no caller holds
            // it.
            Iterator it = (new ArrayList(this.cacheOrder.subList(MAX_CACHES, this.cacheOrder.size()))).iterator();

            while(it.hasNext()) {
                NodeCache old = (NodeCache)it.next();
                File oldGitDir = old.getDirectory();
                LOG.info("Disposing node cache " + DebugUtils.identityTag(old) + " for '" + oldGitDir + "'");
                this.cacheOrder.remove(old);
            }
        }

        return cache;
    }
}
