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
	public Credentials getCredentials(SvnUrl url, String credKind, boolean ignoreCache) {
		return null;
	}

	@Override
	public void storeCredentials(SvnUrl url, String credKind, Credentials cred, String realm) {
	}

	@Override
	public CachedInfo getCachedInfo(SvnUrl url, String credKind, boolean ignoreCache) {
		return null;
	}

	@Override
	public void storeCachedInfo(SvnUrl url, String credKind, CachedInfo info, String realm) {
	}

	@Override
	public boolean acceptCertificate(SvnUrl url, String credKind, X509Certificate[] cert, String error) {
		return false;
	}

	@Override
	public SshKeyFile getKeyCredentials(SvnUrl url, String kind, boolean ignoreCache) {
		return null;
	}

	@Override
	public void storeKeyCredentials(SvnUrl url, String credKind, SshKeyFile keyFile, String realm) {
	}

	@Override
	public void storeRelocation(SvnUrl url, String credKind, SvnUrl target) {
	}

	@Override
	public ProxyInfo getProxy(SvnUrl url, boolean ignoreCache) {
		return null;
	}

	@Override
	public void storeProxy(SvnUrl url, ProxyInfo info, String realm) {
	}

	@Override
	public ISVNTunnelProvider getTunnelProvider() {
		return null;
	}
}
