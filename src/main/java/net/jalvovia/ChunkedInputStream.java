package net.jalvovia;

import java.io.IOException;
import java.io.InputStream;

/**
 * This filtering stream implements the chunked transfer data coding.
 * 
 */
public class ChunkedInputStream extends InputStream {

    //
    // private fields
    //
    private int remaining;
    /**
     * Set by the first close; a second close, and every read, available or skip after it, throw
     * IOException.
     */
    private boolean closed;
    private Thread ownerThread;

    /*
     * Whether we are reading the first chunk or a subsequent chunk.  This is
     * necessary to handle the trailing CRLF after a chunk.  
     */
    private boolean firstChunk = true;

    private InputStream source;
    /**
     * When true, a close from the creating thread leaves source open; a close from any other
     * thread always closes it.
     */
    private boolean closeOwner;

    //
    // constructors
    //
    /**
     * Creates a stream which decodes the chunked transfer data coding from an
     * attached stream.
     * @param is source stream. Must not be null.
     * @param closeOwner if true, the source stream is left open when this
     * stream is closed by the thread that created it.
     */
    public ChunkedInputStream(InputStream is, boolean closeOwner) {
        if (is == null) {
            throw new IllegalArgumentException(
                    "ChunkedTransferDecodingStream::ctor - is is null");
        }
        source = is;
        this.closeOwner = closeOwner;
        this.ownerThread = Thread.currentThread();
    }

    //
    // public methods
    //
    /**
     * Not supported.
     * @throws IOException if the stream is closed.
     * @throws IllegalStateException if the stream is open.
     */
    public int available() throws IOException {
        if (closed)
            throw new IOException("stream has been closed");

        throw new IllegalStateException("available not supported");
    }

    /** Closes this stream and the attached stream from which final data
     * is read.
     * @throws IOException if an I/O error occurs or the stream is closed.
     */
    public void close() throws IOException {
        if (closed)
            throw new IOException("stream has been closed");
        
        // mark the stream as closed.
        closed = true;

        // close the original stream.
        if (Thread.currentThread() != this.ownerThread || !this.closeOwner) {
            source.close();
        }
    }

    public synchronized void mark(int readlimit) {
        throw new IllegalStateException("mark not supported");
    }

    public boolean markSupported() {
        return false;
    }

    public synchronized void reset() throws IOException {
        throw new IllegalStateException("reset not supported");
    }

    public long skip(long n) throws IOException {
        if (closed)
            throw new IOException("stream has been closed");

        throw new IllegalStateException("skip not supported");
    }

    public int read() throws IOException {
        if (closed)
            throw new IOException("stream has been closed");

        // Zero means the current chunk is used up, so the next header is read. After the last
        // chunk remaining is -1, and the header is never read again.
        if (remaining == 0) {
            readChunkHeader();
        }

        //read the chunk data itself
        int result = -1;
        // A negative remaining (end of data) returns -1 without touching source.
        if (remaining > 0) {
            remaining--;
            result = source.read();
            if (result == -1) {
                throw new IOException("EOF before all chunk data read");
            }
        }

        return result;
    }

    /**
     * Reads data from stream to an array.
     *@param b array to hold read data.
     *@return i how much data was read or -1 if the end of the stream has been
     * reached.
     *@throws IOException if an I/O error occured or the stream has been closed.
     *@throws IllegalArgumentException if b is null.
     */
    public int read(byte[] b) throws IOException {
        if (b == null) {
            throw new IllegalArgumentException(
                    "ChunkedTransferDecodingStream::read - b is null");
        }
        return read(b, 0, b.length);
    }

    /** Reads data from stream as many bytes as possible starting from an offset
     * to an array.
     *@param b array to hold read data.
     *@param off offset to start read data at.
     *@param len maximum amount of data to read.
     *@return i how much data was read or -1, if the end of the stream has been
     * reached.
     *@throws IOException if an I/O error occured or the stream has been closed.
     *@throws IllegalArgumentException if b is null.
     *@see #read()
     */
    public int read(byte[] b, int off, int len) throws IOException {

        if (closed)
            throw new IOException("stream has been closed");

        if (b == null) {
            throw new IllegalArgumentException(
                    "ChunkedTransferDecodingStream::read - b is null");
        }

        if (off < 0 || off > b.length) {
            throw new ArrayIndexOutOfBoundsException(off);
        }

        if (len < 0) {
            throw new ArrayIndexOutOfBoundsException(len);
        }

        if (len + off > b.length) {
            throw new ArrayIndexOutOfBoundsException(len + off);
        }

        if (len == 0) {
            return 0;
        }

        if (remaining == 0) {
            readChunkHeader();
        }

        int result = -1;
        if (remaining > 0) {
            // Never reads past the current chunk, so a call can return fewer than len bytes even
            // when later chunks hold more data.
            int participate = Math.min(remaining, len); //how much must we read on this call 
            result = source.read(b, off, participate);
            if (result == -1) {
                throw new IOException("EOF before all chunk data read");
            }
            // source may return fewer bytes than asked; only those are counted against the chunk.
            remaining -= result;
        }

        return result;
    }

    private void readChunkHeader() throws IOException {
        //read the source CRLF (if not the first chunk)
        if (!firstChunk) {
            if (source.read() != '\r')
                throw new IOException("CRLF missing after chunk");
            if (source.read() != '\n')
                throw new IOException("CRLF missing after chunk");
        } else
            firstChunk = false;

        //read chunk-size, chunk-extension (if any) and CRLF
        StringBuffer digits = new StringBuffer();
        // Everything before the CR is read; the size is the part before any ';' extension, with
        // surrounding whitespace ignored. For example "1a\r\n" gives 26 bytes of data.
        for (boolean eol = false; !eol;) {
            int tmpInt = source.read();
            if (tmpInt == -1) {
                throw new IOException("EOF reading chunk size");
            }
            char cur = (char) tmpInt;
            if (cur == '\r') {
                eol = true;
            } else {
                digits.append(cur);
            }
        }

        int tmpInt = source.read();
        if (tmpInt == -1) {
            throw new IOException("EOF reading chunk size");
        }
        if (tmpInt != '\n') {
            throw new IOException("Invalid character reading chunk size");
        }
        if (digits.length() == 0) {
            throw new IOException("CRLF found when chunk size expected");
        }

        // parse chunk size.
        try {
            // The size is hexadecimal; text that does not parse becomes an IOException.
            String size = digits.toString();
            int semi = size.indexOf(';');
            if (semi >= 0) {
                size = size.substring(0, semi);
            }
            remaining = Integer.parseInt(size.trim(), 16);
        } catch (NumberFormatException e) {
            throw new IOException(
                    "Chunked transfer encoded data was malformed.  Expected next chunk size, read: "
                            + digits.toString());
        }

        // handle case where no chunk data present because this chunk is the last one
        if (remaining == 0) {
            //consume the trailing CRLF
            source.read();
            source.read();

            // -1 marks end of data so that later reads return -1.
            remaining = -1;
        }
    }

}
