/*
 * Deprecated entity wrapper that ties a ManagedConnection's lifetime to its content. Content is
 * exposed through a WrappedInputStream, which releases or aborts the connection when read to the
 * end, closed or aborted. writeTo instead writes the content and then releases the connection
 * itself. The connection field is cleared after any release or abort, so later release or abort
 * calls do nothing.
 */
package app.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@Deprecated
public class ReleasingEntity extends ua.f_2 implements ConnectionReleaser {
    public ManagedConnection connection;
    public final boolean reusable;

    public ReleasingEntity(ca.j_2 wrapped, ManagedConnection conn, boolean reusable) {
        super(wrapped);
        e0.a_2.i(conn, "Connection");
        this.connection = conn;
        this.reusable = reusable;
    }

    @Override
    public boolean isRepeatable() {
        // The content comes from a connection that is released after one pass, so it cannot be
        // read a second time.
        return false;
    }

    @Override
    public InputStream getContent() throws IOException {
        return new WrappedInputStream(this.a.getContent(), this);
    }

    @Override
    public void writeTo(OutputStream outStream) throws IOException {
        this.a.writeTo(outStream);

        ManagedConnection conn = this.connection;

        if (conn != null) {
            try {
                // A reusable connection is marked reusable only after the hb.c_2.a call on the
                // wrapped entity; otherwise it is closed. Either way the finally block releases it
                // and clears the field.
                if (this.reusable) {
                    hb.c_2.a(this.a);
                    this.connection.markReusable();
                } else {
                    conn.closeConnection();
                }
            } finally {
                releaseConnection();
            }
        }
    }

    /**
     * The field is cleared in finally, so the entity never releases the same connection twice,
     * even when releaseUnderlying throws.
     */
    public void releaseConnection() throws IOException {
        ManagedConnection conn = this.connection;

        if (conn != null) {
            try {
                conn.releaseUnderlying();
            } finally {
                this.connection = null;
            }
        }
    }

    @Override
    public void abortConnection() throws IOException {
        ManagedConnection conn = this.connection;

        if (conn != null) {
            try {
                conn.abortConnection();
            } finally {
                this.connection = null;
            }
        }
    }

    @Override
    public void releaseUnderlying() throws IOException {
        releaseConnection();
    }
}
