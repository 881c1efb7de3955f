/*
 * Supplies wall-clock time as a stored offset plus elapsedRealtime, so readings advance steadily
 * even if the device clock is changed. The offset starts from the system clock and is replaced
 * once a background thread gets an NTP answer. Callers read it through an AtomicLong that the
 * thread writes.
 */
package com.tellevel.astrachat.android.os;

import android.os.SystemClock;
import android.util.Log;

import java.util.concurrent.atomic.AtomicLong;

public class NtpTimeSource implements clock.TimeSource {
    /**
     * For example, currentTimeMillis 1,000,000 with elapsed 400 gives offset 999,600, and a later
     * elapsed of 1,400 reads as 1,000,600.
     */
    private AtomicLong timeOffset = new AtomicLong(System.currentTimeMillis() - SystemClock.elapsedRealtime());

    private static class NtpSyncThread extends Thread {
        private final ResultListener callback;
        private final SntpClient client = new SntpClient();

        public interface ResultListener {
            void onFailure();

            void onSuccess(long ntpTime);
        }

        public NtpSyncThread(ResultListener callback) {
            this.callback = callback;
        }

        // Retries once a minute until the server answers or the thread is interrupted.
        @Override
        public void run() {
            boolean success = false;
            do {
                try {
                    // Each attempt waits at most 2000 ms for a reply. requestTime reports its own
                    // failures as false, so this catch only covers anything else.
                    success = this.client.requestTime("pool.ntp.org", 2000);
                } catch (Exception e) {
                }
                if (!success) {
                    try {
                        Thread.sleep(60000);
                    } catch (InterruptedException e2) {
                        break;
                    }
                }
            } while (!success);
            if (success) {
                this.callback.onSuccess(this.client.getNtpTime());
            } else {
                // Reached only when an interrupt ends the sleep between attempts.
                this.callback.onFailure();
            }
        }
    }

    public NtpTimeSource() {
        Log.d("AndroidTimeSource", "Base time from system clock: " + this.timeOffset.get());
        new NtpSyncThread(new NtpSyncThread.ResultListener() {
            @Override
            public void onSuccess(long ntpTime) {
                // Rebasing the offset shifts every later reading to NTP time. Readings already
                // returned are not adjusted.
                NtpTimeSource.this.timeOffset.set(ntpTime - SystemClock.elapsedRealtime());
                Log.d("AndroidTimeSource", "Retrieved NTP time: " + ntpTime + " delta: " + (ntpTime - System.currentTimeMillis()));
                Log.d("AndroidTimeSource", "Base time from ntp server: " + NtpTimeSource.this.timeOffset.get());
            }

            @Override
            public void onFailure() {
                Log.d("SntpClient", "Unable to retrieve network time");
            }
        }).start();
    }

    @Override
    public long currentTimeMillis() {
        return this.timeOffset.get() + SystemClock.elapsedRealtime();
    }
}
