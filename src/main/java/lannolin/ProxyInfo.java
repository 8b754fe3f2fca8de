/*
 * Proxy setting passed through SvnCallbacks; only its host is exposed.
 */
package lannolin;

public class ProxyInfo {

    private String host;

    public String getHost() {
        return host;
    }
}
