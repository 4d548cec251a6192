/*
 * Deprecated connection contract for binding or connecting a given socket to a host, layering over
 * it, and reading back the socket and whether it is secure.
 */
package app.http;

import java.io.IOException;
import java.net.Socket;

@Deprecated
public interface SocketConnection extends ca.h_2, ca.n_2 {
    void bindSocket(Socket socket, ca.m_2 host) throws IOException;

    void connectSocket(Socket socket, ca.m_2 host, boolean open, fb.d_2 dst) throws IOException;

    Socket getSocket();

    boolean isSecure();

    void layerSocket(boolean secure, fb.d_2 dst) throws IOException;
}
