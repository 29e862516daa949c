/*
 * Sends feedback reports one at a time through a FeedbackTask and keeps each in a FeedbackStore
 * until it is delivered. enqueue saves a report, then starts it at once or, while a task is
 * running, adds it to pending. Each finished task either triggers the next report or schedules a
 * retry through RetryTimer. A partial wake lock is held while a task runs and is released once
 * nothing remains.
 */
package com.ralrovex.common;

import android.content.Context;
import android.os.PowerManager;

import java.util.ArrayList;

public abstract class MmlFeedbackQueue {

	final private Context context;
	private PowerManager.WakeLock wakeLock;
	FeedbackStore store;
	ArrayList<GeoUtils.FeedbackReport> pending = new ArrayList<GeoUtils.FeedbackReport>();
	private final RetryTimer retryTimer;
	FeedbackTask task = null;

	public MmlFeedbackQueue(Context context) {
		this.context = context;
		this.retryTimer = new RetryTimer(context);
		store = new FeedbackStore(context);
		// Reports left in the store from an earlier run start out as pending.
		pending = store.loadReports();
	}

	private void startTask(GeoUtils.FeedbackReport report)
	{
		if (task == null) {
			task = new FeedbackTask(context) {

				@Override
				void onReportDone(GeoUtils.FeedbackReport markDone) {
					task = null;
					if (markDone != null) {
						// Only a delivered report is deleted from the store and followed at once by
						// the next one. Any other report goes back to pending, with a retry in 5
						// minutes (300000 ms).
						if (markDone.delivered) {
							store.deleteReport(markDone.storeId);
							processNext();
						} else  {
							pending.add(markDone);
							retryTimer.start(5 * 60 * 1000L);
						}
					}
					if (task == null && pending.isEmpty() && wakeLock != null) {
						wakeLock.release();
					}
				}
			};
			task.execute(report);
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Ralrovex MMLFeedback");
				// Not reference counted, so one release frees it however often acquire ran.
				wakeLock.setReferenceCounted(false);
			}
			wakeLock.acquire();
		} else {
			pending.add(report);
		}
	}

	public abstract void onQueueEmpty();

	public void releaseWakeLock()
	{
		if (wakeLock != null) wakeLock.release();
		retryTimer.cancelAlarm();
	}

	public void shutdown()
	{
		releaseWakeLock();
		retryTimer.unregister();
		store.close();
	}

	public void processNext()
	{
		if (task != null) return;
		if (!pending.isEmpty()) {
			// Takes the most recently added report first.
			startTask(pending.remove(pending.size()-1));
			return;
		}
		if (!pending.isEmpty())
			retryTimer.start(1000L * 60 * 5);
		else 
			onQueueEmpty();

		if (wakeLock != null) wakeLock.release();
	}

	public class RetryTimer extends ExactAlarmReceiver {

		public RetryTimer(Context context) {
			super(context, "mml_feedback_retry_timer_message");
		}

		@Override
		protected boolean onTick() {
			// Called from the alarm, so a report that failed is tried again.
			processNext();
			return false;
		}
	}

	public boolean hasPending()
	{
		return task != null || !pending.isEmpty();
	}

	public void enqueue(GeoUtils.FeedbackReport fr) {
		store.saveReport(fr);
		startTask(fr);
	}
}
