/*
 * Fetches time-range lists keyed by date text and video type from a TimeItemDataSource, either
 * asynchronously on the source's executor or synchronously on the caller's thread.
 * requestTimeItems lets callers asking for the same key share one unfinished RequestTask by
 * attaching their listeners to it. The task queries, then sorts and saves a successful result, and
 * delivers it to each listener through a pooled CallbackRunnable, on the main thread or inline as
 * the listener chooses. queryTimeItemListSync lists its key in pendingRequests while it runs, and
 * isRequesting checks both that list and the unfinished tasks. Code 200 means success; any other
 * code is an error.
 */
package com.zennetra.picamera.pvr;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.DebugUtils;
import com.zennetra.picamera.App;
import com.zennetra.picamera.analytics.EventReporter;
import com.zennetra.picamera.query.BaseResponse;
import com.zennetra.picamera.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class VideoTimeItemRequestHelper<T extends TimeRange> {
	private static final String TAG = "VideoTimeItemRequestHelper";

	/**
	 * Backend for the helper: it runs the query, stores a successful sorted list, and provides the
	 * executor for async tasks.
	 */
	public interface TimeItemDataSource<T extends TimeRange> {
		BaseResponse<List<T>> queryTimeItems(String dateText, int videoType);

		void saveTimeItems(String dateText, List<T> data);
		
		ExecutorService getExecutor();
	}

	/**
	 * isPostToMain decides whether results arrive on the main thread or on the thread that
	 * finished the query.
	 */
	public interface TimeItemListener<T extends TimeRange> {
		void onError(String dateText, int type, int code, String message);

		void onSuccess(String dateText, int type, List<T> data);
		
		boolean isPostToMain();
	}
	
	/**
	 * Has no equals or hashCode, so every lookup compares dateText with TextUtils.equals and type
	 * by value.
	 */
	private static class RequestKey {
		private String dateText;
		private int type;

		public RequestKey(String dateText, int type) {
			this.dateText = dateText;
			this.type = type;
		}
		
		public String getDateText() {
			return dateText;
		}
		
		public int getType() {
			return type;
		}
		
		public void setDateText(String dateText) {
			this.dateText = dateText;
		}

		public void setType(int type) {
			this.type = type;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			return builder.append("dateText: ").append(dateText)
					.append(", type: ").append(type)
					.toString();
		}
	}


	private TimeItemDataSource<T> dataSource = null;

	/**
	 * Keys of synchronous queries in progress, one entry per concurrent call.
	 */
	private List<RequestKey> pendingRequests = new ArrayList<RequestKey>();

	/**
	 * Async tasks, including finished ones until their run method removes them, which is why
	 * lookups check isDone.
	 */
	private List<RequestTask> runningTasks = new ArrayList<RequestTask>();

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Keeps up to ten idle callback runnables for reuse.
	 */
	private Pools.SynchronizedPool<VideoTimeItemRequestHelper.CallbackRunnable> taskPool = new Pools.SynchronizedPool<VideoTimeItemRequestHelper.CallbackRunnable>(10);


	private class CallbackRunnable implements Runnable {
		private TimeItemListener<T> callback;
		private RequestKey key;
		private BaseResponse<List<T>> response;

		public void prepare(TimeItemListener<T> callback, RequestKey key, BaseResponse<List<T>> response) {
			this.callback = callback;
			this.key = key;
			this.response = response;
		}

		public void recycle() {
			this.callback = null;
			this.key = null;
			this.response = null;
		}

		@Override
		public void run() {
			// Any code other than 200 goes to onError with the response's own code and message.
			if (200 == this.response.getCode()) {
				this.callback.onSuccess(key.getDateText(), key.getType(), this.response.getData());
			} else {
				this.callback.onError(key.getDateText(), key.getType(), this.response.getCode(), this.response.getMessage());
			}

			// Returned to the pool only after the listener returns, so a later delivery may reuse
			// it.
			recycle();
			VideoTimeItemRequestHelper.this.taskPool.release(this); 
		}
	}

	private class RequestTask implements Runnable {
		private RequestKey key = null;
		private List<TimeItemListener<? extends TimeRange>> listeners = new ArrayList<TimeItemListener<? extends TimeRange>>();
		/**
		 * Set under the task's monitor, the same lock requestTimeItems holds while it checks
		 * isDone and attaches a listener. A listener therefore either joins before done is set and
		 * is notified, or sees done and gets a new task.
		 */
		private volatile boolean done = false;

		public RequestTask(String dateText, int type) {
			this.key = new RequestKey(dateText, type);
		}

		public void addListener(@NonNull TimeItemListener<? extends TimeRange> listener) {
			synchronized (listeners) {
				if (!listeners.contains(listener)) {
					listeners.add(listener);
				}
			}
		}

		public RequestKey getKey() {
			return this.key;
		}

		public synchronized boolean isDone() {
			return done;
		}

		public void removeListener(@NonNull TimeItemListener<? extends TimeRange> listener) {
			synchronized (listeners) {
				listeners.remove(listener);
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			BaseResponse<List<T>> respData = dataSource.queryTimeItems(key.getDateText(), key.getType());
			AppLog.debug(TAG, "requestInfo: {" + this.key + "}, respData: " + respData);

			if (200 == respData.getCode()) {
				// Sorted in place before saving, so both the saved list and the data passed to
				// listeners are ordered by start time.
				Collections.sort(respData.getData(), TimeRange.BY_START_TIME);

				VideoTimeItemRequestHelper.this.dataSource.saveTimeItems(this.key.getDateText(), respData.getData());
			}

			synchronized (this) {
				done = true;
			}

			synchronized (listeners) {
				// Every listener receives the same response object. For each one, the callback
				// runs on the main thread or right here on the executor thread.
				for (TimeItemListener<T> listener : (List<TimeItemListener<T>>)((List<?>)listeners)) {
					
					CallbackRunnable callback = taskPool.acquire();
					if (null == callback) {
						callback = new CallbackRunnable();
					}
					
					callback.prepare(listener, key, respData);
					
					if (listener.isPostToMain()) {
						mainHandler.post(callback);
					} else {
						callback.run();
					}
				}
				listeners.clear();
			}

			synchronized (runningTasks) {
				// Removed last, so between done and here the task is still listed but ignored by
				// isRequesting and replaced by requestTimeItems.
				runningTasks.remove(this);
			}
		}
	}
	

	public VideoTimeItemRequestHelper(TimeItemDataSource<T> ds) {
		dataSource = ds;
	}
	
	/**
	 * Delivers code -1 through the onError path. The error is reported only when
	 * CommonUtils.isEnabled() is false.
	 */
	private void processInvalidArgument(String dateText, int type, TimeItemListener<T> listener) {
		BaseResponse<List<T>> respData = new BaseResponse<List<T>>();
		respData.setSuccess(false);
		respData.setCode(-1);
		respData.setMessage("invalid Argument, dateText: null");
		if (!CommonUtils.isEnabled()) {
			EventReporter.reportError(App.getInstance(), new IllegalArgumentException("processInvalidArgument, failed. invalid Argument, dateText: null"));
		}

		RequestKey key = new RequestKey(dateText, type);
		
		CallbackRunnable callback = this.taskPool.acquire();
		if (null == callback) {
			callback = new CallbackRunnable();
		}
			
		callback.prepare(listener, key, respData);
		// Delivered like a finished query, so the listener sees onError with code -1 and the
		// message set above.
		if (listener.isPostToMain()) {
			mainHandler.post(callback);
		} else {
			callback.run();
		}
	}

	public boolean isRequesting(String dateText, int type) {
		synchronized (pendingRequests) {
			for (RequestKey info : pendingRequests) {
				if (TextUtils.equals(info.getDateText(), dateText) && info.getType() == type) {
					return true;
				}
			}
		}

		synchronized (runningTasks) {
			for (RequestTask task : runningTasks) {
				if (task.isDone()) continue;

				RequestKey key = task.getKey();
				if (TextUtils.equals(key.getDateText(), dateText) && key.getType() == type) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Unlike isRequesting, ignores async tasks and reports only synchronous queries in progress.
	 */
	public boolean isPending(String dateText, int type) {
		synchronized (pendingRequests) {
			for (RequestKey info : pendingRequests) {
				if (TextUtils.equals(info.getDateText(), dateText) && info.getType() == type) {
					return true;
				}
			}
		}

		return false;
	}
	
	public void requestTimeItems(String dateText, int type, TimeItemListener<T> listener) {
		AppLog.debug(TAG, "dateText: " + dateText + ", type: " + type);
		// The date text 19700101 only triggers a stack dump; the request still goes ahead.
		if (TextUtils.equals("19700101", dateText)) {
			DebugUtils.dumpStackTrace(TAG, 7);
		}
		
		
		// A null or empty date never reaches the executor; the listener gets the error through
		// processInvalidArgument.
		if(TextUtils.isEmpty(dateText)) {
			processInvalidArgument(dateText, type, listener);
			return;
		}

		RequestTask task = null;
		boolean attached = false;
		synchronized (runningTasks) {
			// Takes the first listed task with a matching key, finished or not.
			for (RequestTask t : runningTasks) {
				RequestKey key = t.getKey();
				if (TextUtils.equals(key.getDateText(), dateText) && key.getType() == type) {
					task = t;
					break;
				}
			}

			// The new task gets the caller's listener and is listed while runningTasks is still
			// locked, so later callers for the same key find it and attach.
			if (null == task) {
				task = new RequestTask(dateText, type);
				task.addListener(listener);
				
				runningTasks.add(task);
			} else {
				// Checked under the task's lock, which pairs with the synchronized block in run,
				// so a finished task is replaced rather than joined.
				synchronized (task) {
					if (task.isDone()) {
						task = new RequestTask(dateText, type);
						task.addListener(listener);
						runningTasks.add(task);
					} else {
						task.addListener(listener);
						attached = true;
					}
				}
			}
		}
		
		AppLog.debug(TAG, "##dateText: " + dateText);
		// Only a newly created task is submitted; an attached listener waits for the task already
		// running.
		if (!attached) {
			dataSource.getExecutor().execute(task);
		}
	}

	public BaseResponse<List<T>> queryTimeItemListSync(@NonNull String dateText, int type) {
		AppLog.debug(TAG, "dateText: " + dateText + ", type: " + type);
		if (TextUtils.equals("19700101", dateText)) {
			DebugUtils.dumpStackTrace(TAG, 7);
		}
		// Returns the -1 error response directly instead of going through a listener.
		if (TextUtils.isEmpty(dateText)) {
			BaseResponse<List<T>> respData = new BaseResponse<List<T>>();
			respData.setSuccess(false);
			respData.setCode(-1);
			respData.setMessage("invalid Argument, dateText: null");
			if (!CommonUtils.isEnabled()) {
				EventReporter.reportError(App.getInstance(), new IllegalArgumentException("queryTimeItemListSync, failed. invalid Argument, dateText: null"));
			}
			return respData;
		}
		
		synchronized (pendingRequests) {
			// Listed for the length of the blocking query so that isRequesting and isPending
			// report it.
			pendingRequests.add(new RequestKey(dateText, type));
		}

		// Unlike the async path, the result is returned as is, without sorting or saving.
		BaseResponse<List<T>> respData = dataSource.queryTimeItems(dateText, type);

		synchronized (pendingRequests) {
			RequestKey removedInfo = null;
			// Removes one matching entry, not necessarily the one this call added, so two
			// concurrent calls for one key each remove one entry.
			for (RequestKey info : pendingRequests) {
				if (TextUtils.equals(info.getDateText(), dateText) && info.getType() == type) {
					removedInfo = info;
					break;
				}
			}

			if (null != removedInfo) {
				pendingRequests.remove(removedInfo);
			}
		}

		return respData;
	}
}
