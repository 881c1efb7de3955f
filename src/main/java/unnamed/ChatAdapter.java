/*
 * Feeds a chat ListView with one renderer per chat entry. Confirmed renderers are kept in items,
 * and preliminary ones from appendMessage are kept in pendingItems, which always display after
 * items. The data source reports new and changed entries through onEnter and onExit. These are
 * queued under a lock in pendingUpdates and drained on the UI thread by processPendingUpdates,
 * which builds or replaces renderers, attaches file transfers to the inner TransferObserver and
 * refreshes the list once per batch. Scroll callbacks track whether the user is at the bottom,
 * which decides auto-scrolling and new-message notifications. After destroy, every queued UI task
 * finds the destroyed flag set and does nothing.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.resources.AppResources;
import util.StringUtils;
import chat.filetransfer.FileTransfer;
import com.tellevel.astrachat.views.HashUtils;
import com.tellevel.astrachat.views.RoundedImageView;
import com.tellevel.astrachat.views.chat.ChatViewActivity;
import com.tellevel.mangga.AndroidApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Vector;

public class ChatAdapter extends BaseAdapter implements AbsListView.OnScrollListener, StatusListener2 {
   
    /**
     * Action tags paired with entries in pendingUpdates; processPendingUpdates compares them with
     * equals, so any Integer of the same value selects the same branch.
     */
    protected static final Integer ACTION_ADD = 1;
    protected static final Integer ACTION_UPDATE = 2;
    
    private ChatViewModel dataSource;
    private ListView listView;
    private Activity activity;    
    
    /**
     * Renderers for entries the data source has confirmed, appended in arrival order; findPosition
     * binary-searches this list by sequence, so it must stay in ascending sequence order.
     */
    private ArrayList items = new ArrayList();
    /**
     * Preliminary renderers added by appendMessage; each is removed when an ACTION_ADD entry with
     * the same message id arrives.
     */
    private ArrayList pendingItems = new ArrayList(); 
    private boolean destroyed = false;
    /**
     * Set by onScroll while the last row is visible; while true, received entries raise no
     * notification.
     */
    private boolean scrolledToEnd = false;
    
	private TransferObserver transferObserver;
	
    private Handler handler;
    
    /**
     * Shared with every renderer created here; with LruCache's default sizeOf each entry counts as
     * 1, so it holds at most 50 bitmaps.
     */
    private LruCache bitmapCache = new LruCache(50);
    
    private Bitmap selfAvatar;
    private Bitmap defaultAvatar;    
    
    public ChatAdapter(Activity activity, ListView listView,
            Bitmap selfAvatar, Bitmap safeContactAvatar) {
        this.activity = activity;
        this.listView = listView;
        this.selfAvatar = selfAvatar;
        // Must follow the activity assignment above, because updateAvatar passes activity to
        // createRoundedBitmap.
        updateAvatar(safeContactAvatar);
        this.pendingUpdates = new LinkedList();

        // Registers this adapter for scroll callbacks; destroy removes it again.
        this.listView.setOnScrollListener(this);
        this.transferObserver = new TransferObserver();
        this.handler = new Handler();
    }
    
    public void updateAvatar(Bitmap avatar){
        // Passes 6 as given to createRoundedBitmap, then refreshes the list so visible rows rebind
        // with the new bitmap.
        defaultAvatar = RoundedImageView.createRoundedBitmap(activity,
                avatar, 6);
        notifyDataSetChanged();
    }
    
    /**
     * The body runs once; later calls see destroyed and return. Setting the flag first makes UI
     * runnables already posted by enqueueUpdate or TransferObserver skip their work.
     */
    public void destroy() {
        if(!destroyed) {
            destroyed = true;
            this.listView.setOnScrollListener(null);
            
            // Drops anything queued on this adapter's own handler before the reference is
            // released.
            handler.removeCallbacksAndMessages(null);
            handler = null;
            
            if(activity != null) {
                Window window = activity.getWindow();
                if(window != null) {
                    View decorView = window.getDecorView();
                    if(decorView != null) {
                        // Clears all callbacks and messages on the window decor view's handler as
                        // well, but only when the window, view and handler all exist.
                        Handler decorViewHandler = decorView.getHandler();
                        if(decorViewHandler != null) {
                            decorViewHandler.removeCallbacksAndMessages(null);
                        }
                    }
                }
                // With activity null, enqueueUpdate and TransferObserver no longer post to the UI
                // thread.
                activity = null;
            }
            
            // Detaches this observer from each transfer still in its list before the reference is
            // dropped.
            transferObserver.detachAll();
            transferObserver = null;
            items.clear();
            pendingItems.clear();
            // Detaches this adapter from the current data source so no further onEnter or onExit
            // calls reach it.
            setDataSource(null);
        }
    }
   
    /**
     * The old source, if any, loses this adapter as listener before the new one, if any, gains it;
     * passing null only detaches.
     */
    public void setDataSource(ChatViewModel dataSource) {
        if(this.dataSource != null) {
            this.dataSource.detachListener(this);
        }
        
        this.dataSource = dataSource;
        
        if(this.dataSource != null) {
            this.dataSource.attachListener(this);
        }
    }
    
    /**
     * Maps each renderer class to a fixed slot so ListView passes getView only a convertView built
     * for the same class; positions past getCount and unmatched classes return 0.
     */
    @Override
    public int getItemViewType(int position) {     
        int type = 0;
        
        if (position < getCount()) {
            ChatItemRenderer entry = (ChatItemRenderer) getEntry(position);
            if (entry instanceof SentChatItemView) {
                type = 0;//Text Sent
            }
            else if (entry instanceof ReceivedTextRenderer) {
                type = 1;//Text Received
            }
            else if (entry instanceof SentPictureItemView) {
                type = 2;//Picture Sent
            }
            else if (entry instanceof ReceivedPictureRenderer) {
                type = 3;//Picture Received
            }
            else if (entry instanceof SentFileItem) {
                type = 4;//File Sent
            }
            else if (entry instanceof ReceivedFileItem) {
                type = 5;//File Received
            }
            else if (entry instanceof SentStickerItem) {
                type = 6;//Sticker Sent
            }
            else if (entry instanceof ReceivedStickerItem) {
                type = 7;//Sticker Received
            }
            else if(entry instanceof SentChatBubble){
                type = 8;//Status Sent
            }
            else if(entry instanceof ReceivedChatBubble){
                type = 9;//Status Received
            }else if(entry instanceof ReceivedCallHistoryItemView){
                type = 11;//Call History Received
            }else if(entry instanceof SentCallHistoryItemView){
                type = 10;//Call History Sent
            }
        }
        
        return type;
    }   
    
    /**
     * Must exceed every value getItemViewType returns; the highest it returns is 11.
     */
    @Override
    public int getViewTypeCount() {
        return 14;
    }

    /**
     * Counts confirmed and preliminary renderers together; getEntry indexes items first, then
     * pendingItems.
     */
    @Override
    public int getCount() {
        return items.size() + pendingItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        return getEntry(position).getId();
    }

    /**
     * Prepares the renderer before it draws: a date header when the entry starts a new calendar
     * day, an avatar chosen by sender, and a read mark sent to the data source.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatItemRenderer renderer = (ChatItemRenderer)getEntry(position);        
        renderer.setShowDate(isNewDay(position));
        ChatItem entry = renderer.message;        
        
        if (entry.isFlagged()) {//Display selfAvatar if entry is sent by me
            renderer.setBitmap(selfAvatar);
        } else {
            renderer.setBitmap(defaultAvatar);
        }
        // Runs on every bind, including rebinds while scrolling, so markRead can see the same
        // entry many times.
        dataSource.markRead(entry);
        // Image messages also ask the data source to refresh their picture each time they are
        // shown.
        if(entry instanceof ChatMessageModel2){
        	dataSource.refreshImage(entry);
        }
        
        return renderer.getView(convertView);
    }
     
    /**
     * Example: with 3 items and 2 pending, position 4 reads pendingItems index 1; a position at or
     * beyond getCount throws from ArrayList.get.
     */
    private ChatItemRenderer getEntry(int position){
        return (position < items.size()) ? (ChatItemRenderer) items.get(position) :
            (ChatItemRenderer) pendingItems.get(position - items.size());
    }
    /**
     * Compares the local calendar day, month and year of this entry with the previous one. At
     * position 0 the previous time is epoch 0, so the first row shows a date unless it falls on
     * that same local day. Example: entries at 23:59 and at 00:01 the next day differ in
     * DAY_OF_MONTH, so the second gets a header.
     */
    private boolean isNewDay(int position) {
        Calendar previous = Calendar.getInstance();
        previous.setTimeInMillis(position > 0 ? getEntry(position - 1).message.getTimestamp() : 0L);

        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(getEntry(position).message.getTimestamp());

        int prevDay = previous.get(Calendar.DAY_OF_MONTH);
        int prevMon = previous.get(Calendar.MONTH);
        int prevYear = previous.get(Calendar.YEAR);
        
        int day = current.get(Calendar.DAY_OF_MONTH);
        int mon = current.get(Calendar.MONTH);
        int year = current.get(Calendar.YEAR);

        return (prevDay != day || prevMon != mon || prevYear != year);
    }
    
    /**
     * New entries are queued as ACTION_ADD; calls after destroy are ignored.
     */
    @Override
    public void onEnter(ChatHistory history, ChatItem entry) {
        if (!destroyed){
            enqueueUpdate(ACTION_ADD, entry);
        }
    }

    /**
     * Changed entries are queued as ACTION_UPDATE; this callback leads to an update of the row,
     * not a removal.
     */
    @Override
    public void onExit(ChatHistory history, ChatItem entry) {
        if (!destroyed){
            enqueueUpdate(ACTION_UPDATE, entry);
        }
    }
        
    /**
     * Pairs of action and entry, guarded by their own monitor because enqueueUpdate and
     * processPendingUpdates both touch them.
     */
    protected final LinkedList pendingUpdates;    
    /**
     * Only the add that takes the queue from empty to one posts a drain to the UI thread. Entries
     * added before that drain finishes are handled by the same drain, which polls until the queue
     * is empty. Example: three quick onEnter calls post one runnable that handles all three.
     */
    private void enqueueUpdate(Integer action, final ChatItem entry) {
        synchronized(pendingUpdates) {
            pendingUpdates.add(new Pair(action, entry));
            if(pendingUpdates.size() == 1) {
                // Local copy, so the null check and the call use the same reference even if
                // destroy clears the field in between.
                Activity activity = this.activity;
                if(activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if(!destroyed) {
                                processPendingUpdates();
                            }
                        }
                    });
                }
            }
        }
    }
    
    /**
     * Takes one update at a time under the lock and handles it outside the lock, so new updates
     * can be queued meanwhile. The loop ends when the queue is empty or the adapter is destroyed.
     */
    protected void processPendingUpdates() {
        Pair pendingUpdate;
        // Set when any self-sent entry is added, so the list jumps to the bottom after the batch.
        boolean addedFlaggedMsg = false;
        
        do {
            synchronized (pendingUpdates) {
                pendingUpdate = (Pair)pendingUpdates.poll();
            }
            
            if(pendingUpdate != null && !destroyed) {
                if(((Integer)pendingUpdate.first).equals(ACTION_ADD)) {
                    // The confirmed renderer appended to items below takes the place of any
                    // matching preliminary row; only the first match is removed.
                    ChatItem entry = ((ChatItem)pendingUpdate.second);
                    Message message = ((ChatItem)pendingUpdate.second).getEntry();
                    
                    // Search for the preliminary ChatMessage and remove it
                    for(int i = 0; i < pendingItems.size(); i++) {
                        ChatItemRenderer chatRenderer = (ChatItemRenderer)pendingItems.get(i);
                        if(chatRenderer.getMessage().getEntry().getId().equals(message.getId())) {
                            pendingItems.remove(i);
                            break;
                        }
                    }
                      
                    ChatItemRenderer renderer;
                    // Expired messages get a status renderer instead of their normal one, except
                    // file transfers in state 6, which keep the normal one.
                    if (message.isExpired() && 
                            !((entry instanceof FileTransferModel) && ((FileTransferModel)entry).getState() == 6)) {
                        renderer = ChatItemRenderer.createStatusRenderer(
                                activity, entry, 
                                ((ChatItem)pendingUpdate.second).isFlagged() ? selfAvatar
                                        : defaultAvatar);
                    }
                    else {
                        renderer = ChatItemRenderer.createRenderer(
                                activity, entry, ((ChatItem)pendingUpdate.second).isFlagged() ? selfAvatar : defaultAvatar, dataSource, bitmapCache);
                    }
                    // A null renderer means the entry is not shown; it is neither added nor
                    // counted for scrolling.
                    if(renderer != null) {
                        items.add(renderer);
                        if (entry.isFlagged()) {//If this entry is sent by me
                            addedFlaggedMsg = true;
                        }
                        else {//If entry is received by me
                            // A received entry raises a notification only when the last row is off
                            // screen and the user has not scrolled to the end.
                            if (listView.getLastVisiblePosition() < (getCount() - 1) && !scrolledToEnd){
                                // When isEncrypted is true, the preview is a short hash of sender,
                                // recipient and timestamp. Otherwise it is a label for image or
                                // sticker entries, or else the sender.
                                String message1 = AndroidApplication.isEncrypted() ? HashUtils.deriveShortHash(
                                        ((ChatItem)pendingUpdate.second).getEntry().getFrom(),
                                        ((ChatItem)pendingUpdate.second).getEntry().getTo(),                                      
                                        String.valueOf(((ChatItem)pendingUpdate.second).getEntry().getTimestamp()))
                                    : entry instanceof ChatMessageModel2 ? activity.getString(AppResources.StringIds.image) : entry instanceof MessageItem ? activity.getString(AppResources.StringIds.sticker) : ((ChatItem)pendingUpdate.second).getEntry().getFrom();						

                                ((ChatViewActivity)activity).showNotification(
                                        AndroidApplication.isEncrypted() ? HashUtils.deriveShortHash(dataSource.getContactDisplayName(),
                                                null, dataSource.getAccount().getUsername() + dataSource.getContact().getJid().toString()) :
                                                dataSource.getContactDisplayName(), message1);
                            }
                        }
                        // File rows are tied to a live transfer; incoming transfers that are not
                        // complete first have their transfer request removed from the data source.
                        if (entry instanceof FileTransferModel && renderer instanceof FileTransferItemView) {
                            FileTransferModel transferEntry = (FileTransferModel)entry;
                            if(!transferEntry.isFlagged() && !transferEntry.isComplete()) {
                                dataSource.removeTransferRequest(transferEntry);
                            }
                            // The renderer receives the transfer even when createTransfer returns
                            // null; only a non-null transfer is observed.
                            FileTransfer transfer = dataSource.createTransfer(transferEntry, false);
                            if(transfer != null) {
                                transferObserver.attachTransfer(transfer);
                            }
                            ((FileTransferItemView)renderer).setTransfer(transfer);
                        }
                    }
                }
                else if(((Integer)pendingUpdate.first).equals(ACTION_UPDATE)) {
                    Log2.debug("FileTransfer", "Update");                    
                    ChatItem entry = ((ChatItem)pendingUpdate.second);
                    // Looks up the existing row in items only; updates for entries that are still
                    // preliminary or not found change nothing.
                    int position = findPosition(entry);
                    if(position > -1) {
                        ChatItemRenderer renderer = (ChatItemRenderer)items.get(position);
                        if(entry instanceof FileTransferModel && renderer.getMessage() instanceof FileTransferModel) {    
                            // A transfer that has just completed gets a newly created renderer in
                            // the same slot, replacing the one built while it was incomplete.
                            if(((FileTransferModel)entry).isComplete() && !((FileTransferModel)renderer.getMessage()).isComplete()) {
                                renderer = ChatItemRenderer.createRenderer(activity, entry, 
                                ((ChatItem)pendingUpdate.second).isFlagged() ? selfAvatar : defaultAvatar, dataSource, bitmapCache);                            
                                items.set(position, renderer);                                
                            }                            
                        }
                        
                        // The current renderer, replaced or not, then takes the updated entry.
                        renderer.setMessage(entry);   
                        if(entry instanceof FileTransferModel && renderer instanceof FileTransferItemView) {
                            FileTransferModel transferEntry = (FileTransferModel)entry;
                            if(transferEntry.isComplete()) {
                                
                            }
                            
                            // For file rows, each update creates the transfer again and attaches
                            // it, as on add.
                            FileTransfer transfer = dataSource.createTransfer(transferEntry, false);
                            if(transfer != null) {
                                transferObserver.attachTransfer(transfer);
                            }
                            ((FileTransferItemView)renderer).setTransfer(transfer);
                        }
                                               
                        // An entry that has expired since it was added is swapped for a status
                        // renderer, with the same state 6 exception as on add.
                        if(entry.getEntry().isExpired() && !((entry instanceof FileTransferModel) && ((FileTransferModel)entry).getState() == 6)) {
                            BurnableMessageView awaiting = ChatItemRenderer.createStatusRenderer(
                                    activity, entry, 
                                    ((ChatItem)pendingUpdate.second).isFlagged() ? selfAvatar
                                            : defaultAvatar);
                            items.set(position, awaiting);
                            
                        }
                        
                    } 
                }
            }
        } while(pendingUpdate != null && !destroyed);
        
        // A non-null update here means the loop stopped on destroyed, so the list is left
        // untouched.
        if(pendingUpdate != null) {
            // Stopped because the adapter was destroyed
            return;
        }
        // One refresh per batch, after all updates are applied.
        notifyDataSetChanged();
        if(addedFlaggedMsg) {
            // Jumps to the last row when this batch added a self-sent entry.
            listView.setSelection(getCount()-1);
        }
    }
    
    /**
     * Shows a message at once as a preliminary row and scrolls to the bottom. Messages with an
     * empty id are skipped, because the later ACTION_ADD match is made on that id.
     */
    public void appendMessage(ChatItem entry) {
        Message message = entry.getEntry();
        if(!StringUtils.isEmpty(message.getId())) {
            ChatItemRenderer renderer = ChatItemRenderer.createRenderer(
                    this.activity, entry, 
                    entry.isFlagged() ? selfAvatar : defaultAvatar, dataSource, bitmapCache);
            if(renderer != null) {
                pendingItems.add(renderer);
                notifyDataSetChanged();
                listView.setSelection(getCount()-1);
            }
        }   
    }
    
    /**
     * Binary search of items by message sequence that returns the index or -1; it is correct only
     * while items is sorted ascending by sequence, and Integer.MIN_VALUE counts as no sequence.
     * Example: sequences 3, 5, 9 and id 4: mid 1 holds 5 so high becomes 0, mid 0 holds 3 so low
     * becomes 1, low passes high and -1 is returned.
     */
    private int findPosition(ChatItem entry){
        int result = -1;
        if(items.size() == 0) {
            Log2.info(getClass().toString() + "- BSearch: Adapter Empty");
        }
        else {
            int id = entry.getEntry().getSequence();
            if(id == Integer.MIN_VALUE) {
                Log2.info(getClass().toString() + "- BSearch: Invalid Entry ID");
            }
            else {
                int low = 0, high = items.size() - 1;
                int midId;
                while(low <= high) {
                    result = low + ((high - low) / 2);
                    midId = ((ChatItemRenderer)items.get(result)).getMessage().getEntry().getSequence();
                    if (midId < id) {
                        low = result + 1;
                    }
                    else if (midId > id) {
                        high = result - 1;
                    }
                    else {
                        // On a match low stays at or below high, so the check below keeps result.
                        break;//Result found
                    }
                }
                if (low > high) {
                    result = -1;//Item not found
                    Log2.info(getClass().toString() + "- BSearch: Not Found");
                }
            }
        }       
  
        return result;
    }  
    
    /**
     * Keeps the transfers it observes so detachAll can detach them; the explicit lock makes adding
     * and attaching one step.
     */
    private class TransferObserver implements Observer {        
        private Vector transfers = new Vector();   
        
        public void attachTransfer(FileTransfer transfer) {            
            synchronized(transfers) {
                transfers.add(transfer);                
                transfer.attach(this);
            }
        }

        public void detachAll() {
            synchronized(transfers) {
                for(Enumeration e = this.transfers.elements(); e.hasMoreElements();) {
                    ((FileTransfer)e.nextElement()).detach(this);
                }
            }
        }
        
		@Override
		public void update() {
		}

        /**
         * A transfer in any state other than 1 or 2 is no longer observed. In every state, the
         * matching row is refreshed on the UI thread while the adapter is alive.
         */
        @Override
        public void onObservableChanged(final ControllerModel model) {
            final FileTransfer transfer = (FileTransfer)model;
            if(transfer.getState() != 1 && transfer.getState() != 2) {
                synchronized(transfers) {
                    transfers.remove(transfer);
                    transfer.detach(this);
                }
            }   
            
            if(activity != null && !destroyed) {
                activity.runOnUiThread(new Runnable() { 
                    public void run() {
                        if(!destroyed) {
                        	
                            try{
                                // Finds the row by the sequence of the transfer's model; rows that
                                // are not file transfer views are left alone.
                                int pos = findPosition(transfer.getModel());
                                if(pos >= 0) {
                                	
                                    if(getItem(pos) instanceof FileTransferItemView){
                                        FileTransferItemView view = ((FileTransferItemView)getItem(pos));
                                        view.setTransfer(transfer);
	                                    // A transfer in state 6 shows a toast chosen by the
	                                    // model's state: 0 to 4 the upload-failed text, 5 to 10
	                                    // the download-failed text, any other value none.
	                                    if(transfer.getState() == 6) {
	                                    	if(transfer.getModel().getState() >= 0 && 
	                                    		transfer.getModel().getState() <= 4) {
	                                    		((ChatViewActivity)activity).showToast(activity.getString(AppResources.StringIds.upload_failed));
	                                    	}
	                                	
	                                        else if(transfer.getModel().getState() >= 5 && 
	                                                transfer.getModel().getState() <= 10) {
	                                        	((ChatViewActivity)activity).showToast(activity.getString(AppResources.StringIds.download_failed));
	                                        }
	                                	}
	                                    notifyDataSetChanged();	
                                    }
                                }
                                else {
                                	// No row matched; the lookup runs again, and findPosition logs
                                	// on that path.
                                	findPosition(transfer.getModel());
                                }
                            }
                            catch(ClassCastException e){
                                // Repeats the lookup, which logs through findPosition where it
                                // fails, then rethrows the cast error.
                                findPosition(transfer.getModel());
                                throw e;
                            }                           
                        }
                    }
                });
            }
        }
    }

    /**
     * The list counts as at the end when nothing is visible, every row is visible, or the last
     * visible row is the last row. Example: 20 rows, first visible 15, 5 visible gives 20, so new
     * rows auto-scroll and the notification hides. Otherwise transcript mode is disabled so
     * arriving rows do not move the view.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
        int visibleItemCount, int totalItemCount) {        
        if (visibleItemCount == 0 || visibleItemCount == totalItemCount
                || (firstVisibleItem + visibleItemCount == totalItemCount)) {           
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            ((ChatViewActivity) activity).hideNotification();
            scrolledToEnd = true;
        } else {
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            scrolledToEnd = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

}
