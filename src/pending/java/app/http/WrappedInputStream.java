/*
 * Input stream wrapper that hands back its owning ReleasingEntity's connection as soon as the
 * content is finished with. Reaching end of data or closing the stream closes the stream and marks
 * a reusable connection reusable, or closes a non-reusable one, and then has the owner release it.
 * A read error or abort aborts the connection instead. Afterwards the wrapped field is null: later
 * reads return -1 and available returns 0, but reads after close or abort throw. With no owner,
 * every path just closes the wrapped stream.
 */
package app.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

public class WrappedInputStream extends InputStream implements ConnectionReleaser {
    /**
     * Set only by close and abortConnection; once true, every read and available call throws
     * instead of returning.
     */
    public boolean closed;
    public final ReleasingEntity owner;
    /**
     * Nulled once the stream reaches its end, is closed, aborted or fails; null means no further
     * data.
     */
    public InputStream wrapped;

    public WrappedInputStream(InputStream wrapped, ReleasingEntity releasingEntity) {
        e0.a_2.i(wrapped, "Wrapped stream");
        this.wrapped = wrapped;
        this.closed = false;
        this.owner = releasingEntity;
    }

    /**
     * Error and abort path. With an owner, it aborts the owner's connection if one is still held
     * and leaves the stream unclosed; without an owner, it only closes the stream. The wrapped
     * field is nulled even if the abort or close throws.
     */
    public void releaseResources() throws IOException {
        if (this.wrapped != null) {
            try {
                ReleasingEntity releasingEntity = this.owner;
                boolean closeStream = true;

                // With an owner the connection is aborted instead of closing the stream.
                if (releasingEntity != null) {
                    ManagedConnection conn = releasingEntity.connection;

                    if (conn != null) {
                        conn.abortConnection();
                    }
                    closeStream = false;
                }

                if (closeStream) {
                    this.wrapped.close();
                }

            } finally {
                this.wrapped = null;
            }
        }
    }

    @Override // java.io.InputStream
    public int read() throws IOException {
        int read;
        // ensureOpen throws after close or abort; otherwise a released stream reads as end of
        // data.
        if (!ensureOpen() || this.wrapped == null) {
            return -1;
        }
        try {
            read = this.wrapped.read();
            // A -1 result triggers the release before the caller sees it, so the connection is
            // freed without an explicit close.
            handleEndOfStream(read);
            return read;
        } catch (IOException e) {
            // Any read failure aborts the connection instead of returning it for reuse, then
            // rethrows the original exception.
            releaseResources();
            throw e;
        }
    }

    @Override // java.io.InputStream
    public int read(byte[] b, int off, int len) throws IOException {
        int read;
        if (!ensureOpen() || this.wrapped == null) {
            return -1;
        }
        try {
            read = this.wrapped.read(b, off, len);
            handleEndOfStream(read);
            return read;
        } catch (IOException e) {
            releaseResources();
            throw e;
        }
    }

    @Override // java.io.InputStream
    public int read(byte[] data) throws IOException {
        // Delegates so end-of-stream and error handling stay in one place.
        return read(data, 0, data.length);
    }

    @Override // java.io.InputStream
    public int available() throws IOException {
        InputStream inputStream;

        // Reports 0 once released, but still throws after close or abort.
        if (!ensureOpen()) return 0;
        if (this.wrapped != null) {
            try {
                inputStream = this.wrapped;
                return inputStream.available();
            } catch (IOException e) {
                releaseResources();
                throw e;
            }
        }

        return 0;
    }

    @Override // java.io.InputStream, java.io.Closeable, java.lang.AutoCloseable
    public void close() throws IOException {
        // Set first so later reads throw even if the release below fails.
        this.closed = true;
        if (this.wrapped != null) {
            try {
                ReleasingEntity releasingEntity = this.owner;
                boolean closeStream = true;

                if (releasingEntity != null) {
                    try {
                        if (releasingEntity.connection != null) {
                            ReleasingEntity entity = this.owner;
                            // Example: with reusable true and a connection held, the stream is
                            // closed, the connection marked reusable, then the owner releases it
                            // and the wrapped field becomes null.
                            if (entity.reusable) {
                                // isOpen is sampled before closing; a SocketException from the
                                // close is swallowed only if the connection was already not open,
                                // and markReusable is then skipped. Otherwise the exception
                                // propagates.
                                boolean isOpen = entity.connection.isOpen();
                                try {
                                    this.wrapped.close();
                                    entity.connection.markReusable();
                                } catch (SocketException e) {
                                    if (isOpen) {
                                        throw e;
                                    }
                                }
                            } else {
                                // The connection is closed directly, and the wrapped stream is not
                                // closed separately.
                                entity.connection.closeConnection();
                            }
                        }
                        closeStream = false;
                    } finally {
                        // The owner releases and forgets the connection even when the steps above
                        // throw.
                        releasingEntity.releaseConnection();
                    }
                }

                // True only when there is no owner.
                if (closeStream) {
                    this.wrapped.close();
                }

            } finally {
                this.wrapped = null;
            }
        }
    }

    @Override
    public void abortConnection() throws IOException {
        // Marks the stream closed so later reads throw, then aborts through the error path.
        this.closed = true;
        releaseResources();
    }

    @Override
    public void releaseUnderlying() throws IOException {
        // A plain close, which can leave a reusable connection reusable rather than aborting it.
        close();
    }

    // Releases the connection once the wrapped stream reports end of data.
    public void handleEndOfStream(int ret) throws IOException {
        if (this.wrapped == null) return;
        // Only a negative count means end of data; 0 from a zero-length read leaves the stream and
        // connection in place.
        if (ret < 0) {
            try {
                ReleasingEntity releasingEntity = this.owner;
                boolean closeStream = true;

                if (releasingEntity != null) {
                    try {
                        if (releasingEntity.connection != null) {
                            // Same sequence as close but without the SocketException tolerance:
                            // any failure while closing the stream propagates after the owner has
                            // released the connection.
                            if (releasingEntity.reusable) {
                                this.wrapped.close();
                                releasingEntity.connection.markReusable();

                            } else {
                                releasingEntity.connection.closeConnection();
                            }
                        }
                        closeStream = false;
                    } finally {
                        releasingEntity.releaseConnection();
                    }
                }

                if (closeStream) {
                    this.wrapped.close();
                }

            } finally {
                this.wrapped = null;
            }
        }
    }

    /**
     * Throws only after close or abort; otherwise reports whether a wrapped stream is still
     * present.
     */
    public boolean ensureOpen() throws IOException {
        if (this.closed) {
            throw new IOException("Attempted read on closed stream.");
        }
        return this.wrapped != null;
    }
}
