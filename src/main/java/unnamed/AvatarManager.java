/*
 * Keeps a local contact store for one account in step with the server roster, the block list,
 * presences and vCard avatars, and reports each contact change to weakly held listeners. Most
 * public entry points first check canSubmit(). When it holds, they resubmit themselves through
 * submit2, so the real work runs in their else branch; getContact and forEachContact also block
 * the caller until that work ends. After authentication a roster request is sent, and its reply is
 * merged through handleIq, updateContact and endBatch. The block list is then fetched and
 * reconciled in handleRosterUpdate. Avatars are fetched by vCard requests held in queuedRequests
 * and activeRequests, with at most five in flight, and each avatar hash is stored as the contact's
 * nickname.
 */
package unnamed;

import app.xmpp.StanzaCodec;
import app.contacts3.AccountContact;
import codec.barcode.Picture;
import app.services.ImageUtilLocator;
import app.services.RecordStoreFactoryLocator;
import app.xmpp.stanza.BlockListIq;
import app.xmpp.stanza.Iq;
import app.xmpp.stanza.Presence;
import app.xmpp.stanza.RosterIq;
import app.xmpp.stanza.RosterItem;
import app.xmpp.stanza.TimedIq;
import app.xmpp.stanza.VCardIq;
import util.Base642;
import util.StringUtils;
import xmpp.stream.Jid;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class AvatarManager extends QueuedExecutorAdapter implements ChatService, AccountAware {
	private boolean active = false;
	private boolean refreshScheduled = false;
	/**
	 * Domain of the first imported roster item of a batch. endBatch uses it to rebuild JIDs from
	 * stored node names, and it is null outside a batch.
	 */
	private String rosterServer = null;
	/**
	 * During an imported roster batch, maps the node-name bytes of each stored contact to the hash
	 * of its node, name, subscription type and groups. Entries still left after the batch belong
	 * to contacts the server no longer lists. Null outside a batch, which tells updateContact to
	 * take a new snapshot.
	 */
	private HashMap pendingRecords = null;
	/**
	 * Node names of contacts that were marked for local deletion when the batch snapshot was
	 * taken.
	 */
	private List pendingDeletes = null;
	/**
	 * Each of these three maps holds bare JID to the packet id of the last roster set, removal or
	 * alias update sent for that JID. onSent drops an entry only when a packet with that exact id
	 * arrives.
	 */
	private Map requestIds = new HashMap();
	private Map retrieveIds = new HashMap();
	private Map publishIds = new HashMap();
	/**
	 * Bare JID to AvatarRequest. An entry moved into activeRequests also stays in queuedRequests
	 * until onSent sees a packet with its id, so the queued count includes the active ones.
	 */
	Map queuedRequests = new HashMap();
	Map activeRequests = new HashMap();
	/**
	 * Bare JIDs that sent an unsubscribe. updateContact sends them no subscribe request, and a
	 * roster removal item takes the JID out again.
	 */
	private List pendingJids = new ArrayList();
	/**
	 * Ids of the roster request, the block list request and the block list update that are in
	 * flight. An empty string means none is outstanding.
	 */
	private String currentRequestId = "";
	private String rosterRequestId = "";
	private String rosterSyncId = "";
	/**
	 * Local allow or deny choices not yet confirmed by the server block list. allowedContacts
	 * holds JIDs that should be on the list, and deniedContacts holds JIDs that should not be.
	 */
	private Set allowedContacts = new HashSet();
	private Set deniedContacts = new HashSet();
	/**
	 * JIDs whose roster removal waits on a block list update. Once that update is answered, onSent
	 * runs retrieveAvatar for each of them again.
	 */
	private Set cancelledContacts = new HashSet();
	/**
	 * One vCard request. id is the packet id allocated when the request is queued and reused when
	 * it is sent, and two requests are equal when their ids match.
	 */
	class AvatarRequest{
		String id;
		int retryCount = 0;
		long timestamp = System.currentTimeMillis();
		String status = "";
		AvatarRequest(String id, String status){
			this.id = id;
			this.retryCount = 0;
			this.timestamp = System.currentTimeMillis();
			this.status = status; 
		}

		@Override
		public boolean equals(Object other){
			if(!(other instanceof AvatarRequest)){
				return false;
			}
			return ((AvatarRequest)other).id.equals(this.id);
		}
	}
	private final int maxRetries = 3;
	/**
	 * Cap on the number of vCard requests held in activeRequests at once.
	 */
	private final int maxParallelRequests = 5;
	private Account account;
	private List listeners;
	private List contactListeners;
	private RmsContactStore contactStore;
	private AvatarProvider avatarStore;
	private PresenceStore avatarCache;
	public AvatarManager(Account account) {
		this.account = account;
		this.listeners = new ArrayList();
		this.contactListeners = new ArrayList();
		contactStore = new RmsContactStore(RecordStoreFactoryLocator.getRecordStoreFactory(), account);
		avatarStore = new RmsAvatarStore(RecordStoreFactoryLocator.getRecordStoreFactory(), account);
		avatarCache = new PresenceStore();
		
	}
	@Override
	public void bindModel(Account account) {
		Account oldAccount = this.account;
		this.account = account;
		if (!oldAccount.isEnabled() && this.account.isEnabled()) {
			replayListeners();
		}
	}
	
	@Override
	public void onOpened(Connection connection, Account account) {
		super.onOpened(connection, account);
		this.account = account;
	}
	
	@Override
	public void onClosed(Connection connection, Account account) {
	}
	
	@Override
	public void onAuthenticated(Connection connection, Account account, boolean encrypted) {
		active = true;
		// The in-flight ids are reset so that the block list request sent after the roster reply
		// goes out fresh in this session.
		rosterRequestId = "";
		rosterSyncId = "";
		// The id is kept so that onSent can recognise the roster reply and pass it to handleIq.
		currentRequestId  = connection.nextPacketId();
		
		String xml = StanzaCodec.rosterToXml(RosterIq.createGetVersion(currentRequestId, account.getDisplayName()));
		connection.send(account, currentRequestId, xml, false);
		
		// Avatar request state from an earlier session is dropped, since its ids will not match
		// any reply in this one.
		queuedRequests.clear();
		activeRequests.clear();
		
		scheduleRefresh();
	}
	
	private void scheduleRefresh() {
		// Runs only once. The repeating task fires every 60000 ms, that is once a minute. If
		// creating the scheduler throws, the flag stays false and the next authentication tries
		// again.
		if (refreshScheduled) {
			return;
		}
		try {
			((Scheduler) ServiceLocator.create(Scheduler.class)).setRepeating(new AvatarTimeoutRunnable(this), 60000);
			refreshScheduled = true;
		}
		catch (IllegalAccessException | InstantiationException ignored) {
		}
	}
	
	@Override
	public void onIdle(Connection connection, Account account) {
		active = true;
	}
	
	@Override
	public void onReset(Connection connection, Account account) {
		active = false;
	}

	@Override
	public void onSent(Connection connection, Account account, Object packet) {
		
		// Each packet first goes through the Iq id matching, then through a dispatch on its type.
		// A packet that is both an Iq and one of the later types runs both parts.
		if (packet instanceof Iq) {
			Iq iq = (Iq)packet;
			
			// Reply to the initial roster request
			if (iq.getPacketId().equals(currentRequestId)) {
				handleIq(iq);
				
				// The block list is fetched only if no block list request is already outstanding.
				if (StringUtils.isEmpty(rosterRequestId)) {
					rosterRequestId = connection.nextPacketId();
					
					String xml = StanzaCodec.privacyToXml(BlockListIq.createGetList(rosterRequestId));
					
					connection.send(account, rosterRequestId, xml, false);
				}
				currentRequestId = "";
			}
			// Reply to the block list request
			else if (iq.getPacketId().equals(rosterRequestId)) {
				rosterRequestId = "";
			}
			// Reply to the block list update
			else if (iq.getPacketId().equals(rosterSyncId)) {
				rosterSyncId = "";
				
				// These contacts had their pending request cleared before removal. Running
				// retrieveAvatar again sends their roster removal, provided the flag is still
				// clear.
				Iterator iterator = cancelledContacts.iterator();
				
				while (iterator.hasNext()) {
					Jid jid = (Jid)iterator.next();
					
					if (deniedContacts.contains(jid) && allowedContacts.contains(jid)) {
						continue;
					}
					retrieveAvatar(jid);
				}
			}
			else if (iq instanceof RosterIq) {
				handleIq((RosterIq)iq);
			}
			
			// Clear pending request ids answered by this packet
			String jid = iq.getFrom().getBareJid();
			String packetId = iq.getPacketId();
			clearMapEntry(requestIds, jid, packetId);
			clearMapEntry(retrieveIds, jid, packetId);
			clearMapEntry(publishIds, jid, packetId);
			removeRequest(queuedRequests, jid, packetId);
			removeRequest(activeRequests, jid, packetId);
		}
		
		if (packet instanceof Presence) {
			handlePresence((Presence)packet);
			
		}
		else if (packet instanceof VCardIq) {
			handleVCardRequest((VCardIq)packet);
		}
		else if (packet instanceof BlockListIq) {
			handleRosterUpdate((BlockListIq)packet);
		}
		else if (packet instanceof ChatItem) {
			// The chat item's HTML becomes the sender contact's status message through
			// setContactTitle.
			setContactTitle(((ChatItem)packet).getEntry().getFromJid(), ((ChatItem)packet).getEntry().getHtml());
		}
		else if (packet instanceof TimedIq) {
			setContactTimestamp(((TimedIq)packet).getFrom(), ((TimedIq)packet).getTimestamp());
		}
	}
	
	/** Remove a pending request id if it matches the expected id*/
	private void clearMapEntry(Map map, String key, String value){
		// A missing or empty stored id leaves the map unchanged.
		String str = (String)map.get(key);
		
		if (!StringUtils.isEmpty(str) && str.equals(value)) {
			map.remove(key);
		}
	}
	
	private void removeRequest(Map map, String key, String id){
		// The request is matched by packet id as well as by key, so a reply to a replaced request
		// leaves the newer one active.
		AvatarRequest req = (AvatarRequest) map.get(key);
		
		if(req!=null && req.id.equals(id)){
			map.remove(key);
			Log2.debug("Avatar", "Remove request avatar with id - retrieve packet : "+id);
		}
	}
	
	@Override
	public void onReply(Connection connection, Account account, Object packet) {
	}
	
	@Override
	public void onError(Connection connection, Account account, Object packet) {
	}
	
	@Override
	public void onMessagesReceived(Jid jid, String nickname, List groups) {
		// An existing contact not marked for deletion is left untouched. A contact marked for
		// deletion is restored; otherwise a new contact is built. It is written with
		// contactStore.save directly, whatever its dirty flag. Listeners are told only when the
		// account has forceConnect set.
		boolean forceConnect;
		
		if (canSubmit()) {
			submit2(new ContactPushTask(this, jid, nickname, groups));
		}
		else {
			Contact contact = getContact(jid);
			Contact oldContact = null;
			
			if (contact != null) {
				if (!contact.isPendingDelete()) {
					return;
				}
				// The clone is taken before the flag is cleared so that notifyChanged receives the
				// old state.
				oldContact = (Contact)contact.clone();
				contact.setPendingDelete(false);
			}
			else {
				contact = new Contact(jid, nickname);
			}
			contact.setName(nickname);
			contact.setGroups(groups);
			contactStore.save(contact);
			
			String uniqueId = executor.nextPacketId();
			RosterIq iq = RosterIq.createSetItemsList(uniqueId, jid, nickname, groups);
			executor.send(account, uniqueId, StanzaCodec.rosterToXml(iq), false);
			// The roster set id stays in requestIds until a packet with the same id reaches
			// onSent.
			requestIds.put(jid.getBareJid(), uniqueId);
			
			forceConnect = account.isForceConnect();
			
			if (forceConnect) {
				if (oldContact == null) {
					notifyAdded(contact, Presence.createUnavailable());
				}
				else {
					notifyChanged(oldContact, Presence.createUnavailable(), contact, Presence.createUnavailable());
				}
			}
		}
	}
	
	public void requestLastActivity(final Jid jid) {
		if (canSubmit()) {
			submit2(new Runnable() {
				@Override
				public void run() {
					requestLastActivity(jid);
				}
			});
		}
		else if (account.getAccountType() != 2 && !RosterRouteController.allowSearch) {
			String packetId = executor.nextPacketId();
			
			String xml = StanzaCodec.lastToXml(TimedIq.createGet(packetId, jid));
			
			executor.send(account, packetId, xml, false);
		}
	}
	
	@Override
	public AvatarProvider getPresenceService() {
		return avatarStore;
	}
	
	@Override
	public Presence getPresence(Jid jid) {
		// Returns the first cached presence. A null or empty result yields a fresh unavailable
		// presence.
		Presence[] presence = avatarCache.getPresences(jid);
		
		if (presence == null || presence.length == 0) {
			return Presence.createUnavailable();
		}
		return presence[0];
	}
	
	/**
	 * Changes the pending request flag only when it differs from the new value. The choice is
	 * recorded in allowedContacts or deniedContacts, and the block list is fetched if no fetch is
	 * outstanding. The reply then reaches handleRosterUpdate, which sends the override to the
	 * server.
	 */
	public void setRequestState(final Jid jid, final boolean allowed) {
		if (canSubmit()) {
			submit2(new Runnable() {
				@Override
				public void run() {
					setRequestState(jid,allowed);
				}
			});
		}
		else {
			Contact contact = getContact(jid);
			
			if (contact != null && contact.isPendingRequest() != allowed) {
				Contact oldContact = (Contact)contact.clone();
				
				contact.setPendingRequest(allowed);
				
				saveContact(contact);
				
				Presence p = getPresence(contact.getJid());
				notifyChanged(oldContact, p, contact, p);
				
				if (allowed) {
					allowedContacts.add(jid);
					deniedContacts.remove(jid);
				}else {
					allowedContacts.remove(jid);
					deniedContacts.add(jid);
				}
				
				if (StringUtils.isEmpty(rosterRequestId)) {
					rosterRequestId = executor.nextPacketId();
					
					String xml = StanzaCodec.privacyToXml(BlockListIq.createGetList(rosterRequestId));
					
					executor.send(account, rosterRequestId, xml, false);
				}
			}
		}
	}
	/**
	 * Removes a contact from the server roster; unknown JIDs are ignored. A contact with a pending
	 * request first has that request cleared through setRequestState and is added to
	 * cancelledContacts. Its removal is therefore sent only after the block list update is
	 * answered. Any other contact is marked for deletion, and the roster removal id is kept in
	 * retrieveIds.
	 */
	public void retrieveAvatar(final Jid jid) {
		if (canSubmit()) {
			submit2(new Runnable() {
				@Override
				public void run() {
					retrieveAvatar(jid);
				}
			});
		}
		else {
			Contact contact = getContact(jid);
			
			if (contact != null) {
				if (contact.isPendingRequest()) {
					setRequestState(jid, false);
					cancelledContacts.add(jid);
				}else {
					Contact oldContact = (Contact)contact.clone();
					
					// The deletion mark makes the next roster snapshot treat the contact as
					// deleted, and addListener skips it.
					contact.setPendingDelete(true);
					
					if (contact.isDirty()) {
						saveContact(contact);
						Presence p = getPresence(contact.getJid());
						notifyChanged(oldContact, p, contact, p);
					}
					String uniqueId = executor.nextPacketId();
					
					RosterIq iq = RosterIq.createRemove(uniqueId, jid);
					
					executor.send(account, uniqueId, StanzaCodec.rosterToXml(iq), false);
					
					retrieveIds.put(jid.getBareJid(), uniqueId);
				}
			}
		}
	}
	
	public void handleIq(Iq iq) {
		// A RESULT is a full roster reply; any other type is treated as a push. A full reply is
		// merged inside one store transaction, opened by beginBatch and closed by endBatch, so
		// updateContact can compare every item against one snapshot.
		boolean result = (iq.getType() == Iq.IqType.RESULT);
		
		//Receive roster results
		if (iq instanceof RosterIq) {
			if (result) {
				beginBatch();
			}
			RosterItem item;
			Iterator iterator = ((RosterIq)iq).getItems2().iterator();
			
			while (iterator.hasNext()) {
				item = (RosterItem)iterator.next();
				if (item.getSubscription() == RosterItem.RosterSubscription.REMOVE) {
					removeContact(item.getJid());
					pendingJids.remove(item.getJid().getBareJid());
				}
				else {
					updateContact(result, item.getJid(), item.getName(), item.isAskSubscribe(), item.isSubscribedTo(), item.isSubscribedFrom(), item.getGroups(), item.isAskUnsubscribe());
					
					// For pushes, a contact whose nickname (where storeAvatar keeps the avatar
					// hash) is blank gets a vCard request queued. Its last activity is also
					// queried.
					if (!result) {
						Contact contact = getContact(item.getJid());
						
						if (contact != null) {
							
							if (StringUtils.isBlank(contact.getNickname())) {
								Log2.debug("Avatar","Requesting Avatar for " + contact.getJid().getShortName() + " - avatar is whitespace");
								queueAvatarRequest(item.getJid(), "");
							}
							requestLastActivity(item.getJid());
						}
					}
				}
			}
			if (result) {
				endBatch();
			}
			// The roster version is stored for pushes as well as for full replies.
			saveRosterSettings((RosterIq)iq);
		}
		
		// After any RESULT, every stored contact is checked. This also runs when the reply to the
		// roster request is not a RosterIq.
		if (result){
			contactStore.enumerateContacts(new ContactVisitor(){
					@Override
					public void visit(Long id, Contact contact) {
						if (StringUtils.isBlank(contact.getNickname())) {
							Log2.debug("Avatar","Requesting Avatar for " + contact.getJid().getShortName() + " - avatar is whitespace");
							queueAvatarRequest(contact.getJid(), "");
						}
						requestLastActivity(contact.getJid());
					}
			});}
	}
	
	// Stores the roster version in the account settings
	private void saveRosterSettings(RosterIq iq) {
		// Only a non-empty version replaces the stored label.
		if (!StringUtils.isEmpty(iq.getVersion())) {
			AccountRepository store = AppConfig.getInstance().getRoster();
			
			MutableAccount settings = store.createMutableCopy(account);
			
			settings.setLabel(iq.getVersion());
			
			store.saveAccount(settings);
		}
	}
	
	private void handleRosterUpdate(BlockListIq iq) {
		final Set blocked = iq.getBlockedJids();
		// Block list packets are ignored while this manager's own block list update is in flight,
		// and when the packet has a blank tag.
		if (!StringUtils.isBlank(rosterSyncId) || StringUtils.isBlank(iq.getTag())) {
			return;
		}
		// Confirmed overrides are dropped: an allowed JID already on the server list, or a denied
		// JID absent from it.
		if (iq.getType().equals(Iq.IqType.SET) || iq.getType().equals(Iq.IqType.RESULT)) {
			Iterator iterator = allowedContacts.iterator();
			
			while (iterator.hasNext()) {
				if (blocked.contains(iterator.next())) {
					iterator.remove();
				}
			}
			iterator = deniedContacts.iterator();
			while (iterator.hasNext()) {
				if (!blocked.contains(iterator.next())) {
					iterator.remove();
				}
			}
		}
		// A server push is acknowledged with a result carrying the same packet id.
		if (iq.getType().equals(Iq.IqType.SET)) {
			String xml = StanzaCodec.iqToXml(Iq.createResult(iq.getPacketId(), iq.getFrom()));
			
			executor.send(account, iq.getPacketId(), xml, false);
		}
		
		// Contacts without a local override take their pending request flag from the server list.
		// Each one that changes is saved and reported.
		contactStore.enumerateContacts(new ContactVisitor(){
			@Override
			public void visit(Long id, Contact contact) {
				if (deniedContacts.contains(contact.getJid()) || allowedContacts.contains(contact.getJid())) {
					return;
				}
				boolean requested = blocked.contains(contact.getJid());
				
				if (contact.isPendingRequest() != requested) {
					Contact oldContact = (Contact)contact.clone();
					
					contact.setPendingRequest(requested);
					
					saveContact(contact);
					
					Presence p = getPresence(contact.getJid());
					
					notifyChanged(oldContact, p, contact, p);
				}
			}
		});
		
		// Send the local allow/deny overrides as the new block list
		if (allowedContacts.size() != 0 || deniedContacts.size() != 0) {
			Iterator iterator;
			String uniqueId;
			String xml;
			Jid jid;
			
			// The remaining overrides are applied to the received set, which is sent as the new
			// list. Its id goes into rosterSyncId, so further block list packets are ignored until
			// onSent sees the reply. An unblock-all request then follows with its own id, which is
			// not tracked.
			iterator = allowedContacts.iterator();
			while (iterator.hasNext()) {
				jid = (Jid)iterator.next();
				blocked.add(jid);
			}
			iterator = deniedContacts.iterator();
			
			while (iterator.hasNext()) {
				jid = (Jid)iterator.next();
				blocked.remove(jid);
			}
			uniqueId = executor.nextPacketId();
			xml = StanzaCodec.privacyToXml(BlockListIq.createSetList(uniqueId, blocked));
			
			executor.send(account, uniqueId, xml, false);
			rosterSyncId = uniqueId;

			uniqueId = executor.nextPacketId();
			xml = StanzaCodec.privacyToXml(BlockListIq.createUnblockAll(uniqueId));
			
			executor.send(account, uniqueId, xml, false);
		}
	}
	
	/**
	 * imported is true for items of a full roster reply inside a batch, and false for pushes.
	 */
	public void updateContact(
			boolean imported,
			Jid jid, 
			String nickname, 
			boolean askSubscribe, 
			boolean to, 
			boolean from, 
			List groups, 
			boolean askUnsubscribe) {
		
		boolean sendRemove = false;
                
		// The first imported item of a batch takes the snapshot, and its domain becomes
		// rosterServer.
		if (imported && pendingRecords == null) {
			rosterServer = jid.getDomain();
			pendingRecords = new HashMap();
			pendingDeletes = new ArrayList();
			
			contactStore.enumerateContacts(new ContactVisitor(){
				private StringBuffer buffer = new StringBuffer();
				@Override
				public void visit(Long id, Contact contact) {
					String nodeId = contact.getJid().getNode();
					
					if (contact.isPendingDelete()) {
						Log2.debug("Pending delete for " + contact.getJid().getShortName());
						pendingDeletes.add(contact.getJid().getNode());
					}
					else {
						// The node, name, subscription type and groups are joined with no
						// separator, and only the hashCode of the result is stored.
						buffer.setLength(0);
						buffer.append(nodeId);
						buffer.append(contact.getName());
						buffer.append(contact.getSubscriptionType());
						
						String[] groups = contact.getGroups();
						
						for (int i = 0; i < groups.length; ++i) {
							buffer.append(groups[i]);
						}
						pendingRecords.put(new ByteArrayKey(nodeId.getBytes()), buffer.toString().hashCode());
					}
				}
			});
		}
                
		Contact contact;
		String nodeId;
		
		if (imported) {
			nodeId = jid.getNode();
			
			// A contact marked locally for deletion but still on the server gets its removal sent
			// again. Its node leaves pendingDeletes, so endBatch does not delete its local record.
			if (pendingDeletes.contains(nodeId)) {
				pendingDeletes.remove(nodeId);
				sendRemove = true;
			}
			else {
				ByteArrayKey key = new ByteArrayKey(nodeId.getBytes());
				Integer integer = (Integer)pendingRecords.get(key);
				StringBuilder buffer;
				byte value;
				
				// A contact missing from the snapshot is created and saved without a listener
				// notification; endBatch replays all contacts to listeners afterwards.
				if (integer == null) {
					contact = new Contact(jid, nickname);
					contact.setGroups(groups);
					contact.setSubscription(askSubscribe, to, false);
					saveContact(contact);
				}
				else {
					buffer = new StringBuilder();
					buffer.append(nodeId);
					buffer.append(nickname);
					
					// Subscription bits are 0x04 for to, otherwise 0x01 for askSubscribe,
					// otherwise 0, with 0x08 added for from. The value is appended as a decimal
					// number. Example: to and from give 12. Node "alice", nickname "Alice", to
					// without from and group "Work" give "aliceAlice4Work".
					if (to) {
						value = 0x04;
					}
					else if (askSubscribe) {
						value = 0x01;
					}
					else {
						value = 0x00;
					}
					if (from) {
						value |= 0x08;
					}
					buffer.append(value);
					
					for (Iterator iterator = groups.iterator(); iterator.hasNext();) {
						buffer.append((String)iterator.next());
					}
					// The stored contact is updated only when the hashes differ; equal hashes are
					// treated as no change.
					if (integer.intValue() != buffer.toString().hashCode()) {
						contact = getContact(jid);

						if (contact != null) {
							// Mask 0xc covers the 0x04 and 0x08 bits. A stored contact that had
							// either bit but now has neither to nor from triggers a roster
							// removal.
							sendRemove = (((contact.getSubscriptionType() & 0xc) != 0) && !from && !to);

							if (!StringUtils.isBlank(nickname)) {
								contact.setName(nickname);
							}
							contact.setGroups(groups);
							contact.setSubscription(askSubscribe, to, false);
							saveContact(contact);
						}
					}
					// The key is removed whether or not the contact changed, so only contacts
					// absent from the reply remain for endBatch.
					pendingRecords.remove(key);
				}
			}
		}
		else {
			// Here forceConnect marks an existing contact and selects notifyChanged over
			// notifyAdded.
			boolean forceConnect = false;
			Contact oldContact = null;
			
			contact = getContact(jid);

			if (contact == null) {
				contact = new Contact(jid, nickname);
			}
			else {
				oldContact = (Contact)contact.clone();
				
				if (((contact.getSubscriptionType() & 0xc) != 0) && !from && !to) {
					sendRemove = true;
				}
				if (!StringUtils.isBlank(nickname)) {
					contact.setName(nickname);
				}
				forceConnect = true;
			}
			
			contact.setGroups(groups);
			contact.setSubscription(askSubscribe, to, false);

			saveContact(contact);

			Presence presence = getPresence(contact.getJid());

			if (forceConnect) {
				notifyChanged(oldContact, presence, contact, presence);
			}
			else {
				notifyAdded(contact, presence);
			}
		}
		String uniqueId;
		String xml;
		
		// If the subscription was lost, a removal is sent. Otherwise a subscribe request goes out
		// when there is no to, no pending ask either way, and no unsubscribe received. Example:
		// to=false, askSubscribe=false, askUnsubscribe=false for a JID not in pendingJids sends a
		// subscribe.
		if (sendRemove) {
			uniqueId = executor.nextPacketId();
			
			RosterIq iq = RosterIq.createRemove(uniqueId, jid);
			
			xml = StanzaCodec.rosterToXml(iq);
			
			executor.send(account, uniqueId, xml, false);
		}
		else if (!askSubscribe && !to && !askUnsubscribe && !pendingJids.contains(jid.getBareJid())) {
			uniqueId = executor.nextPacketId();
			
			Presence presence = Presence.createSubscribe(uniqueId, jid);
			
			xml = StanzaCodec.presenceToXml(presence);
			
			executor.send(account, uniqueId, xml, false);
		}
	}
	
	// Add to queue, and let processRequestQueue pick a random queued contact for a VCardIq request
	private void queueAvatarRequest(Jid jid, String status) {
		// Holds at most one request per bare JID. A JID already queued or active gets no new
		// request, even with a new status. The packet id is allocated now and reused when the
		// request is sent.
		if (!queuedRequests.containsKey(jid.getBareJid())) {
			String id = executor.nextPacketId();
			
			queuedRequests.put(jid.getBareJid(), new AvatarRequest(id, status));
			
			processRequestQueue();
		}
	}
	
	// Moves random queued requests into activeRequests, at most 5 at a time, and sends a VCardIq for each.
	final void processRequestQueue() {
		if (canSubmit()) {
			submit2(new Runnable() {
				@Override
				public void run() {
					processRequestQueue();
				}
			});
		}
		else if (activeRequests.size() < maxParallelRequests && queuedRequests.size() != 0 && queuedRequests.size() > activeRequests.size()) {
			Map.Entry entry;
			
			// Random picks repeat until one is not already active.
			do {
				entry = pickRandomQueued();
				
				if (entry == null) {
					return;
				}
			} while (activeRequests.containsKey(entry.getKey()));
			
			Jid jid = new Jid((String)entry.getKey());
			AvatarRequest request = (AvatarRequest)entry.getValue();
			// The timestamp is reset to the moment the request is actually sent.
			request.timestamp = System.currentTimeMillis();
			activeRequests.put(jid.getBareJid(), request);
			
			String xml = StanzaCodec.vCardToXml(VCardIq.createRequestTo(request.id, jid));
			
			executor.send(account, request.id, xml, false);
			Log2.debug("Avatar","Request avatar with id : "+ request.id);
			// Recurses to fill the free slots. Example: 8 queued and 0 active send five requests,
			// then stop at the cap. The other three wait until a reply frees a slot and
			// storeAvatar calls this again.
			if (activeRequests.size() < queuedRequests.size()) {
				processRequestQueue();
			}
		}
	}
	
	private Map.Entry pickRandomQueued() {
		// Picks a uniform index over a copy of the entries. Callers ensure the map is not empty,
		// because nextInt(0) throws IllegalArgumentException.
		int picked = new Random().nextInt(queuedRequests.size());
		List reqList = new ArrayList(queuedRequests.entrySet());
		return (Map.Entry) reqList.get(picked);
	}

	/**
	 * Deletes every stored contact inside one transaction, each through removeContact, so
	 * listeners are told of each removal.
	 */
	public void refreshAll() {
		contactStore.beginTransaction();
		contactStore.enumerateContacts(new ContactVisitor(){
			@Override
			public void visit(Long id, Contact contact){
				removeContact(contact.getJid());
			}
		});
		contactStore.commitTransaction();
	}
	
	public void removeContact(final Jid jid) {
		// The JID is removed from the AccountManager roster even when no local contact exists.
		AccountManager.getRoster(account).remove(jid);
		
		Contact contact = getContact(jid);
		
		if (contact != null) {
			removeContactData(contact);
			notifyRemoved(contact);
		}
	}
	
	private void beginBatch() {
		contactStore.beginTransaction();
	}
	
	private void endBatch() {
		// With no snapshot, no item was imported in this batch, so there is only the transaction
		// to commit.
		if (pendingRecords == null) {
			contactStore.commitTransaction();
			return;
		}
		Jid jid;
		Contact contact;
		
		// Keys still present were not in the reply. Those contacts are deleted without
		// notifyRemoved, because the replay at the end gives listeners the full list.
		for (Iterator iterator = pendingRecords.keySet().iterator(); iterator.hasNext();) {
			final ByteArrayKey key = (ByteArrayKey)iterator.next();
			// The JID is rebuilt from rosterServer and the stored node name, with an empty
			// resource.
			contact = getContact(new Jid(rosterServer, new String(key.bytes), ""));
			
			if (contact != null) {
				removeContactData(contact);
			}
		}
                
		pendingRecords = null;
		
		// Contacts marked for local deletion that the server no longer lists have their records
		// removed.
		for (Iterator iterator = pendingDeletes.iterator(); iterator.hasNext();) {
			jid = new Jid(rosterServer, (String)iterator.next(), "");
			contact = getContact(jid);
			
			if (contact != null) {
				Log2.debug("Removing record for user no longer in roster " + jid.getShortName());
				removeContactData(contact);
			}
		}
		pendingDeletes = null;
		rosterServer = null;
		contactStore.commitTransaction();
		replayListeners();
	}
	
	// Answers subscription requests, tracks unsubscribes and updates the contact for any non-error presence
	private void handlePresence(Presence presence) {
		if (!presence.getPresenceType().equals(Presence.PresenceType.ERROR)) {
			// A subscription request from anyone but the account's own user is answered with
			// subscribed. The JID from getTo() is used for the reply and for every update here.
			if ((presence.getPresenceType() == Presence.PresenceType.SUBSCRIBE) && !presence.getTo().getBareJid().equals(account.getUsername())) {
				String packetId = executor.nextPacketId();
				String xml = StanzaCodec.presenceToXml(Presence.createSubscribed(packetId, presence.getTo()));
				executor.send(account, packetId, xml, false);
			}
			else if (presence.getPresenceType() == Presence.PresenceType.UNSUBSCRIBE) {
				// Recorded so that updateContact does not send this JID a new subscribe request.
				pendingJids.add(presence.getTo().getBareJid());
			}
			if (presence.getPresenceType() == Presence.PresenceType.AVAILABLE) {
				setContactTimestamp(presence.getTo(), System.currentTimeMillis());
			}
			setContactTitle(presence.getTo(), presence.getLanguage());
			handleContactPresence(presence);
		}
	}
	
	// Stores the presence and updates the contact; a presence of our own user from another resource disconnects the account unless its type is 3
	public void handleContactPresence(Presence presence) {		
		Jid jid = presence.getTo();
		// Presences for the account's own bare JID are never cached or turned into a contact.
		if (jid.getBareJid().equals(account.getUsername())) {			
			if(!jid.getResource().equals(account.getDeviceId())&&account.getAccountType()!=3){
				executor.disconnect(account);
			}
		}
		else {
			Contact contact;
			boolean create = true;
			Contact oldContact = null;
			Presence oldPresence = getPresence(jid);
			Presence newPresence = Presence.createWithPriority(jid, presence.getPriority(), presence.getPresenceType(), presence.getShow(), presence.getStatus());
			// The roster shows a contact as online by this flag.
			newPresence.setAvailable(presence.isAvailableType());
			// The presence is cached before the contact is handled, so getPresence sees the new
			// value; oldPresence was read earlier.
			avatarCache.putPresence(jid, newPresence);
			contact = contactStore.load(jid);
			
			if (contact != null) {
				oldContact = (Contact)contact.clone();
				create = false;
				
				String nickname = presence.getNickname();
				
                // The nickname holds the upper-case avatar hash written by storeAvatar, and the
                // comparison ignores case. A different advertised hash queues a vCard request,
                // with the presence nickname as its status.
                if(StringUtils.nullToEmpty(nickname).length() > 0 && !nickname.equalsIgnoreCase(contact.getNickname())) {
                	queueAvatarRequest(jid, nickname);
                }
			}
			else {
				// An unknown sender becomes a new contact named with the presence's language
				// value.
				contact = new Contact(jid, presence.getLanguage());
			}
			saveContact(contact);
			
			if (create) {
				notifyAdded(contact, newPresence);
			}
			else {
				notifyChanged(oldContact, oldPresence, contact, newPresence);
			}
		}
	}
	
	private void handleVCardRequest(VCardIq vcard) {
		// Only results from other users update contacts. A GET addressed to the account's own user
		// on account type 3 is just logged.
		if(vcard.getType() == Iq.IqType.RESULT && !vcard.getFrom().getBareJid().equals(account.getUsername())){
			setContactTitle(vcard.getFrom(), vcard.getName());
			storeAvatar(vcard);
			setContactStatus(vcard.getFrom(), vcard.getSid());
		} else if(vcard.getType() == Iq.IqType.GET && vcard.getTo().getBareJid().equals(account.getUsername()) && account.getAccountType()==3)
		{
			Log2.debug("Avatar","Get VCard Request - Server should handle this");
		}
	}
	
	private void storeAvatar(VCardIq vcard) {
		if(!vcard.getFrom().getBareJid().equals(account.getUsername())){
			String base64Body = vcard.getBody();
			// This preset hash is kept when the body is blank or when decoding or resizing throws.
			// The digest is assigned only after setAvatar succeeds.
			String hash = "DA39A3EE5E6B4B0D3255BFEF95601890AFD80709";
			
			if (StringUtils.isBlank(base64Body)) {
				avatarStore.hasAvatar(vcard.getFrom());
			}
			else {
				byte[] data = Base642.decode(base64Body);
				try {
					Picture picture = ImageUtilLocator.getImageUtil().decodeBytesRange(data, 0, data.length);
					
					// Account type 2 crops and resizes to AvatarImageResizer.getAvatarSize();
					// other types get a plain resize.
					if (account.getAccountType() == 2) {
						picture = new AvatarImageResizer().cropResize(ImageUtilLocator.getImageUtil(), picture, AvatarImageResizer.getAvatarSize());
					}
					else {
						picture = new AvatarImageResizer().resize(ImageUtilLocator.getImageUtil(), picture);
					}
					avatarStore.setAvatar(vcard.getFrom(), picture);
					
					// The digest covers the raw decoded bytes, not the resized picture.
					hash = StringUtils.digestHex(data);
				}
				catch (Exception e) {
					Log2.debug("Avatar","Fail to decode image from " + vcard.getFrom().getShortName(), e);
				}
			}
			Log2.debug("Avatar","Get avatar hash " + hash.substring(0, 5) + " from packet id : "+vcard.getPacketId());
			Contact contact = getContact(vcard.getFrom());
			
			if (contact != null) {
				Contact oldContact = (Contact)contact.clone();
				// The upper-cased hash stored as the nickname is what handleContactPresence
				// compares against.
				contact.setNickname(hash.toUpperCase());
				
				saveContact(contact);
				
				Presence p = getPresence(contact.getJid());
				
				notifyChanged(oldContact, p, contact, p);
			} else {
				Log2.debug("Avatar","Contact not found for jid : "+vcard.getFrom().getShortName());
			}
			// Refills the queue. For an Iq reply, onSent has already removed the matching active
			// entry before dispatching here.
			processRequestQueue();
		}
	}
	
	/**
	 * Sets the note from the vCard sid, and a blank value keeps the old note. Save and
	 * notification happen only when isDirty() is true.
	 */
	private void setContactStatus(Jid jid, String status) {
		Contact contact = getContact(jid);
		
		if (contact != null) {
			Contact oldContact = (Contact)contact.clone();
			
			if (!StringUtils.isBlank(status)) {
				contact.setNote(status);
			}
			if (contact.isDirty()) {
				saveContact(contact);
				
				Presence p = getPresence(contact.getJid());
				
				notifyChanged(oldContact, p, contact, p);
			}
		}
	}
	
	/**
	 * Same pattern as setContactStatus, but for the status message.
	 */
	private void setContactTitle(Jid jid, String title) {
		Contact contact = getContact(jid);
		
		if (contact != null) {
			Contact oldContact = (Contact)contact.clone();
			
			if (!StringUtils.isBlank(title)) {
				contact.setStatusMessage(title);
			}
			if (contact.isDirty()) {
				saveContact(contact);
				
				Presence p = getPresence(contact.getJid());
				
				notifyChanged(oldContact, p, contact, p);
			}
		}
	}
	
	/**
	 * lastSeen is set unconditionally. Save and notification still depend on isDirty().
	 */
	private void setContactTimestamp(Jid jid, long timestamp) {
		Contact contact = getContact(jid);
		
		if (contact != null) {
			Contact oldContact = (Contact)contact.clone();
			
			contact.setLastSeen(timestamp);
			
			if (contact.isDirty()) {
				saveContact(contact);
				
				Presence p = getPresence(contact.getJid());
				
				notifyChanged(oldContact, p, contact, p);
			}
		}
	}
	
	@Override
	public void addListener(final ResultHandler listener) {
		// Null is rejected at once on the calling thread, before any hand-off through submit2.
		if (listener == null) {
			throw new NullPointerException(getClass().getName() + ".addListListener");
		}
		if (canSubmit()) {
			submit2(new Runnable() {
				@Override
				public void run() {
					addListener(listener);
				}
			});
		}
		else {
			// A new listener first receives the current contacts. With forceConnect set, that is
			// every stored contact with its cached presence, or unavailable if none. Otherwise it
			// is only contacts with a cached presence that are not marked for deletion.
			if (account.isForceConnect()) {
				contactStore.enumerateContacts(new ContactVisitor(){
					@Override
					public void visit(Long id, Contact contact){
						listener.onComplete(new AccountContact(account, contact, getPresence(contact.getJid())));
					}
				});
			}
			else {
				avatarCache.forEachPresence(new MessageHandler2(){
					@Override
					public void handle(Jid jid, Presence presence){
						Contact contact = contactStore.load(jid);
						
						if (contact != null && !contact.isPendingDelete()) {
							listener.onComplete(new AccountContact(account, contact, presence));
						}
					}
				});
			}			
			// The listener is held weakly. Cleared references are pruned during the next
			// notification loop.
			listeners.add(new WeakReference(listener));
		}
	}
	@Override
	public void removeListener(final ResultHandler listener) {
		if (listener != null) {
			if (canSubmit()) {
				submit2(new Runnable() {
					@Override
					public void run() {
						removeListener(listener);
					}
				});
			}
			else {
				// The index advances only when nothing was removed, since a removal shifts the
				// next element into slot i. Every match is removed, along with every cleared
				// reference.
				for (int i = 0; i < listeners.size();) {
					ResultHandler ref = (ResultHandler)((WeakReference)listeners.get(i)).get();
					
					if (ref == null || ref.equals(listener)) {
						listeners.remove(i);
					}
					else {
						++i;
					}
				}
			}
		}
	}
	
	private void notifyAdded(Contact contact, Presence presence) {
		for (int i = 0; i < listeners.size();) {
			ResultHandler ref = (ResultHandler)((WeakReference)listeners.get(i)).get();
			
			if (ref == null) {
				listeners.remove(i);
			}
			else {
				ref.onComplete(new AccountContact(account, contact, presence));
				++i;
			}
		}
	}
	
	private void notifyRemoved(Contact contact) {
		for (int i = 0; i < listeners.size();) {
			ResultHandler ref = (ResultHandler)((WeakReference)listeners.get(i)).get();
			
			if (ref == null) {
				listeners.remove(i);
			}
			else {
				// A removal is reported through onError with a null presence.
				ref.onError(new AccountContact(account, contact, null));
				++i;
			}
		}
	}
	
	private void notifyChanged(Contact oldContact, Presence oldPresence, Contact contact, Presence presence) {
		for (int i = 0; i < listeners.size();) {
			ResultHandler ref = (ResultHandler)((WeakReference)listeners.get(i)).get();
			
			if (ref == null) {
				listeners.remove(i);
			}
			else {
				// A change is reported through onProgress with the old contact and presence first,
				// then the new pair.
				ref.onProgress(new AccountContact(account, oldContact, oldPresence), new AccountContact(account, contact, presence));
				++i;
			}
		}
	}
	
	private void replayListeners() {
		for (int i = 0; i < listeners.size();) {
			final ResultHandler listener = (ResultHandler)((WeakReference)listeners.get(i)).get();
			
			if (listener == null) {
				listeners.remove(i);
			}
			else {
				// Each live listener gets onStart with this manager, followed by the same contact
				// set that addListener sends.
				listener.onStart(this);
				
				if (account.isForceConnect()) {
					contactStore.enumerateContacts(new ContactVisitor(){
						@Override
						public void visit(Long id, Contact contact) {
							listener.onComplete(new AccountContact(account, contact, getPresence(contact.getJid())));
						}
					});
				}
				else {
					avatarCache.forEachPresence(new MessageHandler2(){
						@Override
						public void handle(Jid jid, Presence presence) {
							Contact contact = contactStore.load(jid);
							
							if (contact != null && !contact.isPendingDelete()) {
								listener.onComplete(new AccountContact(account, contact, presence));
							}
						}
					});
				}		
				++i;
			}
		}
	}
	
	// Deals with thread safety and loads a contact from contactStore based on jid
	@Override
	public Contact getContact(final Jid jid) {
		Contact contact;
		
		// Otherwise the call is handed off and the caller waits on sync. The lock is taken before
		// submit2 and released only by wait, so the task's notify cannot run before the caller is
		// waiting. An interrupt returns whatever sync[0] holds, possibly null.
		if (canSubmit()) {
			final Object sync[] = new Object[1];
			synchronized (sync) {
				submit2(new Runnable() {
					@Override
					public void run() {
						try { sync[0] = getContact(jid);}
						finally {
							synchronized(sync){
								sync.notify();
							}
						}
					}
				});
				try { sync.wait();} catch (InterruptedException ignored) {}
			}
			contact = (Contact)sync[0];
		}
		else {
			// A null JID or a null bare JID returns null without touching the store.
			contact = ((jid != null) && (jid.getBareJid() != null)) ? (contactStore.load(jid)) : null;
		}
		return contact;
	}
	
	public void destroy() {
		if (canSubmit()) {
			submit2(new Runnable() {
				@Override
				public void run() {
					destroy();
				}
			});
		}
		else {
                        contactStore.destroy();
		}
	}
	/**
	 * Drops the cached presence and deletes the stored record. No listener is notified here.
	 */
	private void removeContactData(Contact contact) {
		avatarCache.removePresence(contact.getJid());
		contactStore.delete(contact);
		avatarStore.hasAvatar(contact.getJid());
	}
	
	private void saveContact(Contact contact) {
		// Writes only dirty contacts and clears the flag afterwards, so repeated saves of an
		// unchanged contact skip the store.
		if (contact.isDirty()) {
			contactStore.save(contact);
			contact.clearDirty();
		}
	}
	
	public void sendContactUpdate(final Contact contact, final String alias, final String[] groups) {
		// The hand-off check uses executor.submitRequired and executor.submit rather than
		// canSubmit. This send passes true where the other sends in this class pass false.
		if (executor.submitRequired()) {
			executor.submit(new Runnable() {
				@Override
				public void run() {
					sendContactUpdate(contact, alias, groups);
				}
			});
		}
		else {
			String uniqueId = executor.nextPacketId();
			String xml = StanzaCodec.rosterToXml(RosterIq.createSetItems(uniqueId, contact.getJid(), alias, groups));
			
			executor.send(account, uniqueId, xml, true);
			
			// The id stays in publishIds until a packet with the same id reaches onSent.
			publishIds.put(contact.getJid().getBareJid(), uniqueId);
		}
	}
	
	@Override
	public void addContactsListener(final ContactsListener listener) {
		if (listener == null) {
			throw new NullPointerException("ContactsManager::register");
		}
		if (canSubmit()) {
			submit2(new Runnable() {
				@Override
				public void run() {
					addContactsListener(listener);
				}
			});
		}
		else {
			contactListeners.add(new WeakReference(listener));
		}
	}
	
	@Override
	public void removeContactsListener(final ContactsListener listener) {
		if (listener == null) {
			throw new NullPointerException("ContactsManager::unregister");
		}
		if (canSubmit()) {
			submit2(new Runnable() {
				@Override
				public void run() {
					removeContactsListener(listener);
				}
			});
		}
		else {
			for (int i = 0; i < contactListeners.size();) {
				ContactsListener ref = (ContactsListener)((WeakReference)contactListeners.get(i)).get();
				
				if ((ref == null) || ref.equals(listener)) {
					contactListeners.remove(i);
				}
				else {
					++i;
				}
			}
		}
	}
	
	@Override
	public Account getAccount() {
		return account;
	}
	
	public interface ContactHandler {
		void handle(AccountContact contact);
	}
	
	public void forEachContact(final ContactHandler handler) {
		if (canSubmit()) {
			// Uses the same blocking hand-off as getContact. The handler is called inside the
			// submitted task, once per stored contact, with its cached presence or unavailable.
			final Object sync = new Object();
			
			synchronized (sync) {
				submit2(new Runnable() {
					@Override
					public void run() {
						try {
							forEachContact(handler);
						}
						finally {
							synchronized (sync) {
								sync.notify();
							}
						}
					}
				});
				try {
					sync.wait();
				}
				catch (InterruptedException ignored) {
				}
			}
		}
		else {
			contactStore.enumerateContacts(new ContactVisitor(){
				@Override
				public void visit(Long l, Contact contact){
					handler.handle(new AccountContact(account, contact, getPresence(contact.getJid())));
				}
			});
		}
	}

	public List getContactsFor(Jid jid) {
		
		// Collects the getTo() JID of every cached presence for the given JID.
		Presence[] presences = avatarCache.getPresences(jid);
		List jids = new ArrayList();
		for(Presence p : presences){
			jids.add(p.getTo());
		}
		return jids;
	}
}
