/*
 * Turns diagnostic logging on or off to follow the notifications setting in AppConfig, each time
 * onComplete is called. When it is turned on with a blank signature, it attaches a network trace
 * appender and starts a timer that turns the setting off after an hour. With a non-blank
 * signature, it attaches a size-limited file appender under that path instead. Turning it off
 * removes the appenders, cancels the timer and resets the start time, so a later enable starts
 * fresh.
 */
package unnamed;

import app.logging.FileLogger;
import app.logging.NetworkTraceLogger;
import app.services.DeviceInfoLocator;
import app.services.FileCacheLocator;
import app.services.FileServiceLocator;
import io.StorageLocator;
import net.jalvovia.FileUtil;
import net.lorralin.ConnectionFactory;
import util.StringUtils;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DiagnosticsLogger implements ResultCallback {
	private final ConnectionFactory account;

	/**
	 * Start of the current auto-disable window in epoch milliseconds; -1 means no timer is
	 * scheduled, which lets onComplete schedule at most one per enable.
	 */
	private long startTime = -1L;
	private boolean enabled;
	private Timer autoDisableTimer;

	/**
	 * Static, so every instance shares the network appender and onComplete on any instance can
	 * remove it.
	 */
	private static LogAppender activeSink;
	private LogAppender fileSink;

	public DiagnosticsLogger(ConnectionFactory account)
	{
		this.account = account;
	}

	private String buildUsername(AppConfig config)
	{
		StringBuilder username = new StringBuilder();
		// Only the first XMPP account is used; with none the result is an empty string.
		List accounts = config.getRoster().getAccountsByType(AccountTypes.XMPP);
		if (accounts.size() > 0)
		{
			Account first = (Account)accounts.get(0);
			username.append(first.getUsername());
			username.append("AT");
			username.append(first.getServer());
		}
		return username.toString();
	}

	public void onComplete()
	{
		AppConfig config = AppConfig.getInstance();
		String deliveryMethod = config.getSignature();
		// The enabled flag stops repeated calls made while logging is already on from attaching a
		// second appender.
		if (config.isNotificationsEnabled() && !this.enabled)
		{
			if (StringUtils.isBlank(deliveryMethod))
			{
				String username = buildUsername(config);

				activeSink = new NetworkTraceLogger(this.account,
						config.getDeviceId(), config.getOwnerName(),
						config.getLastPresenceText(), username, false);
				Log2.addAppender(activeSink, 1);
			}
			else
			{
				onFailure(deliveryMethod);
			}

			Log2.trace("Version: " + BuildInfo.VERSION);
			Log2.trace(DeviceInfoLocator.getDeviceInfo().describe());
			Log2.trace(AppConfig.statusText + " variant");
			Log2.info(Messages.getString("log.info.diagnosticsStarted"));
			this.enabled = true;
		}
		else if (!config.isNotificationsEnabled())
		{
			Log2.info(Messages.getString("log.info.diagnosticsStopped"));
			if (activeSink != null)
			{
				Log2.removeAppender(activeSink);
				activeSink = null;
			}
			onCancel();
			if (this.autoDisableTimer != null)
			{
				this.autoDisableTimer.cancel();
				this.autoDisableTimer = null;
			}
			this.enabled = false;
			this.startTime = -1L;
		}

		// Auto-disable applies only to network tracing, and the startTime check prevents a second
		// timer when onComplete runs again while enabled.
		if ((config.isNotificationsEnabled())
				&& (StringUtils.isBlank(deliveryMethod))
				&& (this.startTime == -1L))
		{
			scheduleAutoDisable(config);
		}
	}

	public void onCancel()
	{
		Log2.removeAppender(this.fileSink);
		this.fileSink = null;
	}

	public void onFailure(String path)
	{
		if (AppConfig.getInstance().isNotifyOnMessage())
		{
			try
			{
				// The log root is the given path, then a Logs folder, then statusText followed by
				// Trace; any failure here or while creating the appender is caught and only
				// printed.
				path = FileCacheLocator.getFileCache()
						.combinePath(path, "/Logs/");
				path = FileCacheLocator.getFileCache().combinePath(
						path, AppConfig.statusText + "Trace");

				this.fileSink = createFileSink(FileServiceLocator
						.getFileService(), FileCacheLocator.getFileCache(),
						path, 512000);
				Log2.addAppender(this.fileSink, 1);
			}
			catch (Throwable ex)
			{
				System.out
						.println("failed to configure memory card logging.  Failed to create root directory: "
								+ path);
			}
		}
	}

	protected FileLogger createFileSink(FileUtil fileUtil,
			StorageLocator fileCache, String rootDirectory, int limit)
	{
		return new FileLogger(fileUtil, fileCache, rootDirectory, limit);
	}

	private void scheduleAutoDisable(final AppConfig config)
	{
		final Timer checkTimer = new Timer();
		this.autoDisableTimer = checkTimer;

		final TimerTask timerTask = new TimerTask()
		{
			public void run()
			{
				// Checks run every 300000 ms (five minutes) from scheduling, so with the 3600000
				// ms (one hour) limit the run near minute sixty is the first to disable;
				// onComplete then takes its off branch and removes the appender.
				if (DiagnosticsLogger.this.startTime > -1L)
				{
					long timestamp = new Date().getTime();
					long duration = timestamp
							- DiagnosticsLogger.this.startTime;
					if (duration >= 3600000L)
					{
						Log2.trace("Diagnostics automatically disabled at: "
								+ timestamp);
						config.setNotificationsEnabled(false);
						config.save();
						DiagnosticsLogger.this.onComplete();
						checkTimer.cancel();
					}
				}
			}
		};
		this.startTime = new Date().getTime();
		checkTimer.schedule(timerTask, new Date(),
				300000L);
	}
}
