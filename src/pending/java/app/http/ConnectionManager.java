/*
 * Deprecated contract that hands out ConnectionRequest objects, closes idle connections and shuts
 * the manager down.
 */
package app.http;

import java.util.concurrent.TimeUnit;

@Deprecated
public interface ConnectionManager {
    void closeIdleConnections(ManagedConnection conn, long idleTimeout, TimeUnit tunit);

    void shutdown();

    ConnectionRequest requestConnection(pa.a_2 route, Object state);

    qa.i_2 getRoutePlanner();
}
