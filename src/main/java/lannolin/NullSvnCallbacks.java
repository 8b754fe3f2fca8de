/*
 * Implements SvnCallbacks with answers that supply nothing. Each lookup returns null,
 * getAttemptCount returns zero, acceptCertificate returns false for every URL, realm and chain,
 * and each store method ignores its arguments and keeps no state. Since the class holds no fields,
 * one instance behaves the same as any other and calls can come in any order.
 */
package lannolin;

import java.security.cert.X509Certificate;

import org.tmatesoft.svn.core.io.ISVNTunnelProvider;

final class NullSvnCallbacks implements SvnCallbacks {
	NullSvnCallbacks() {
	}

	@Override
	public String getUserName(SvnUrl url) {
		return null;
	}

	@Override
	public int getAttemptCount(SvnUrl url) {
		// Zero attempts are reported for every URL, whatever was stored before, since storing does
		// nothing.
		return 0;
	}

	@Override
	public String getRealm(SvnUrl url) {
		return null;
	}

	@Override
	public String getTunnelName(SvnUrl url) {
		return null;
	}

	@Override
	public void storeUserName(SvnUrl url, String userName) {
	}

	@Override
	public Credentials getCredentials(SvnUrl url, String realm, boolean saveEnabled) {
		return null;
	}

	@Override
	public void storeCredentials(SvnUrl url, String realm, Credentials credentials, String cacheName) {
	}

	@Override
	public CachedInfo getCachedInfo(SvnUrl url, String hostName, boolean saveEnabled) {
		return null;
	}

	@Override
	public void storeCachedInfo(SvnUrl url, String hostName, CachedInfo info, String cacheName) {
	}

	@Override
	public boolean acceptCertificate(SvnUrl url, String realm, X509Certificate[] chain, String authType) {
		// The certificate chain and auth type are not inspected; the answer is false for every
		// input.
		return false;
	}

	@Override
	public SshKeyFile getKeyCredentials(SvnUrl url, String realm, boolean allowArbitraryFiles) {
		return null;
	}

	@Override
	public void storeKeyCredentials(SvnUrl url, String realm, SshKeyFile keyFile, String fileName) {
	}

	@Override
	public void storeRelocation(SvnUrl url, String fileName, SvnUrl location) {
	}

	@Override
	public ProxyInfo getProxy(SvnUrl url, boolean useDefault) {
		return null;
	}

	@Override
	public void storeProxy(SvnUrl url, ProxyInfo info, String cacheName) {
	}

	@Override
	public ISVNTunnelProvider getTunnelProvider() {
		return null;
	}
}
