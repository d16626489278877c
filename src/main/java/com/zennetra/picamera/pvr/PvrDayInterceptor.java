/*
 * Keeps a set of days, each stored as a Calendar set to local midnight, and serves as a calendar
 * view intercept listener that judges each day against that set. The add and remove methods reduce
 * their input to midnight because Calendar.equals compares the exact instant and the calendar's
 * settings. That lets those entries match the midnight Calendar that onCalendarIntercept builds
 * for a clicked day.
 */
package com.zennetra.picamera.pvr;

import com.sky.clientcommon.AppLog;
import com.zennetra.calendarview.CalendarView;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.view.ToastHelper2;

import java.util.Calendar;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArraySet;

public class PvrDayInterceptor implements CalendarView.OnCalendarInterceptListener {
	private static final String TAG = "PvrDayInterceptor";
	
	/**
	 * Reused by onCalendarIntercept for every lookup. Each call overwrites its date and time
	 * fields before use.
	 */
	private Calendar calendar = null;
	/**
	 * Copy-on-write set, so the loop in removeDays iterates over a snapshot of the days present
	 * when it starts.
	 */
	private Set<Calendar> selectedDays = null;
	
	public PvrDayInterceptor() {
		calendar = Calendar.getInstance();
		selectedDays = new CopyOnWriteArraySet<Calendar>();
	}
	
	public void addDay(long timeMillis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeMillis);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		AppLog.debug(TAG, "addDay: " + c.getTime());
		selectedDays.add(c);
		AppLog.debug(TAG, "addDay: " + selectedDays.size());
	}
	
	public void addDays(long startMillis, long endMillis) {
		Calendar startC = Calendar.getInstance();
		startC.setTimeInMillis(startMillis);
		startC.set(Calendar.HOUR_OF_DAY, 0);
		startC.set(Calendar.MINUTE, 0);
		startC.set(Calendar.SECOND, 0);
		startC.set(Calendar.MILLISECOND, 0);
		
		Calendar endC = Calendar.getInstance();
		endC.setTimeInMillis(endMillis);
		endC.set(Calendar.HOUR_OF_DAY, 23);
		endC.set(Calendar.MINUTE, 59);
		endC.set(Calendar.SECOND, 59);
		endC.set(Calendar.MILLISECOND, 999);
		
		// Steps day by day from the start's midnight while still before the end's 23:59:59.999, so
		// both boundary days are included. A start on the 3rd at 10:00 and an end on the 5th at
		// 08:00 add the 3rd, 4th and 5th. An end on an earlier day than the start adds nothing.
		Calendar c = (Calendar)startC.clone();
		while (c.before(endC)) {
			selectedDays.add(c);
			// Cloning before advancing keeps the instance just stored in the set from moving to
			// the next day.
			c = (Calendar)c.clone();
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
	}
	
	public void clear() {
		selectedDays.clear();
	}
	
	public void removeDay(long timeMillis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeMillis);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		// Only a stored Calendar equal to this one is removed, which is why every time field is
		// zeroed first.
		selectedDays.remove(c);
	}
	
	// Removes every day that lies outside the given range.
	public void removeDays(long startMillis, long endMillis) {
		Calendar startC = Calendar.getInstance();
		startC.setTimeInMillis(startMillis);
		startC.set(Calendar.HOUR_OF_DAY, 0);
		startC.set(Calendar.MINUTE, 0);
		startC.set(Calendar.SECOND, 0);
		startC.set(Calendar.MILLISECOND, 0);
		
		Calendar endC = Calendar.getInstance();
		endC.setTimeInMillis(endMillis);
		endC.set(Calendar.HOUR_OF_DAY, 23);
		endC.set(Calendar.MINUTE, 59);
		endC.set(Calendar.SECOND, 59);
		endC.set(Calendar.MILLISECOND, 999);
		
		Stack<Calendar> stack = new Stack<Calendar>();
		for (Calendar c : selectedDays) {
			// The bounds are the start's midnight and the end's last millisecond, so days on
			// either boundary date are kept.
			if (c.before(startC) || c.after(endC)) {
				stack.add(c);
			}
		}
		
		while (!stack.isEmpty()) {
			selectedDays.remove(stack.pop());
		}
	}
	
	@Override
	public boolean onCalendarIntercept(com.zennetra.calendarview.Calendar clickDayInfo) {
		// Subtracting one maps a one-based month onto Calendar's zero-based month field, so month
		// 3 becomes Calendar.MARCH, whose value is 2. This set call leaves the milliseconds
		// untouched, hence the next line.
		calendar.set(clickDayInfo.getYear(), clickDayInfo.getMonth() - 1, clickDayInfo.getDay(), 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// True for any day missing from the set and false for days in it.
		boolean filterIt = !selectedDays.contains(calendar);

		return filterIt;
	}

	@Override
	public void onCalendarInterceptClick(com.zennetra.calendarview.Calendar calendar, boolean isClick) {
		AppLog.debug(TAG, "onCalendarInterceptClick: " + isClick);
		// Only a real click shows the no-data message; otherwise the call is just logged.
		if (isClick) {
			ToastHelper2.showToast(App.getInstance().getString(R.string.no_data_on_that_day));
		}
	}
}
