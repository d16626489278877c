/*
 * Loads time-range items per date on a background HandlerThread and hands them to a
 * TimeRulerProvider. requestDate queues a date as a message, and ItemHandler then runs loadItems
 * on the worker thread. loadItems either passes the date to the provider's request helper or posts
 * already cached items to the main thread, where they go to cacheItems. loadedDates records dates
 * already dealt with so that repeats are skipped, and the request listener removes a date again on
 * error so it can be retried. start must run before requestDate or stop, since they use the
 * handler and looper it creates.
 */
package com.zennetra.picamera.pvr;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pools;

import com.zennetra.picamera.pvr.view.PVRTimeRulerView;
import com.zennetra.picamera.utils.DateUtils2;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class PvrTimeRulerTask {
	private static final String TAG = "TimeRulerUpdateTask";

	/**
	 * Host side of the task: it reports whether the task should still act, owns the per-date item
	 * cache, and supplies the request helper and video type used for fetching.
	 */
	public interface TimeRulerProvider<T extends TimeRange> {
		boolean isActive();

		List<T> getCachedItems(String dateText);
		
		void cacheItems(String dateText, List<T> list);

		boolean isCached(String dateText);

		boolean isAvailable(String dateText);

		boolean isRequesting(String dateText);

		VideoTimeItemRequestHelper<T> getRequestHelper();
		
		PVRTimeRulerView getRulerView();
		int getVideoType();
	}

	private final Object lock = new Object();	
	/**
	 * Raw provider type, which is why several methods suppress unchecked warnings.
	 */
	private TimeRulerProvider callback = null;
	private Looper looper = null;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	private ItemHandler workerHandler = null;
	/**
	 * Dates that are loaded, being loaded or judged not to need loading. Both requestDate and
	 * loadItems skip any date found here.
	 */
	private Set<String> loadedDates = Collections.synchronizedSet(new TreeSet<String>());

	public PvrTimeRulerTask(TimeRulerProvider listener) {
		callback = listener;
	}

	@SuppressWarnings("unchecked")
	private void loadItems(String date) {
		if (!callback.isActive()) return;

		synchronized (lock) {
			// Checked again on the worker thread because several messages for one date can be
			// queued before the first is handled.
			if (loadedDates.contains(date)) return;
		}

		// Availability is asked about the day-start form of the date, while the other provider
		// calls use the date as given.
		String dayStart = DateUtils2.toDayStart(date);
		// An available date with no request in flight is only marked as handled. If a request is
		// still in flight, it falls through and is marked and loaded like any other.
		if (callback.isAvailable(dayStart)) {
			if (!callback.isRequesting(date)) {
				synchronized (lock) {
					loadedDates.add(date);
				}

				return;
			}
		}

		synchronized (lock) {
			loadedDates.add(date);
		}

		// Uncached dates go to the request helper. requestListener then caches the result, or on
		// error removes the mark.
		if (!callback.isCached(date)) {
			Log.i(TAG, "requestPVRTimeItem get item list from memory cache failed. dateText: " + date);
			callback.getRequestHelper().requestTimeItems(date, callback.getVideoType(), requestListener);
		} else {
			List<TimeRange> items = callback.getCachedItems(date);
			// The pool keeps up to three idle runnables; a new one is made when the pool is empty.
			RulerUpdateRunnable runnable = taskPool.acquire();
			if (null == runnable) {
				runnable = new RulerUpdateRunnable();
			}
			runnable.prepare(callback, date, items);
			mainHandler.post(runnable);
		}
	}

	private VideoTimeItemRequestHelper.TimeItemListener<TimeRange> requestListener = new VideoTimeItemRequestHelper.TimeItemListener<TimeRange>() {
		@Override
		public void onError(String dateText, int type, int code, String message) {
			if (!PvrTimeRulerTask.this.callback.isActive()) return;

			synchronized (PvrTimeRulerTask.this.lock) {
				// Removing the mark lets a later requestDate for the same date try again.
				PvrTimeRulerTask.this.loadedDates.remove(dateText);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String dateText, int type, List<TimeRange> data) {
			if (!PvrTimeRulerTask.this.callback.isActive()) return;

			PvrTimeRulerTask.this.callback.cacheItems(dateText, data);

			synchronized (PvrTimeRulerTask.this.lock) {
				PvrTimeRulerTask.this.loadedDates.add(dateText);
			}
		}

		@Override
		public boolean isPostToMain() {
			return true;
		}
	};

	private Pools.SynchronizedPool<PvrTimeRulerTask.RulerUpdateRunnable> taskPool = new Pools.SynchronizedPool<PvrTimeRulerTask.RulerUpdateRunnable>(3);
	private class RulerUpdateRunnable implements Runnable {
		private TimeRulerProvider host;
		private String date;
		private List<TimeRange> items;


		public void prepare(TimeRulerProvider host, String date, List<TimeRange> items) {
			this.host = host;
			this.date = date;
			this.items = items;
		}

		public void recycle() {
			this.host = null;
			this.date = null;
			this.items = null;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			if (!host.isActive()) return;

			host.cacheItems(this.date, this.items);

			// Fields are cleared before the runnable goes back to the pool, so it holds no
			// references while idle.
			recycle();
			PvrTimeRulerTask.this.taskPool.release(this); 
		}
	}

	public void start(String iotId) {
		// Each start creates and starts a new thread whose name carries the given id; stop quits
		// its looper.
		HandlerThread thread = new HandlerThread("TimeRulerUpdateTask(iotId[" + iotId + "])");
		thread.start();

		looper = thread.getLooper();

		workerHandler = new ItemHandler(looper);
	}

	public void stop() {
		looper.quit();

		synchronized (lock) {
			loadedDates.clear();
		}
	}
	
	public void requestDate(String date) {
        // A date text of 19700101 is never queued.
        if (TextUtils.equals("19700101", date)) {
            return;
        }

        synchronized (lock) {
			if (loadedDates.contains(date)) return;
		}
        Message message = workerHandler.obtainMessage();
        message.obj = date;
        workerHandler.sendMessage(message);
	}

	private class ItemHandler extends Handler {
		public ItemHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message message) {
			String date = (String)message.obj;
			PvrTimeRulerTask.this.loadItems(date);
		}
	}
}
