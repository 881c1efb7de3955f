package app.inflate;

import java.io.IOException;

/**
 * The Huffman tables and length/distance codes of the raw DEFLATE format (RFC 1951) that
 * InflateInputStream decodes with.
 *
 * A decode table holds the longest code length at [0], the number of codes of each length
 * 1..max at [1..max], then the symbols in canonical code order.
 */
public class DeflateTables
{
    // The order in which the code length code lengths are sent:
    public static final int[] CODE_LENGTH_ORDER = {
        16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };

    private static final int[] LENGTH_BASE = {
        3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31,
        35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258 };
    private static final int[] LENGTH_EXTRA = {
        0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2,
        3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0 };
    private static final int[] DIST_BASE = {
        1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193,
        257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
    private static final int[] DIST_EXTRA = {
        0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6,
        7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13 };

    // The tables of a block with fixed codes:
    public static final int[] FIXED_LITLEN_TABLE = buildDecodeTable(15, fixedLengths(288, true));
    public static final int[] FIXED_DIST_TABLE = buildDecodeTable(15, fixedLengths(30, false));

    private static char[] fixedLengths(int count, boolean litLen) {
        char[] lengths = new char[count];
        for (int i = 0; i < count; i++) {
            lengths[i] = !litLen ? 5 : i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : (char)8;
        }
        return lengths;
    }

    /**
     * Builds the decode table of a canonical Huffman code from each symbol's code length (0 for
     * an unused symbol).
     */
    public static int[] buildDecodeTable(int maxBits, char[] lengths) {
        int[] table = new int[maxBits + 1 + lengths.length];
        table[0] = maxBits;
        for (int i = 0; i < lengths.length; i++) {
            if (lengths[i] > 0) { table[lengths[i]]++; }
        }

        // Where the symbols of each length start:
        int[] offsets = new int[maxBits + 2];
        offsets[1] = maxBits + 1;
        for (int len = 1; len <= maxBits; len++) {
            offsets[len + 1] = offsets[len] + table[len];
        }
        for (int i = 0; i < lengths.length; i++) {
            if (lengths[i] > 0) { table[offsets[lengths[i]]++] = i; }
        }
        return table;
    }

    /**
     * Reads count code lengths of a dynamic block, coded with the code length code.
     */
    public static char[] readCodeLengths(BitInputStream input, int[] clenDecode, int count) throws IOException {
        char[] lengths = new char[count];
        int i = 0;
        while (i < count) {
            int symbol = decodeSymbol(input, clenDecode, 0, true);
            if (symbol < 16) {
                lengths[i++] = (char)symbol;
                continue;
            }

            // 16 repeats the previous length 3..6 times, 17 and 18 give runs of zeros:
            int repeat;
            char value = 0;
            if (symbol == 16) {
                if (i == 0) { throw new IOException("DeflateTables::readCodeLengths - repeat with no previous length"); }
                value = lengths[i - 1];
                repeat = 3 + input.readBits(2);
            } else if (symbol == 17) {
                repeat = 3 + input.readBits(3);
            } else {
                repeat = 11 + input.readBits(7);
            }
            if (i + repeat > count) { throw new IOException("DeflateTables::readCodeLengths - too many lengths"); }
            while (repeat-- > 0) { lengths[i++] = value; }
        }
        return lengths;
    }

    /**
     * Reads one symbol, bit by bit, waiting for its bits to arrive. A symbol is always read
     * whole, so there is never a partial code to resume from: pending is 0 and the result is the
     * symbol itself.
     */
    public static int decodeSymbol(BitInputStream input, int[] table, int pending, boolean wait) throws IOException {
        int code = 0, first = 0, index = table[0] + 1;
        for (int len = 1; len <= table[0]; len++) {
            code |= input.readBits(1);
            int count = table[len];
            if (code - first < count) {
                return table[index + code - first];
            }
            index += count;
            first = (first + count) << 1;
            code <<= 1;
        }
        throw new IOException("DeflateTables::decodeSymbol - invalid Huffman code");
    }

    /**
     * Returns the match length of a length symbol (257..285), reading its extra bits.
     */
    public static int readLength(int symbol, BitInputStream input) throws IOException {
        int code = symbol - 257;
        if (code >= LENGTH_BASE.length) { throw new IOException("DeflateTables::readLength - invalid length symbol"); }
        return LENGTH_BASE[code] + (LENGTH_EXTRA[code] > 0 ? input.readBits(LENGTH_EXTRA[code]) : 0);
    }

    public static int decodeDistanceCode(BitInputStream input, int[] distTable) throws IOException {
        return decodeSymbol(input, distTable, 0, true);
    }

    /**
     * Returns the match distance of a distance code (0..29), reading its extra bits.
     */
    public static int readDistance(int code, BitInputStream input) throws IOException {
        if (code >= DIST_BASE.length) { throw new IOException("DeflateTables::readDistance - invalid distance code"); }
        return DIST_BASE[code] + (DIST_EXTRA[code] > 0 ? input.readBits(DIST_EXTRA[code]) : 0);
    }
}
