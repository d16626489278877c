/*
 * A ViewPager whose swiping can be switched off with setCanScroll.
 */
package com.zennetra.picamera.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class ViewPagerEx extends ViewPager {

	private static final String TAG = "ViewPagerEx";
	
	private boolean canScroll = true;

	public ViewPagerEx(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ViewPagerEx(@NonNull Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean result = false;
		try {
			// With canScroll false the pager never intercepts, so touches reach its children; an
			// IllegalArgumentException from the pager's own handling is caught and treated as no
			// interception.
			if (canScroll && super.onInterceptTouchEvent(event)) {
				result = true;
			}
		} catch (IllegalArgumentException e) {}
		return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// False also means the pager ignores touches it would receive directly.
		return canScroll && super.onTouchEvent(event);
	}
	
	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}


}
