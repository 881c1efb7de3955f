package net.jalvovia;

import java.io.IOException;
import java.io.InputStream;

/**
 * Instances of this class read a specific number of bytes from a
 * source input stream, which is imposed as a number of read calls to the
 * underlying stream increment.
 * As this class is actually a Filter, it might produce less than the number
 * of bytes imposed if the underlying stream produces less.
 */
public class LimitedInputStream extends InputStream {
	
    private InputStream source;
    /**
     * Bytes still allowed to be read; it is never negative because every read is capped by it.
     */
    private int remaining;
    /**
     * Value of remaining when mark was last called, or -1 if mark has not been called.
     */
    private int markedRemaining = -1;
    private Thread ownerThread;
    /**
     * When true, a close from the creating thread leaves source open; a close from any other
     * thread closes it.
     */
    private boolean closeOwner;
    /**
     * Creates a LimitedInputStream with an attached source
     * input stream and its content length or number of bytes to read.
     * @param is source stream, must be different from null
     * @param bytesToRead number of bytes to read from stream
     * @param closeOwner if true, <code>is</code> is left open when this
     *        stream is closed by the thread that created it.
     * @throws IllegalArgumentException if <code>is</code> is null or
     *         <code>bytesToRead</code> is negative.
     */
    public LimitedInputStream(InputStream is, int bytesToRead, boolean closeOwner) {
        if (is == null) 
            throw new IllegalArgumentException("is is null");
        
        if (bytesToRead < 0)
            throw new IllegalArgumentException("bytesToRead less than zero");
        
        this.source = is;
        this.remaining = bytesToRead;
        this.closeOwner = closeOwner;
        this.ownerThread = Thread.currentThread();
    }

    public int available() throws IOException {
        return source.available();
    }

    /**
     * Closes the attached stream unless it is kept open for the owner thread.
     * @throws IOException if an I/O error occurs.
     */
    public void close() throws IOException {
        if (Thread.currentThread() != this.ownerThread || !this.closeOwner) {
            source.close();
        }
    };

    public synchronized void mark(int readLimit) {
        source.mark(readLimit);
        markedRemaining = remaining;
    }

    public boolean markSupported() {
        return source.markSupported();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int result;
        if (remaining == 0) {
            result = -1;
        } else {
            // With remaining 10 and len 100, at most 10 bytes are requested. A short read
            // subtracts only what arrived.
            result = source.read(b, off, Math.min(len, remaining));
            if (result != -1) {
                remaining -= result;
            }
        }
        return result;
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public synchronized void reset() throws IOException {
        source.reset();
        if (markedRemaining >= 0) {
            remaining = markedRemaining;
        }
    }

    public long skip(long n) throws IOException {
        // The cast cannot overflow, because the skipped count is at most remaining, which is an
        // int.
        long result = source.skip(Math.min(n, remaining));
        remaining = remaining - (int) result;
        return result;
    }

    /**
     * Reads a byte from source stream.
     * @return -1 if the stream has been read so that the bytesToRead
     *         have been read.
     * @throws IOException
     * @see InputStream#read()
     */
    public int read() throws IOException {
        int result = -1;
        if (remaining != 0) {
            result = source.read();
            if (result != -1) {
                remaining--;
            }
        }
        return result;
    }

}
