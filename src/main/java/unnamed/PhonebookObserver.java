package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.ContactsContract;

import clock.SystemClock;
import clock.TimeSource;
import net.jalvovia.ConnectionParams;

/**
 * Listens for phonebook changes and refreshes the phonebook, limiting how often refreshes happen.
 * <p>
 * The rules are:<br>
 * a) If the time since the last refresh reaches maxRefreshInterval then refresh,<br>
 * b) If the time since the last refresh is less than minRefreshInterval then wait,<br>
 * c) If the time since receiving the first pending request reaches requestSettleDelay then refresh,<br>
 * d) If requestDelay has passed since the last pending request then refresh, otherwise wait.<br>
 * <p>
 * These rules limit how many times in quick succession the phonebook will be refreshed when
 * there are multiple change notifications.
 */
public class PhonebookObserver
extends ContentObserver
implements PhonebookWatcher
{
	private final Context context;
	private Scheduler scheduler;
	private int requestDelay;
	private int requestSettleDelay;
	private int minRefreshInterval;
	private int maxRefreshInterval;
	
	// Lock used to ensure thread safety of private variables
	private Object lock = new Object();
	
	// Source of the current time
	private TimeSource clock = new SystemClock(); 
	
	// These are the parameters that are passed back to the repository configuration
	private ConnectionParams callback;
	
	// The time of the first request for refresh
	private long firstRequestTime;

	// The earliest time at which a refresh may follow the last received request
	private long lastRequestTime;
	
	// The time of the last actual refresh
	private long lastRefreshTime;
	
	// The current repository
	private DataStore activeRepository;
	
	/**
	 * Creates the phonebook observer.
	 * 
	 * @param context A handle to the application's context, must not be <code>null</code>.
	 * @param scheduler A handle to the application's scheduler, must not be <code>null</code>.
	 * @param requestDelay The delay to be observed between the received time of the last request for refresh
	 * and the actual refresh time.
	 * @param requestSettleDelayMillis The delay after the first request for refresh after which the refresh
	 * is no longer put off by further requests.
	 * @param minRefreshInterval The minimum interval between successive refreshes regardless of the requests made.
	 * @param maxRefreshInterval The interval after which a refresh is done regardless of the requests made.
	 */
	public PhonebookObserver(Context context, Scheduler scheduler, int requestDelay, int requestSettleDelayMillis,
		int minRefreshInterval, int maxRefreshInterval)
	{
		// A Handler made with no arguments binds to the constructing thread's Looper. That thread
		// must have one, and onChange is delivered there.
		super(new Handler());
		
		this.context = context;
		this.scheduler = scheduler;
		this.requestDelay = requestDelay;
		this.requestSettleDelay = requestSettleDelayMillis;
		this.minRefreshInterval = minRefreshInterval;
		this.maxRefreshInterval = maxRefreshInterval;
	}
	
	/**
	 * Determines whether a refresh of the contacts list should happen at the given time.
	 * @param nowTime The current time.
	 * @return <code>true</code> if the list should be refreshed.
	 */
	private boolean shouldRefresh(long nowTime)
	{
		synchronized (lock)
		{
			// Should we force a refresh?
			if ((nowTime - lastRefreshTime) >= maxRefreshInterval)
			{
				Log2.debug("Phonebook Refresh", "Time since last refresh exceeds maximum");
				
				return true;
			}
			
			// Not allowed to refresh now
			if ((nowTime - lastRefreshTime) < minRefreshInterval)
			{
				return false;
			}
			
			// Is it time to refresh?
			if (firstRequestTime == 0 || (nowTime - firstRequestTime) < requestSettleDelay)
			{
				// lastRequestTime already includes requestDelay, so a negative difference means
				// the delay has not passed. A request at 1000 with delay 500 allows a refresh from
				// 1500.
				if (lastRequestTime == 0 || (nowTime - lastRequestTime) < 0)
				{
					return false;
				}
				else
				{
					Log2.debug("Phonebook Refresh", "Minimum delay since last request has elapsed");
	
					return true;
				}
			}
			else
			{
				Log2.debug("Phonebook Refresh", "Enough time has elapsed since request to not delay any further");
				
				return true;
			}
		}
	}
	
	/**
	 * Starts observing the phonebook.
	 * @param dc A handle to the repository configuration that should be called to refresh the contact list.
	 */
	@Override
	public void start(final DataStore dc, ConnectionParams callback)
	{
		// The rules are re-evaluated once a minute, so a deferred refresh fires even if no further
		// change notification arrives.
		final int sixtySeconds = 60 * 1000;

		synchronized (lock)
		{
			// Stopping the previous repository first leaves at most one observer registration and
			// one repeating task.
			if (activeRepository != null)
			{
				stopObserving(activeRepository);
			}
			
			// Register the content observer
			context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, this);

			this.callback = callback;
			this.activeRepository = dc;
			
			// Start the periodic refresh task!
			final DataStore current = activeRepository;
			
			scheduler.setRepeating(new Runnable()
			{
				@Override
				public void run()
				{
					// This is to make sure that we ignore this timer if we already stopped observing
					// for the supplied repository configuration
					synchronized (lock)
					{
						if (current == activeRepository)
						{
							final long nowTime = clock.currentTimeMillis();
							
							if (shouldRefresh(nowTime))
							{
								refreshNow(nowTime);
							}
						}
					}
				}
			}, sixtySeconds);
		}
	}
	
	/**
	 * Tells the observer to stop refreshing for the given repository configuration
	 */
	public void stopObserving(DataStore dc)
	{
		synchronized (lock)
		{
			if (dc != null && dc == activeRepository)
			{
				context.getContentResolver().unregisterContentObserver(this);
				scheduler.cancel();
				
				activeRepository = null;
				// Pending request times are cleared so a later start does not inherit them.
				// lastRefreshTime is kept, so the minimum interval still applies after a restart.
				firstRequestTime = 0;
				lastRequestTime = 0;
			}
		}
	}
	
	@Override
	public void onChange(boolean selfChange)
	{
		refresh();
	}
	
	@Override
	public void refresh()
	{
		synchronized (lock)
		{
			// Change notifications that arrive after stopObserving are ignored.
			if (activeRepository != null)
			{
				final long nowTime = clock.currentTimeMillis();
				
				if (!shouldRefresh(nowTime))
				{
					// Only the first deferred request starts the settle window; later ones leave
					// it in place.
					if (firstRequestTime == 0)
					{
						firstRequestTime = nowTime;
					}
					
					// Each request pushes back the earliest refresh, e.g. requests at 1000 and
					// 1400 with delay 500 defer it to 1900.
					lastRequestTime = nowTime + requestDelay;
				}
				else
				{
					refreshNow(nowTime);
					
					Log2.debug("Phonebook", "Contact Changes Detected - Refresh Phonebook");
				}
			}
		}
	}
	
	/**
	 * Refreshes the phonebook immediately, and resets all internal timers and delays.
	 * 
	 * @param nowTime The time at which the refresh was done.
	 */
	private void refreshNow(long nowTime)
	{
		// Both callers hold lock. Clearing the pending state means the next change starts a new
		// settle window.
		lastRefreshTime = nowTime;
		firstRequestTime = 0;
		lastRequestTime = 0;

		activeRepository.setEnabled(callback, true);
	}
}
