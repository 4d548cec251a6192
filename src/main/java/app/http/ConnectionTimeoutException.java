/*
 * Message-only timeout exception; as an InterruptedIOException it is also caught by IOException
 * handlers.
 */
package app.http;

import java.io.InterruptedIOException;

public class ConnectionTimeoutException extends InterruptedIOException {
    public ConnectionTimeoutException(String message) {
        super(message);
    }
}
