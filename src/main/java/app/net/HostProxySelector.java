/*
 * Wraps the default ProxySelector so that connections to one host and port go direct, while every
 * other URI goes to the previous selector, which also receives failure reports.
 */
package app.net;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

class HostProxySelector extends ProxySelector {
    private static final List<Proxy> noProxyList = Collections.singletonList(Proxy.NO_PROXY);
    private final ProxySelector delegate;
    private final String host;
    private final int port;

    HostProxySelector(ProxySelector selector, String host, int portNumber) {
        delegate = Preconditions.requireNonNull(selector);
        this.host = Preconditions.requireNonNull(host);
        port = portNumber;
    }

    /**
     * Replaces the JVM-wide default, so repeated calls stack wrappers.
     */
    static void install(String host, int port) {
        ProxySelector selector = ProxySelector.getDefault();
        ProxySelector.setDefault(new HostProxySelector(selector, host, port));
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException e) {
        delegate.connectFailed(uri, sa, e);
    }

    @Override
    public List<Proxy> select(URI uri) {
        boolean equal = (host.equals(uri.getHost()) && port == uri.getPort());
        return (equal ? noProxyList : delegate.select(uri));
    }
}
