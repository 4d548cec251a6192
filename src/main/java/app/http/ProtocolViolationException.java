/*
 * Message-only IOException subtype, so callers can catch this case apart from other I/O failures.
 */
package app.http;

import java.io.IOException;

public class ProtocolViolationException extends IOException {
    public ProtocolViolationException(String message) {
        super(message);
    }
}
