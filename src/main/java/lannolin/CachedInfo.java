package lannolin;

/* Connection data SvnCallbacks keep per SVN host between sessions. */
public final class CachedInfo {
}
