/*
 * Immutable wrapper around SVNKit's SVNURL with value equality through the wrapped URL. Each
 * factory and appendPath turns an SVNException into a BranchBindingException, which @SneakyThrows
 * lets escape without a throws clause. For that reason callers see no checked exception at compile
 * time. withoutUserInfo and appendSegment build new instances through create and appendPath.
 */
package lannolin;

import java.io.File;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;

public class SvnUrl {

    @NotNull
    @SneakyThrows
    public static SvnUrl parse(@NotNull final String location) {
        try {
            // Expects an already percent-encoded string, e.g. a space written as %20.
            SVNURL ret = SVNURL.parseURIEncoded(location);
            return new SvnUrl(ret);
        } catch (SVNException ex) {
            throw new BranchBindingException(ex);
        }
    }

    @NotNull
    @SneakyThrows
    public static SvnUrl fromFile(@NotNull final File file) {
        try {
            SVNURL ret = SVNURL.fromFile(file);
            return new SvnUrl(ret);
        } catch (SVNException ex) {
            throw new BranchBindingException(ex);
        }
    }

    @NotNull
    public static SvnUrl of(@NotNull SVNURL url) {
        return new SvnUrl(url);
    }

    @NotNull
    @SneakyThrows
    public static SvnUrl create(@NotNull final String protocol, @Nullable String userInfo, @Nullable String host, int port, @Nullable String path, boolean encoded) {
        // Empty host and empty path are turned into null before SVNURL.create sees them, so "" and
        // null produce the same URL.
        if (path != null && path.length() == 0) {
            path = null;
        }
        if (host != null && host.length() == 0) {
            host = null;
        }

        try {
            return of(SVNURL.create(protocol, userInfo, host, port, path, encoded));
        } catch (SVNException ex) {
            throw new BranchBindingException(ex);
        }
    }

    private final SVNURL url;

    private SvnUrl(@NotNull SVNURL url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url.toString();
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        // Compares the wrapped SVNURLs; hashCode delegates the same way, so the two stay
        // consistent.
        return url.equals(((SvnUrl) o).url);
    }

    @Nullable
    public String getHost() {
        return url.getHost();
    }

    @NotNull
    public String getPath() {
        return url.getPath();
    }

    @NotNull
    public String getProtocol() {
        return url.getProtocol();
    }

    public int getPort() {
        return url.getPort();
    }

    public boolean hasPort() {
        return url.hasPort();
    }

    @NotNull
    public SvnUrl appendSegment(final String segment) {
        return appendPath(segment, false);
    }

    @NotNull
    @SneakyThrows
    public SvnUrl appendPath(@Nullable final String path, final boolean isCanonical) {
        try {
            return new SvnUrl(url.appendPath(path, isCanonical));
        } catch (SVNException ex) {
            throw new BranchBindingException(ex);
        }
    }

    @NotNull
    public SvnUrl withoutUserInfo() {
        // Rebuilds the URL with null user info, passes -1 instead of getPort() when hasPort() is
        // false, and marks the path as encoded.
        return SvnUrl.create(getProtocol(), null, getHost(), hasPort() ? getPort() : -1, getPath(), true);
    }

    /**
     * Unlike toString, this decodes escaped characters through SVNURL.toDecodedString.
     */
    public String getDecodedString() {
        return url.toDecodedString();
    }
}
