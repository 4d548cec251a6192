/*
 * Deprecated handle for a pending connection: wait for it with a timeout, or cancel it.
 */
package app.http;

import java.util.concurrent.TimeUnit;

@Deprecated
public interface ConnectionRequest {
    void cancel();

    ManagedConnection waitForConnection(long timeout, TimeUnit tunit) throws InterruptedException, ConnectionPoolTimeoutException;
}
