/*
 * Timeout exception thrown by ConnectionRequest.waitForConnection; callers catching
 * ConnectionTimeoutException or InterruptedIOException also catch it.
 */
package app.http;

public class ConnectionPoolTimeoutException extends ConnectionTimeoutException {
    public ConnectionPoolTimeoutException(String message) {
        super(message);
    }
}
