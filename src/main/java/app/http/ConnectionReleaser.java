/*
 * Contract for giving up a connection either by aborting it or by releasing its underlying
 * resources; ManagedConnection, ReleasingEntity and WrappedInputStream all implement it.
 */
package app.http;

import java.io.IOException;

public interface ConnectionReleaser {
    void abortConnection() throws IOException;

    void releaseUnderlying() throws IOException;
}
