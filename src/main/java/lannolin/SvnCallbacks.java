/*
 * Callbacks an SVN connection uses to ask for and save user names, credentials, cached host data,
 * key files, proxies, relocations and certificate decisions. Most getters pair with a store method
 * that takes the same URL or realm plus a cache or file name. getTunnelProvider supplies SVNKit's
 * tunnel provider.
 */
package lannolin;

import java.security.cert.X509Certificate;

import org.tmatesoft.svn.core.io.ISVNTunnelProvider;

public interface SvnCallbacks {

    /**
     * A single shared instance, created when the interface initializes; its behaviour is defined
     * by NullSvnCallbacks.
     */
    SvnCallbacks DEFAULT = new NullSvnCallbacks();

    String getUserName(final SvnUrl repositoryUrl);

    int getAttemptCount(final SvnUrl repositoryUrl);

    String getRealm(final SvnUrl location);

    String getTunnelName(final SvnUrl repositoryUrl);

    void storeUserName(final SvnUrl repositoryUrl, final String name);

    Credentials getCredentials(final SvnUrl location, final String realm, final boolean saveEnabled);

    void storeCredentials(final SvnUrl location, final String realm, final Credentials credentials, final String cacheName);

    CachedInfo getCachedInfo(final SvnUrl location, final String hostName, final boolean saveEnabled);

    void storeCachedInfo(final SvnUrl location, final String hostName, final CachedInfo info, final String cacheName);

    boolean acceptCertificate(final SvnUrl repositoryUrl, final String realm, final X509Certificate[] chain, final String authType);

    SshKeyFile getKeyCredentials(final SvnUrl repositoryUrl, final String realm, final boolean allowArbitraryFiles);

    void storeKeyCredentials(final SvnUrl repositoryUrl, final String realm, final SshKeyFile credentials, final String fileName);

    void storeRelocation(final SvnUrl repositoryUrl, final String fileName, final SvnUrl location);

    ProxyInfo getProxy(final SvnUrl repositoryUrl, final boolean useDefault);

    void storeProxy(final SvnUrl repositoryUrl, final ProxyInfo proxy, final String cacheName);

    ISVNTunnelProvider getTunnelProvider();
}
