package unnamed;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Registers the active phone numbers of all contacts in the repository with the contacts manager.  Phone numbers
 * that the contacts manager already knows, and the current user's own number, are skipped.
 */
public class SubscriptionCreator implements Registrar
{
	private final DataStore repository;
	private final ChatService contactsManager;
	
	/**
	 * Creates a new contact subscription creator.
	 * @param repository The contact repository.
	 * @param contactsManager The object that manages the XMPP contact list.
	 * @throws NullPointerException if <code>repository</code> is <code>null</code>.
	 * @throws NullPointerException if <code>contactsManager</code> is <code>null</code>.
	 */
	public SubscriptionCreator(DataStore repository, ChatService contactsManager)
	{
		super();
		
		if (repository == null)
		{
			throw new NullPointerException(this.getClass().getName() + ".<init> - repository");
		}
		if (contactsManager == null)
		{
			throw new NullPointerException(this.getClass().getName() + ".<init> - contactsManager");
		}
		
		this.repository = repository;
		this.contactsManager = contactsManager;
	}

	/**
	 * Registers every active phone number of the repository's contacts with the contacts manager.  A phone number
	 * is skipped if:<br>
	 * a) It is the current user's phone number; or<br>
	 * b) The contacts manager already has a contact for it.
	 * @param suffix The domain appended to each phone number to form its JID.
	 * @param subscriptions The list passed on to the contacts manager for each registered number.
	 * @return The number of phone numbers that were registered.
	 * @throws IllegalStateException if the repository has not been loaded.
	 */
	@Override
	public int register(String suffix, List subscriptions)
	{
		if (!repository.isLoaded())
		{
			throw new IllegalStateException(this.getClass().getName() + ".createSubscriptions - repository not loaded");
		}
		
		// Counts the numbers handed to the contacts manager so far. The count is returned even if
		// enumeration fails partway.
		int count = 0;
		
		try
		{
			final Enumeration entries = repository.queryEntries("", Integer.MAX_VALUE, null);
			
			while (entries.hasMoreElements())
			{
				final Contact2 contact = (Contact2)entries.nextElement();
				
				// For each phone number, see if we need to register it
				for (final Iterator phoneItr = contact.getPhones().iterator(); phoneItr.hasNext();)
				{
					final PhoneNumber phone = (PhoneNumber)phoneItr.next();
					
					// Check if the contact is active
					if (phone.isActive())
					{
						// Format the phone number
						final String number = util.PhoneNumberUtil.formatPhoneNumber(repository.getHomeRoute2(), phone.getPhone());
						final xmpp.stream.Jid jid = new xmpp.stream.Jid(number + "@" + suffix);
						
						final Contact existingNode = contactsManager.getContact(jid);
						
						// Does the contact already exist?  Is it this account?
						if (existingNode == null && !contactsManager.getAccount().getUsername().equals(jid.getBareJid()))
						{
							// Each registered number receives the same subscriptions list.
							contactsManager.onMessagesReceived(jid, contact.getDisplayName(), subscriptions);
							
							++count;
						}
					}
				}
			}
		}
		catch (RepositoryException e)
		{
			// Enumeration failed; the count so far is returned
		}
		
		return count;
	}

	@Override
	public DataStore getStore()
	{
		return repository;
	}
}
