package xmlpull;

/**
 * Location of the parsing cursor. If the location information is unknown the
 * methods return -1.
 */
public interface LocationInfo {
    /**
     * Return current column number (-1 if unknown).
     *
     * @return The value of the column currently being parsed.
     */
    public int getColumnNumber();

    /**
     * Return current row or line number (-1 if unknown).
     * @return The value of the row or line number being parsed.
     */
    public int getLineNumber();
}
