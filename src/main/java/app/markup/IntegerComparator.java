/*
 * Orders Integer objects by numeric value, returning -1, 0 or 1. Both arguments must be non-null
 * Integers, or the casts and intValue calls throw.
 */
package app.markup;

import util.ObjectComparator;

public class IntegerComparator implements ObjectComparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        Integer i1 = (Integer)obj1;
        Integer i2 = (Integer)obj2;
        int val = i1.intValue();
        int val2 = i2.intValue();
        int result = 0;
        
        
        if (val < val2) {
            result = -1;
        } else if (val == val2) {
            result = 0;
        } else {
            result = 1;
        }
        
        return result;
    }
}
