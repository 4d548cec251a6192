/*
 * Deprecated connection contract combining route and SSL-session access with abort and release,
 * plus lifecycle calls to open, layer a protocol, send requests, mark reusable and close.
 * ReleasingEntity and WrappedInputStream drive markReusable, closeConnection, abortConnection and
 * releaseUnderlying.
 */
package app.http;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

@Deprecated
public interface ManagedConnection extends ca.h_2, ManagedRouteHolder, SecureConnection, ConnectionReleaser {
    void setSocketTimeout(long timeout, TimeUnit unit);

    void setState(Object state);

    @Override
    pa.a_2 getRoute();

    void closeConnection();

    void markReusable();

    void openConnection(pa.a_2 route, gb.e_2 request, fb.d_2 execContext) throws IOException;

    void sendRequest(gb.e_2 request, fb.d_2 execContext) throws IOException;

    void layerProtocol(boolean secure, fb.d_2 execContext) throws IOException;
}
