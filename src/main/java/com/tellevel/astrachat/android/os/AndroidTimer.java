/*
 * Runs delayed and repeating Runnables through AlarmManager broadcasts timed on the
 * elapsedRealtime clock. All instances share one static queue sorted by due time, one armed alarm
 * and one worker thread. Each entry records the instance that scheduled it, so cancel touches only
 * that instance's tasks. Scheduling inserts into the queue, registers the receiver on first use,
 * and re-arms the alarm only for an earlier time. onReceive drains every due task onto the worker,
 * requeues repeating ones and arms the alarm for the new head.
 */
package com.tellevel.astrachat.android.os;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import unnamed.Scheduler;

public class AndroidTimer extends BroadcastReceiver implements Scheduler {
    private static Vector tasks = new Vector();
    /**
     * Long.MAX_VALUE means no alarm is armed, so the next scheduled task always arms one.
     */
    private static long nextAlarmTime = 9223372036854775807L;
    /**
     * A single thread at minimum priority runs tasks one at a time in submission order, off the
     * thread that delivers broadcasts.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable target) {
            Thread thread = new Thread(target, "android-timer");
            thread.setPriority(1);
            return thread;
        }
    });
    private static boolean registered = false;
    private final Context context;

    public static class AlarmTask {
        public final Scheduler owner;
        public final Runnable task;
        public final long executeTime;
        public final int interval;

        public AlarmTask(Scheduler owner, Runnable task, long executeTime, int interval) {
            this.owner = owner;
            this.task = task;
            this.executeTime = executeTime;
            this.interval = interval;
        }
    }

    public AndroidTimer(Context context) {
        this.context = context;
    }

    @Override
    public void setRepeating(Runnable task, int interval) {
        synchronized (tasks) {
            // The int delay is widened before the add. Times share the elapsedRealtime base that
            // onReceive compares against.
            long executeTime = SystemClock.elapsedRealtime() + ((long) interval);
            insertTask(new AlarmTask(this, task, executeTime, interval));
            if (!registered) {
                this.context.registerReceiver(this, new IntentFilter("com.melreno.astrachat.os.AndroidTimer"));
                registered = true;
            }
            // Re-arming only for an earlier time works because every alarm uses an equal
            // PendingIntent, which AlarmManager replaces rather than duplicates.
            if (executeTime < nextAlarmTime) {
                ((AlarmManager) this.context.getSystemService("alarm")).set(2, executeTime, PendingIntent.getBroadcast(this.context, 0, new Intent("com.melreno.astrachat.os.AndroidTimer"), 0));
                nextAlarmTime = executeTime;
            }
        }
    }

    @Override
    public void setOnce(Runnable task, int delay) {
        synchronized (tasks) {
            long executeTime = SystemClock.elapsedRealtime() + ((long) delay);
            insertTask(new AlarmTask(this, task, executeTime, 0));
            if (!registered) {
                this.context.registerReceiver(this, new IntentFilter("com.melreno.astrachat.os.AndroidTimer"));
                registered = true;
            }
            if (executeTime < nextAlarmTime) {
                ((AlarmManager) this.context.getSystemService("alarm")).set(2, executeTime, PendingIntent.getBroadcast(this.context, 0, new Intent("com.melreno.astrachat.os.AndroidTimer"), 0));
                nextAlarmTime = executeTime;
            }
        }
    }

    // Keeps the queue ordered by execution time.
    private void insertTask(AlarmTask alarm) {
        int i = 0;
        while (i < tasks.size()) {
            AlarmTask a = (AlarmTask) tasks.elementAt(i);
            // The strict comparison places a new task after any with the same time, so ties run in
            // insertion order. Inserting 200 into [100, 200, 300] lands at index 2.
            if (alarm.executeTime < a.executeTime) {
                break;
            }
            i++;
        }
        if (i < tasks.size()) {
            tasks.insertElementAt(alarm, i);
        } else {
            tasks.addElement(alarm);
        }
    }

    // Runs every due task, then arms the alarm for the next pending one.
    @Override
    public void onReceive(Context context, Intent intent) {
        while (true) {
            AlarmTask runnableAlarm = null;
            synchronized (tasks) {
                if (tasks.size() == 0) {
                    nextAlarmTime = 9223372036854775807L;
                    return;
                }
                AlarmTask nextAlarm = (AlarmTask) tasks.elementAt(0);
                // Only the head is checked because the queue is sorted. A head that is not yet due
                // becomes the next alarm and ends the pass.
                if (SystemClock.elapsedRealtime() >= nextAlarm.executeTime) {
                    tasks.removeElementAt(0);
                    runnableAlarm = nextAlarm;
                } else {
                    ((AlarmManager) this.context.getSystemService("alarm")).set(2, nextAlarm.executeTime, PendingIntent.getBroadcast(this.context, 0, new Intent("com.melreno.astrachat.os.AndroidTimer"), 0));
                    nextAlarmTime = nextAlarm.executeTime;
                    return;
                }
            }
            if (runnableAlarm != null) {
                executor.execute(runnableAlarm.task);
                if (runnableAlarm.interval > 0) {
                    synchronized (tasks) {
                        // The next run is measured from when the task was dequeued, not from its
                        // previous due time. A 1000 ms task due at 5000 but handled at 5030 next
                        // comes due at 6030.
                        insertTask(new AlarmTask(runnableAlarm.owner, runnableAlarm.task, SystemClock.elapsedRealtime() + ((long) runnableAlarm.interval), runnableAlarm.interval));
                    }
                }
            }
        }
    }

    @Override
    public void cancel() {
        cancel(this.context);
    }

    private void cancel(Context context) {
        // Removes only entries owned by this instance. The index is not advanced after a removal
        // because the following entry shifts into slot i. The armed alarm stays set, and onReceive
        // handles whatever is due when it fires.
        synchronized (tasks) {
            int i = 0;
            while (i < tasks.size()) {
                if (((AlarmTask) tasks.elementAt(i)).owner == this) {
                    tasks.removeElementAt(i);
                    continue;
                }
                i++;
            }
            if (i < tasks.size()) {
                tasks.removeElementAt(i);
            }
        }
    }
}
