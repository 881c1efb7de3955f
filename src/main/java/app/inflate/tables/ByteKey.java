package app.inflate.tables;

/**
 * Shared constants of the message classes.
 */
public final class ByteKey
{
    /**
     * The default of every int[] field, so that fresh messages allocate nothing.
     */
    public static final int[] EMPTY_INT_ARRAY = new int[0];

    private ByteKey()
    {
    }
}
