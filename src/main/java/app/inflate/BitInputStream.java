package app.inflate;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A class to read variable-width numbers (bit-aligned) from a byte stream.
 *
 */
public class BitInputStream implements ByteReader
{
    // The binary input the data is read from:
    private InputStream source;

    // The queue of buffered bytes and current buffer size:
    private byte[] buffer;
    /**
     * bufferLength stays -1 after the source reports end of data, which bitsRemaining checks.
     */
    private int    bufferLength;
    private int    bufferPos;

    // Bit input queue, and it's length:
    private int bitBuffer;
    /**
     * Bits are consumed LSB first; bitCount counts the valid low bits of bitBuffer.
     */
    private int bitCount;

    // === Constructor ===
    /**
     * Creates an instance of BitInputStream.
     */
    public BitInputStream(InputStream source)
    {
        // Sanity check: validate the parameters:
        if (source == null) { throw new NullPointerException("ZInputStream::ctor"); }

        // Use the provided parameters:
        this.source = source;

        // Allocate space for the buffer and reset it's length:
        this.buffer       = new byte[1500];
        this.bufferLength = 0;
        this.bufferPos    = 0;
    }

    // === Methods ===
    /**
     * Reads an integer consisting of the given number of bits from the input
     * starting with the least significant bit. The maximum number of bits that
     * can be read is 13.
     */
    @Override
    public int readBits(int numBits) throws IOException
    {
        // Parse and validate the parameters:
        if (numBits <= 0) {
            throw new IllegalArgumentException("ZInputStream::readBits - number too small");
        }
        if (numBits > 13) {
            // At most 12 bits are left over before a byte is added, so bitBuffer never exceeds 20
            // bits. It stays non-negative, and >> below acts like >>>.
            throw new IllegalArgumentException("ZInputStream::readBits - number too big");
        }

        // Prefetch more bytes into the input queue:
        while (this.bitCount < numBits) {
            // Prefetch a byte into the queue:
            this.fillInput();
            int v = (this.buffer[this.bufferPos++] & 0xFF);
            // The new byte goes above the held bits: with bitCount 3, byte 0xAB lands at bits
            // 3..10.
            this.bitBuffer |= (v << this.bitCount);
            this.bitCount  += 8;
        }

        // Get the bits from the current position to return:
        int bits = this.bitBuffer & ((1 << numBits) - 1);

        this.bitCount  -= numBits;
        this.bitBuffer  = this.bitBuffer >> numBits;

        // Return the result:
        return bits;
    }

    /**
     * Reads an integer consisting of the given number of bytes starting with
     * the least significant byte.
     */
    public int readBytesLE(int numBytes) throws IOException
    {
        // Accumulate data into the result value:
        int res = 0;
        for (int i = 0; i < numBytes; i++) {
            // Prefetch a byte into the queue:
            this.fillInput();
            // Shift it into the result variable:
            res |= (this.buffer[this.bufferPos++] & 0xFF) << (i << 3);
        }

        // Return the result value:
        return res;
    }

    /**
     * Reads a single unsigned byte.
     */
    public int readByte() throws IOException
    {
        // Prefetch a byte into the queue and return it:
        this.fillInput();
        return (this.buffer[this.bufferPos++] & 0xFF);
    }

    // Tries to fill the input buffer:
    private void fillInput() throws IOException, EOFException
    {
        // Are we out of buffered data?
        if (this.bufferLength == this.bufferPos) {
            // Read some data; the end of data is remembered as a negative length:
            this.bufferLength = this.source.read(this.buffer);
            // A read into a non-empty array blocks until it gets at least one byte or returns -1,
            // so bufferPos is valid afterwards.
            if (this.bufferLength == -1) { throw new EOFException(); }

            // Reset the buffer position:
            this.bufferPos    = 0;
        }
    }

    /**
     * Drops bits up to the next byte boundary.
     */
    public void alignToByte()
    {
        // Drop bits, until the bit counter reaches a multiple of eight:
        while ((this.bitCount % 8) != 0) {
            // Drop the bit, and decrement the counter:
            this.bitCount--;
            // Drops only the partial byte: bitCount 13 becomes 8.
            this.bitBuffer >>= 1;
        }
    }

    /**
     * Returns the number of bits remaining in the buffered input.
     */
    public int bitsRemaining() throws IOException
    {
        // Has the source already reported the end of data?
        if (this.bufferLength < 0) {
            // End of data:
            throw new EOFException();
        }

        // Count buffered bytes and bits:
        int bits = (this.bufferLength - this.bufferPos) * 8;

        // Zero means the next read must block on the source.
        return bits + this.bitCount;
    }
}
