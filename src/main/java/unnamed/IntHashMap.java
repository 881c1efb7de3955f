package unnamed;

/**
 * A map from int keys to int values that chains colliding entries in linked lists and grows the hash table 
 * once its load exceeds the resize threshold percentage.  It is not synchronized.
 * 
 *
 */
public class IntHashMap
{
	/**
	 * Default threshold as a percentage of table length: 75 means the table grows once size
	 * exceeds three quarters of its slots.
	 */
	private static final int resizeRatio = 75;
	
	/* The number of items in the map. */
	private int size;
	
	/* Whether the size of the table is a power of two. */
	private final boolean power2;
	
	/* The hash table. */
	private Entry[] table;

	/* The table will be resized when ((size * 100) / table.length) > threshold. */
	private final int threshold;
	
	/**
	 * Creates a map with a capacity of 16 and a resize percentage of 75%.
	 */
	public IntHashMap()
	{
		this(16, resizeRatio);
	}
	
	/**
	 * Creates a new map with the specified capacity.
	 * 
	 * @param capacity the initial capacity.
	 * @param resizeThreshold the load percentage above which the table is resized.
	 */
	public IntHashMap(int capacity, int resizeThreshold)
	{
		super();
		
		// Scales the capacity so the requested entries fit below the threshold, e.g. 16 at 75
		// gives 1600/75 = 21 slots. resizeThreshold must be non-zero, and the result must be at
		// least 1.
		capacity = ((capacity * 100) / resizeThreshold);
		
		// Find the smallest power of two that is greater than or equal to the capacity
		int bits = 1;
		
		while (capacity > bits)
		{
			bits <<= 1;
		}
		
		// The table keeps the scaled size without rounding it up. The mask path is used only when
		// that size is already a power of two, e.g. 12 at 75 gives 16.
		power2 = bits == capacity;
		table = new Entry[capacity];
		threshold = resizeThreshold;
	}
	
	/**
	 * Puts the specified int value with the given key into the map, and returns the int value that the key previously
	 * mapped to (or <code>Integer.MIN_VALUE</code> if the key did not previously exist in the map).
	 * 
	 * @param key the hash key.
	 * @param value the value to be associated with the hash key, must be greater than <code>Integer.MIN_VALUE</code>.
	 * 
	 * @return The value that the key previously mapped to, or <code>Integer.MIN_VALUE</code>.
	 */
	public int put(int key, int value)
	{
		// Do we need to resize the hash table?
		if (((size * 100) / table.length) > threshold)
		{
			// Checked before inserting, so the new key is not counted. With 21 slots, 16 entries
			// give 76% and the next put rehashes, even if it only updates an existing key.
			rehash();
		}
		
		final int index;
		
		if (power2)
		{
			// Clearing the sign bit keeps negative keys at a non-negative index. Masking equals
			// modulo only for power-of-two lengths.
			index = (key & 0x7FFFFFFF) & (table.length -  1);
		}
		else
		{
			index = (key & 0x7FFFFFFF) % table.length;
		}
		
		Entry entry = table[index];
		
		if (entry != null)
		{
			// Walks the chain. An existing key is updated in place and size is unchanged.
			while (entry.key != key)
			{
				// If we have reached the last entry in the linked list, just add a new entry to the end of
				// the list and return success.
				if (entry.next == null)
				{
					entry.next = new Entry(key,value);
					++size;
					return Integer.MIN_VALUE;
				} 
				else
				{
					entry = entry.next;
				}
			}
			
			final int previousValue = entry.value;
			
			entry.value = value;
			
			return previousValue;
		}

		entry = new Entry(key,value);
		table[index] = entry;
		
		++size;
		
		return Integer.MIN_VALUE;
	}

	/**
	 * Gets the integer previously associated with the given hash key, or <code>Integer.MIN_VALUE</code> if the given
	 * key is not found.
	 * 
	 * @param key the hash key.
	 * 
	 * @return The value associated with the hash key, or <code>Integer.MIN_VALUE</code>if it is not found in the map.
	 */
	public int get(int key)
	{
		final int index = power2 ? (key & 0x7FFFFFFF) & table.length - 1 : (key & 0x7FFFFFFF) % table.length;
		
		Entry entry = table[index];
			
		if (entry != null)
		{
			do
			{
				if (entry.key == key)
				{
					return entry.value;
				}
					
				entry = entry.next;
			}
			while (entry != null);
		
			// Failed to find the value
			return Integer.MIN_VALUE;
		}

		return Integer.MIN_VALUE;
	}
	
	/**
	 * Gets the list of integers that are values in this map.
	 * 
	 * @return The list of integers that are values in this map.
	 */
	public int[] getValues()
	{
		return getValues(new int[size]);
	}
	
	/**
	 * Gets the list of integers that are values in this map.
	 * 
	 * @param buffer The buffer to add the values to.  It must be big enough to hold all the values.
	 * 
	 * @return The list of integers that are values in this map.
	 */
	public int[] getValues(int[] buffer)
	{
		// Values come out in table order, not insertion or key order. A buffer shorter than size
		// throws ArrayIndexOutOfBoundsException.
		int valueIndex = 0;
		
		for (int tableIndex = 0; tableIndex < table.length; ++tableIndex)
		{
			Entry entry = table[tableIndex];
			
			while (entry  != null)
			{
				buffer[valueIndex] = entry.value;
			
				entry = entry.next;
				
				++valueIndex;
			}
		}
		
		return buffer;
	}
	
	@Override
	public String toString()
	{
		// 23 characters per value is only an initial capacity; the buffer grows as needed.
		final StringBuffer buf = new StringBuffer(size * 23);
		
		buf.append(super.toString()).append("{\n");
		
		final int[] values = getValues();
		
		for (int valueIndex = 0; valueIndex < values.length; ++valueIndex)
		{
			buf.append(values[valueIndex]);
			buf.append('\n');
		}
		
		buf.append('}');
		
		return buf.toString();
	}

	private void rehash()
	{
		// Doubling keeps power-of-two tables on the mask path. Other sizes become 2n-1, e.g. 21
		// grows to 41.
		final int length = power2 ? table.length << 1 : (table.length << 1) - 1;
		final Entry[] tmp = new Entry[length];

		for (int index = 0; index < table.length; ++index)
		{
			Entry entry = table[index];
			
			while (entry != null)
			{
				final int newIndex = power2 ? (entry.key & 0x7FFFFFFF) & (length - 1) : (entry.key & 0x7FFFFFFF) % length;
				final Entry existingEntry = tmp[newIndex];
				
				if (existingEntry != null)
				{
					Entry previousEntry = existingEntry;
					
					// Appends at the tail, so entries that share a new bucket keep their relative
					// order.
					while (previousEntry.next != null)
					{
						previousEntry = previousEntry.next;
					}
					
					previousEntry.next = entry;
				}
				else
				{
					tmp[newIndex] = entry;
				}
				
				// The old successor must be saved before next is cleared. The moved entry has to
				// end its new chain while the old chain is still walked from it.
				final Entry nextEntry = entry.next;
				
				entry.next = null;

				entry = nextEntry;
			}
		}
		
		this.table = tmp;
	}

	/**
	 * Chain node: the key is fixed for the node's lifetime, and only the value changes on update.
	 */
	private static final class Entry
	{
		public Entry next;
		public final int key;
		public int value;
		
		public Entry(int key, int value)
		{
			super();
			
			this.key = key;
			this.value = value;
		}
	}
}
