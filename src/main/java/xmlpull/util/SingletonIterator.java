/*
 * Yields its one item a single time: after the first next, hasNext turns false and any later next
 * throws NoSuchElementException.
 */
package xmlpull.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over exactly one element.
 * 
 */
public class SingletonIterator implements Iterator {
    /**
     * Set by the first next call and never reset, so each instance can be used only once.
     */
    private boolean consumed = false;
    private final Object item;

    public SingletonIterator(final Object item) {
        super();
        this.item = item;
    }

    /**
     * {@inheritDoc} {@link Iterator#hasNext()}
     */
    @Override
    public boolean hasNext() {
        return !consumed;
    }

    /**
     * {@inheritDoc} {@link Iterator#next()}
     */
    @Override
    public Object next() {
        if (consumed) {
            throw new NoSuchElementException();
        }
        consumed = true;
        return item;
    }

    /**
     * Always fails, so the item cannot be removed.
     */
    @Override
    public void remove() {
        throw new UnsupportedOperationException("Can not remove item "
            + "from SingletonIterator.");
    }
}
