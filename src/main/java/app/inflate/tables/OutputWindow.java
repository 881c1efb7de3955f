package app.inflate.tables;

import java.util.List;

/**
 * Abstract message base that carries an extra list of entries.
 */
public abstract class OutputWindow extends ProtoMessage
{
    /**
     * A raw List, so element types are not checked at compile time.
     */
    protected List buffers;

}
