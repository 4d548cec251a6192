/*
 * Deprecated factory that creates a ConnectionManager from a context and parameters.
 */
package app.http;

@Deprecated
public interface ConnectionManagerFactory {
    ConnectionManager createConnectionManager(fb.d_2 exectxt, qa.i_2 params);
}
