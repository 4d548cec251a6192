/*
 * Deprecated socket address that keeps a ca.m_2 host and prints that host's a field, a colon and
 * the port instead of the resolved address.
 */
package app.http;

import java.net.InetAddress;
import java.net.InetSocketAddress;

@Deprecated
public class RouteSocketAddress extends InetSocketAddress {
    public final ca.m_2 route;

    @Override // java.net.InetSocketAddress
    public String toString() {
        return this.route.a + ':' + getPort();
    }

    public RouteSocketAddress(ca.m_2 host, InetAddress address, int port) {
        super(address, port);
        this.route = host;
    }
}
