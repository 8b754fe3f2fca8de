package lannolin;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/* The SVN callbacks of a repository together with the CachedInfo they handed out, dropped on close(). */
final class SvnCallbackCache {
	private final SvnCallbacks callbacks;
	private final Map cachedInfos = new HashMap();

	@NotNull
	public static SvnCallbackCache create(@Nullable SvnCallbacks callbacks) {
		// Null falls back to SvnCallbacks.DEFAULT, so the callbacks field is never null.
		return new SvnCallbackCache(callbacks != null ? callbacks : SvnCallbacks.DEFAULT);
	}

	private SvnCallbackCache(@NotNull SvnCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	/**
	 * Only empties the cached infos; the callbacks stay set.
	 */
	public void close() {
		cachedInfos.clear();
	}
}
