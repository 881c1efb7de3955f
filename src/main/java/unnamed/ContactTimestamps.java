package unnamed;

/**
 * Retrieves and stores timestamps for the last contact.
 */
public interface ContactTimestamps {

	public void setLastRead(long time);
	
	public void setLastSent(long time);
	
	public void setLastSync(long timeSowCount);
	
	public long getLastRead();
	
	public long getLastSent();
	
	public long getLastSync();
	
	/**
	 * Save and overwrite existing record.
	 */
	public void save();
}
