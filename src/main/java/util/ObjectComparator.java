package util;

/**
 * Orders two objects: negative, zero or positive, as Comparator does.
 */
public interface ObjectComparator {
	int compare(Object first, Object second);
}
