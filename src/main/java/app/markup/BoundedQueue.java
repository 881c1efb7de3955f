/*
 * A synchronized first-in, first-out queue of distinct objects with a fixed capacity. offer
 * silently drops an item when the queue is full or already holds an equal one. poll removes and
 * returns the oldest item, or null when the queue is empty.
 */
package app.markup;

import java.util.Vector;

public class BoundedQueue {
    private Vector items = new Vector();
    private int capacity;
    
    public BoundedQueue(int capacity) {
        this.capacity = capacity;
    }
    
    public synchronized void offer(Object item) {
        if (items.size() < capacity) {
            if (!items.contains(item)) {
                items.addElement(item);
            }
        }
    }
    
    public synchronized Object poll() {
        Object result = null;
        
        if (items.size() > 0) {
            result = items.elementAt(0);
            items.removeElementAt(0);
        }
        
        return result;
    }
    
    public synchronized void clear() {
        items.removeAllElements();
    }
    
    public synchronized int size() {
        return items.size();
    }
}
