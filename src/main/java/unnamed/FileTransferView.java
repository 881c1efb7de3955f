package unnamed;

/**
 * File transfer object to be displayable in a record view.
 */
public interface FileTransferView extends ChatItem
{
	/**
	 * Sets the delivery state of the view.
	 * @param deliveryState The state of delivery.
	 */
	public void setDeliveryState(short deliveryState);

	/**
	 * Sets the message packet ID of the transfer.
	 * @param id The packet ID.
	 */
	public void setMessagePacketId(String id);

	/**
	 * Sets whether the record instance represents a message that has been seen or not.
	 * @param read <code>true</code> if the message is seen. 
	 */
	public void setRead(boolean read);

	/**
	 * Returns the ChatItem type, not this interface, so callers must cast to use these setters.
	 */
	public ChatItem copy();
}
