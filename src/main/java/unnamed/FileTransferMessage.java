package unnamed;

/**
 * File transfer message whose setters notify observers when a value changes.
 */
public class FileTransferMessage
extends Message
{
	/**
	 * Creates a new file transfer message from a message object.
	 * 
	 * @param message The message object.
	 * 
	 * @throws NullPointerException if <code>message</code> is <code>null</code>.
	 */
	public FileTransferMessage(Message message)
	{
		super(message);
	}
	
	/**
	 * Sets the source of the file transfer.
	 * 
	 * @param source The source of the file transfer.
	 * 
	 * @throws NullPointerException if <code>source</code> is <code>null</code>.
	 */
	public void setFrom(String source)
	{
		// Like the other setters here, this one notifies observers only on an actual change.
		if (!source.equals(from))
		{
			from = source;
		
			notifyObservers();
		}
	}
	
	/**
	 * Sets the packet ID for this file transfer object.
	 * 
	 * @param id the packet ID.
	 * 
	 * @throws NullPointerException if <code>id</code> is <code>null</code>.
	 */
	public void setMessagePacketId(String id)
	{
		if (id == null)
		{
			throw new NullPointerException(this.getClass().getName() + ".setMessagePacketId");
		}
		
		if (!id.equals(super.id))
		{
			super.id = id;
			
			notifyObservers();
		}
	}
	
	/**
	 * Sets the delivery state of the file transfer record.
	 * @param deliveryState The state of delivery. 
	 */
	public void setDeliveryState(short deliveryState)
	{
		// Delivery state is kept in the inherited priority field, so reading priority on this
		// message returns the delivery state.
		if (deliveryState != priority)
		{
			this.priority = deliveryState;
			
			notifyObservers();
		}
	}
	
	/**
	 * Sets the progress of the file transfer.
	 * @param progress The progress measured in per cent. 
	 */
	public void setProgress(int progress)
	{
		// Progress is kept in the inherited sequence field.
		if (progress != sequence)
		{
			this.sequence = progress;
			
			notifyObservers();
		}
	}
	
	/**
	 * Sets the contact that the file transfer relates to.
	 * @param contact The contact's JID. 
	 */
	public void setContact(xmpp.stream.Jid contact)
	{
		// The contact is kept in fromJid; a null contact throws.
		if (!contact.equals(fromJid))
		{
			fromJid = contact;
			
			notifyObservers();
		}
	}
	

	/**
	 * Sets the file name of the file transfer.
	 * @param fileName The name of the file. 
	 */
	public void setFileName(String fileName)
	{
		// The file name is kept in the inherited to field; a null name throws.
		if (!fileName.equals(to))
		{
			to = fileName;
			
			notifyObservers();
		}
	}
	
	/**
	 * Sets the expiry time of the file transfer record.
	 * @param expireTime The expiry time. 
	 */
	public void generateId(long expireTime)
	{
                // Unlike the other setters, this one never notifies observers.
                this.expireTime = expireTime;
	}
	
	public void setIncoming(boolean incoming)
	{
                // The incoming flag is kept in the inherited encrypted field.
                if (encrypted != incoming)
		{
			encrypted = incoming;
			
			notifyObservers();
		}
	}
	
	 
	public void setRead(boolean read)
	{
                // The read flag is kept in the inherited offline field.
                if (offline != read)
		{
			offline = read;
			
			notifyObservers();
		}
	}
}
