/*
 * Leaves the serializer methods to subclasses and routes write to writeChars, passing the same
 * array, offset and length unchanged.
 */
package xmlpull.util;

import xmlpull.XmlPullParserException2;
import xmlpull.impl.SerializerBinding;

/**
 * Serializer base whose {@link #write} method delegates to {@link #writeChars}.
 */
public abstract class AbstractCharWriter implements SerializerBinding {
    protected AbstractCharWriter() {
        super();
    }

    public void write(final char[] chars, final int offset, final int length)
        throws XmlPullParserException2 {
        writeChars(chars, offset, length);
    }

    /**
     * Subclasses do the actual character output here, and its exceptions pass straight through
     * write.
     */
    public abstract void writeChars(
        final char[] chars,
        final int offset,
        final int length)
        throws XmlPullParserException2;
}
