package app.inflate;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

// ===========================================================
//               InflateInputStream class
// ===========================================================

/**
 * An input stream that decompresses data as it is read.
 *
 * The data is read from an underlying input stream in the
 * raw deflate (compressed) format.
 *
 */
public class InflateInputStream extends InputStream
{
    // Input stream with compressed data bits:
    private BitInputStream input;

    // Circular buffer to receive, decode data, and
    // return the decoded output:
    private CircularBuffer window;

    // Decoding state:
    private int state = 1;
    /**
     * Set from the first header bit; once that block is done, the next header read ends the stream
     * with EOFException.
     */
    private boolean lastBlock = false;
    private int blockType = 0;

    // The tree to decode the currently active block:
    private int[] litLenTable;
    private int[] distTable;

    // Pending data from the current block:
    private int pending = 0;

    // === Constructors ===
    /**
     * Creates an inflate input stream on top of a BitInputStream.
     */
    public InflateInputStream(BitInputStream input)
    {
        // Set the contents of an output window:
        this.input  = input;
        // DEFLATE back-references reach at most 32768 bytes back, so the window must keep at least
        // that much decoded history.
        this.window = new CircularBuffer(32768);
    }

    // Implementation of byte stream, to return unzipped data
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
    	// If no bytes are available, inflate a new batch
    	while (window.getSize() == 0) {
    		// Try to keep adding to the queue. If we hit an error, stream probably ended
    		try {
    			// Loops because a call can return having decoded nothing, when the buffered input
    			// ran out mid-block.
    			this.fillBuffer();
    		} catch (EOFException eof) {
    			// An EOFException from any state ends the stream with -1, whether or not the final
    			// block was reached.
    			return -1;
    		}
    	}

    	int i = window.read(b, off, len);
    	return i;
    }

    // Implementation of byte stream, to return unzipped data
    @Override
	public int read(byte[] b) throws IOException {
    	return this.read(b, 0, b.length);
    }

    // Implementation of byte stream, to return unzipped data
	@Override
	public int read() throws IOException {
		byte[] bytes = new byte[1];
		int got = this.read(bytes);
		if (got != -1) {
			// Masks to 0..255 so a 0xFF byte is not mistaken for the -1 end marker.
			return bytes[0] & 0xFF;
		}
		else {
			return -1;
		}
	}

	// Runs the block decoding state machine until some output is produced
    // or the buffered input runs out
    private void fillBuffer() throws IOException {
    	// States: 1 block header, 3 stored block, 4 Huffman decoding, 5 dynamic tables. States 3
    	// and 4 leave the loop after decoding, and the loop also stops when no buffered bits
    	// remain.
    	inflating: do {
            // Parse the next part of the DEFLATE data:
            switch (this.state) {
                case 1:
                    // The last block was already decoded:
                    if (lastBlock) { throw new EOFException(); }

                    // Read the DEFLATE block header:
                    this.lastBlock = (this.input.readBits(1) != 0);
                    // Type 3 is reserved and falls to the default error.
                    this.blockType = this.input.readBits(2);

                    // Act depending on the block type:
                    switch (this.blockType) {
                        case 0: {
                            // Read a stored block:
                            this.input.alignToByte();
                            // Stored lengths start on a byte boundary, so leftover header bits
                            // must be dropped first.
                            this.state = 3;
                            break;
                        }
                        case 1: {
                            // Decode a fixed block:
                            this.state = 4;
                            break;
                        }
                        case 2: {
                            // Read a dynamic block:
                            this.state = 5;
                            break;
                        }
                        default: {
                            throw new IOException("InflateInputStream::fillBuffer - unsupported DEFLATE block type");
                        }
                    }

                    // Drop the old decoding tables:
                    this.litLenTable = null;
                    // Must come after the header is read: state 4 loads the fixed tables only
                    // while these are null, and state 5 sets them before state 4 runs.
                    this.distTable = null;

                    break;

                case 3:
                    // Read a stored block:
                    this.readStoredBlock();
                    this.state = 1;
                    break inflating;

                case 4:
                    // Does the block have built-in trees?
                    if (this.litLenTable == null) {
                        // Use the static trees:
                        this.litLenTable = DeflateTables.FIXED_LITLEN_TABLE;
                        this.distTable = DeflateTables.FIXED_DIST_TABLE;
                    }

                    // A fixed or dynamic block:
                    this.state = this.decodeBlock();
                    // Leaves even when decodeBlock returns 4 because input ran out; the next call
                    // resumes in state 4 with the same tables.
                    break inflating;

                case 5:
                    // Try to read table data:
                    this.readDynamicTables();
                    this.state = 4;
                    // No output yet, so the loop continues straight into decoding with the new
                    // tables.
                    break;

                default: {
                    throw new IOException("InflateInputStream::unexpected state " +
                                        this.state);
                }
            }

            // Do we still have data to continue with?
        } while (this.input.bitsRemaining() > 0);
    }

    // Reads an uncompressed block:
    private void readStoredBlock() throws IOException {
        // Read the block length:
        int bLen = this.input.readBytesLE(2), bNlen = this.input.readBytesLE(2);

        // The complement of the length must match the length:
        if ((bNlen ^ bLen) != 0xFFFF) {
            // NLEN is the one's complement of LEN: LEN 5 (0x0005) needs NLEN 0xFFFA, and 0x0005 ^
            // 0xFFFA = 0xFFFF.
            throw new IOException("InflateInputStream::readStoredBlock - stored block length mismatch");
        }

        // Copy bytes directly from the underlying input:
        while (bLen-- > 0) {
            this.window.writeByte((byte)this.input.readByte());
        }
    }

    // Reads code length data:
    private void readDynamicTables() throws IOException {
        // Read the HLIT, HDIST and HCLEN fields:
        int hLit = this.input.readBits(5) + 257;
        // Ranges: HLIT 257..288, HDIST 1..32, HCLEN 4..19; raw 29 gives 286 codes.
        int hDist = this.input.readBits(5) + 1;
        int hCLen = this.input.readBits(4) + 4;

        // Construct a decoder for the code length table:
        char[] clenGLen = new char[19];
        for (int i = 0; i < hCLen; i++) {
            // Lengths arrive in CODE_LENGTH_ORDER, and entries beyond hCLen stay 0.
            clenGLen[DeflateTables.CODE_LENGTH_ORDER[i]] = (char)this.input.readBits(3);
        }

        // Code-length codes have 3-bit lengths, so 7 is the longest possible.
        int[] clenDecode = DeflateTables.buildDecodeTable(7, clenGLen);

        // Read block data from the input:
        this.litLenTable = DeflateTables.buildDecodeTable(15,
                            DeflateTables.readCodeLengths(this.input, clenDecode, hLit));
        char[] distBits = DeflateTables.readCodeLengths(this.input, clenDecode, hDist);

        // Zero distance bits = no references:
        this.distTable = null;
        // A single zero length means the block has no back-references; any length symbol then
        // fails below.
        if (!(distBits.length == 1 && distBits[0] == 0)) {
            this.distTable = DeflateTables.buildDecodeTable(15, distBits);
        }
    }

    // Decodes a block with a known type:
    private int decodeBlock() throws IOException {
        // Decode the block and return the next state depending on the last
        // emitted code:
        int symbol;
        do {
            // Read the symbol:
            symbol = DeflateTables.decodeSymbol(this.input, this.litLenTable, this.pending, false);
            // 256 ends the block; a negative result stops decoding and is handled by the
            // switch below. 0 is the literal byte 0.
            if (symbol == 256 || symbol < 0) { break; }

            // If "literal", write the symbol directly:
            if (symbol < 256) {
                window.writeByte((byte)symbol);
                continue;
            }

            // If not, decode the run length value:
            if (this.distTable == null) {
                throw new IOException("no distance tree");
            }
            // Symbols 257..285 select a base length, and readLength adds the extra bits.
            int length = DeflateTables.readLength(symbol, this.input);

            // Get the distance value:
            int dist = DeflateTables.readDistance(DeflateTables.decodeDistanceCode(this.input, this.distTable),
                             this.input);
            window.copyToEnd(length, dist);
        } while (true);

        // Determine the next state to shift to:
        switch (symbol) {
            case 256: {
                // End of block: go back to reading a block header:
                this.pending = 0;
                // Cleared so the next block does not start with a resume value.
                return 1;
            }
            default: {
                // Input ran out: stay in the decoding state and keep the
                // negated decoder result for the next call:
                this.pending = -symbol;
                // Stored positive so it can be passed back to decodeSymbol on the next call.
                return 4;
            }
        }
    }
}
