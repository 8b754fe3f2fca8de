package lannolin;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteLocation {

    public static RemoteLocation parse(@NotNull String string) {
        String[] u = parseUrl(string);
        if (u != null) {
            return new RemoteLocation(u[0], u[1], u[2], u[3]);
        }
        String[] s = parseScp(string);
        if (s != null) {
            return new RemoteLocation(s[0], s[1], s[2], s[3]);
        }
        // No form matched, e.g. "../repo" or "host:repo" (the scp form needs a user), so the
        // untouched input becomes the path.
        return new RemoteLocation(null, null, null, string);
    }

    private final String scheme;
    private final String user;
    private final String host;
    private final String path;
    private final RepoPath scpLocation; // may be null

    private RemoteLocation(@Nullable String scheme, @Nullable String user, @Nullable String host, @NotNull String path) {
        this.scheme = scheme;
        this.user = user;
        this.host = host;
        this.path = path;
        // Because ?: binds looser than || and &&, scpLocation is set only when there is a scheme
        // or a host and RepoPath accepts the path as absolute.
        this.scpLocation = (scheme == null) && (host == null) || !RepoPath.isAbsolutePath(path) ? null : RepoPath.of(path);
    }

    @Override
    public boolean equals(final Object o) {
        if ((o == null) || (o.getClass() != getClass())) {
            return false;
        }

        RemoteLocation loc = (RemoteLocation) o;
        return Objects.equals(scheme, loc.scheme)
            && Objects.equals(user, loc.user)
            && Objects.equals(host, loc.host)
            && Objects.equals(path, loc.path)
            && Objects.equals(scpLocation, loc.scpLocation);
    }

    /**
     * scpLocation is left out because it is derived from the other fields, so equal objects still
     * hash alike.
     */
    @Override
    public int hashCode() {
        return (scheme != null ? scheme.hashCode() : 0)
            ^ (user != null ? user.hashCode() : 0)
            ^ (host != null ? host.hashCode() : 0)
            ^ path.hashCode();
    }

    @Override
    public String toString() {
        if ((scheme == null) && (user == null) && (host == null)) {
            return path;
        } else {
            return (scheme != null ? scheme + "://" : "")
                + (user != null ? user + "@" : "")
                + (host != null ? host : "")
                + ((scheme == null) && (user != null) && (host != null) ? ":" : "")
                + path;
        }
    }

    // scheme://[user@]host/path
    @Nullable
    private static String[] parseUrl(final String s) {
        String string = Strings.trimToNull(s);
        if (string == null) {
            return null;
        }
        int p = string.indexOf("://");
        if (p < 0) {
            return null;
        }
        String scheme = Strings.emptyToNull(string.substring(0, p));
        string = string.substring(p + 3);
        if (string.length() == 0) {
            return null;
        }
        String user = null;
        int sep = string.indexOf("/");
        p = string.lastIndexOf("@");
        if ((sep > 0) && (p > sep)) {
            p = -1;
        }
        if (p >= 0) {
            user = Strings.emptyToNull(string.substring(0, p));
            string = string.substring(p + 1);
        }
        p = string.indexOf('/');
        // Without a slash the whole rest is the host and the path is empty; otherwise the path
        // keeps its leading slash, e.g. "/x".
        String host = p >= 0 ? Strings.emptyToNull(string.substring(0, p)) : string;
        String path = p >= 0 ? string.substring(p) : "";
        return new String[]{scheme, user, host, path};
    }

    // user@host:path
    @Nullable
    private static String[] parseScp(final String string) {
        String s = Strings.trimToNull(string);
        if (s == null) {
            return null;
        }

        int colon = s.indexOf(":");
        if (colon < 0) {
            return null;
        }
        int slash = s.indexOf("/");
        // A slash before the first colon means a path such as "./a:b", not the scp form.
        if ((slash >= 0) && (slash < colon)) {
            return null;
        }
        int at = -1;
        // Finds the last @ before the first colon, so in "a@b@host:p" at ends at 3, the user is
        // "a@b" and the host is "host".
        while (true) {
            int at2 = s.indexOf("@", at + 1);
            if ((at2 < 0) || (colon > 0) && (at2 >= colon) || (slash > 0) && (at2 >= slash)) {
                break;
            }
            at = at2;
        }
        // Rejects input with no @ or with @ at index 0.
        if (at <= 0) {
            return null;
        }
        String userName = Strings.emptyToNull(s.substring(0, at));
        String remaining = s.substring(at + 1);

        int colon2 = remaining.indexOf(":");
        if (colon2 < 0) {
            return null;
        }
        String host = Strings.emptyToNull(remaining.substring(0, colon2));
        String path = remaining.substring(colon2 + 1);
        return new String[]{null, userName, host, path};
    }
}
