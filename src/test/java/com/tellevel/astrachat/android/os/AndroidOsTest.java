package com.tellevel.astrachat.android.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AndroidOsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void theSixthFailedPictureAttemptLocksForAMinuteAndLaterOnesForFive() {
		PictureLockStore store = new PictureLockStore(context);
		store.setType(5);
		assertEquals(0, store.getOffset());

		long before = System.currentTimeMillis();
		store.setType(store.getRetries());
		assertTrue(store.getOffset() >= before + 60000 && store.getOffset() <= System.currentTimeMillis() + 60000);
		store.setType(7);
		assertTrue(store.getOffset() >= before + 300000);
		assertEquals(7, new PictureLockStore(context).getType());

		store.setType(0);
		assertEquals(0, store.getOffset());
	}

	@Test
	public void dueTasksRunInTimeOrderAndRepeatingOnesComeBack() throws Exception {
		final BlockingQueue<String> ran = new LinkedBlockingQueue<String>();
		AndroidTimer timer = new AndroidTimer(context);
		AndroidTimer other = new AndroidTimer(context);
		timer.setOnce(task(ran, "once"), 2000);
		timer.setRepeating(task(ran, "repeat"), 1000);
		other.setOnce(task(ran, "cancelled"), 500);
		other.cancel();

		ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
		timer.onReceive(context, new Intent());
		assertEquals("repeat", ran.poll(5, TimeUnit.SECONDS));
		assertEquals("once", ran.poll(5, TimeUnit.SECONDS));

		ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
		timer.onReceive(context, new Intent());
		assertEquals("repeat", ran.poll(5, TimeUnit.SECONDS));
		assertNull(ran.poll(100, TimeUnit.MILLISECONDS));
		timer.cancel();
	}

	@Test
	public void aSecondTimersRepeatingTaskStopsOnceThatTimerCancels() throws Exception {
		final BlockingQueue<String> ran = new LinkedBlockingQueue<String>();
		AndroidTimer timer = new AndroidTimer(context);
		AndroidTimer other = new AndroidTimer(context);
		other.setRepeating(task(ran, "other"), 1000);

		ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
		timer.onReceive(context, new Intent());
		assertEquals("other", ran.poll(5, TimeUnit.SECONDS));
		other.cancel();

		ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
		timer.onReceive(context, new Intent());
		assertNull(ran.poll(100, TimeUnit.MILLISECONDS));
		timer.cancel();
	}

	private static Runnable task(final BlockingQueue<String> ran, final String name) {
		return new Runnable() {
			public void run() {
				ran.add(name);
			}
		};
	}
}
