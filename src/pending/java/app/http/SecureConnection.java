/*
 * Connection interface that adds access to its SSLSession.
 */
package app.http;

import javax.net.ssl.SSLSession;

public interface SecureConnection extends ca.h_2, ca.n_2 {
    SSLSession getSslSession();
}
