package app.io;

import com.google.common.base.Preconditions;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

/** A buffered {@link InputStream} with an optional byte limit and read timeout. */
public final class TimeoutInputStream extends BufferedInputStream {

    public final int limit;
    public final boolean limited;
    public int remaining;
    public boolean timedOut;

    public long readTimeoutNanos;
    public long startNanos;

    private int remainingAtMark;

    /** Wraps the specified InputStream with the given buffer size and byte limit (0 means unlimited). */
    public TimeoutInputStream(InputStream in, int buffersize, int readlimit) {
        super(in, buffersize);
        readTimeoutNanos = 0;
        Preconditions.checkArgument(readlimit >= 0);
        // A limit of 0 means unlimited, and remaining is then never consulted.
        remaining = limit = readlimit;
        timedOut = false;
        limited = limit != 0;
        // The timeout measures total time since construction, not per read.
        startNanos = System.nanoTime();
    }

    /**
     * Returns the specified InputStream if it is already a TimeoutInputStream,
     * otherwise wraps it in a new one.
     */
    public static TimeoutInputStream wrap(InputStream in, int buffersize, int readlimit) {
        // An existing instance keeps its own buffer size and limit; the arguments are ignored for
        // it.
        return ((in instanceof TimeoutInputStream)
        		? (TimeoutInputStream) in
                : new TimeoutInputStream(in, buffersize, readlimit));
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // Once timedOut is set, every later read returns -1.
        if (timedOut || (limited && remaining <= 0)) return -1;
        // An interrupt clears the thread's flag and is reported as end of stream from then on.
        if (Thread.interrupted()) {
        	timedOut = true;
        	return -1;
        }
        if ((readTimeoutNanos != 0) && ((System.nanoTime() - startNanos) > readTimeoutNanos)) {
        	throw new SocketTimeoutException("Read timeout");
        }
        // Do not read past the remaining byte budget.
        if (limited && (length > remaining)) length = remaining;

        try {
        	int result = super.read(buffer, offset, length);
            remaining -= result;
            return result;
        } catch (SocketTimeoutException e) {
            // An underlying timeout reports 0 bytes read, and remaining is left unchanged.
            return 0;
        }
    }

    @Override
    public synchronized void mark(int readlimit) {
        super.mark(readlimit);
        remainingAtMark = remaining;
    }

    @Override
    public void reset() throws IOException {
    	super.reset();
        // The budget returns to what remained when mark was called. If super.reset throws, remaining
        // is untouched.
        remaining = remainingAtMark;
    }

}
