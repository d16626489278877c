/*
 * Image carousel built from a RecyclerView that fills the layout and a NavDotView laid over it
 * with the same four parent constraints. A PagerSnapHelper is attached to the list. The adapter
 * must be a BannerAdapter, whose count is three times the real image count, so layout positions
 * are reduced modulo the real count before they reach the indicator. Auto-play is a self-reposting
 * Runnable on the view's message queue. Touches and lost focus pause it, and it resumes while the
 * autoPlaying flag stays set. setLayoutManager must come before auto-play, and setData needs an
 * InfiniteLoopLayoutManager.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.AppLog;

import java.util.List;

public class Banner extends ConstraintLayout {

	private static final String TAG = "Banner";
	private boolean autoPlaying = false;
	private int intervalMs;
	/**
	 * Adapter position of the item last found flush with the end edge. It lies in the tripled
	 * range, not the real index range.
	 */
	private int currentPosition = 0;

	public Banner(@NonNull Context context) {
		this(context, null, -1);
	}

	public Banner(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public Banner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		recyclerView = new RecyclerView(context);
		indicator = new NavDotView(context);

		// A 0 by 0 size with all four edges pinned to the parent means match-constraints, so the
		// list fills the banner; the indicator copies these params.
		LayoutParams layoutParams = new LayoutParams(0,0);
		layoutParams.bottomToBottom = LayoutParams.PARENT_ID;
		layoutParams.topToTop = LayoutParams.PARENT_ID;
		layoutParams.startToStart = LayoutParams.PARENT_ID;
		layoutParams.endToEnd = LayoutParams.PARENT_ID;
		recyclerView.setLayoutParams(layoutParams);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// The indicator is resynced only once scrolling settles, which covers both user
				// swipes and the auto-scroll.
				if( newState == RecyclerView.SCROLL_STATE_IDLE ) {
					updateSelectedPosition();
				}
			}

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
		addView(recyclerView);

		indicator.setLayoutParams(new LayoutParams(layoutParams));
		addView(indicator);

		PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
		pagerSnapHelper.attachToRecyclerView(recyclerView);
	}

	private RecyclerView recyclerView;

	private NavDotView indicator;

	/**
	 * The dots are made invisible, though still laid out, when there are zero or one real images.
	 */
	private void updateIndicator() {
		indicator.setCount(getItemCount());
		indicator.setVisibility(hasMultipleItems() ?  View.VISIBLE : View.INVISIBLE);
	}

	private int getItemCount() {
		return recyclerView.getAdapter() != null ?  ((BannerAdapter)recyclerView.getAdapter()).getRealItemCount() : 0;
	}
	private boolean hasMultipleItems() {
		return getItemCount() > 1;
	}

	/**
	 * Each tick finds the current item, smooth-scrolls to the next adapter position, moves the
	 * indicator ahead of the scroll and reposts itself. It skips that work during layout but still
	 * reposts, and it stops for good only when the layout manager is null.
	 */
	private final Runnable autoScrollTask = new Runnable() {
		@Override
		public void run() {
			RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
			AppLog.error(TAG, "run, isInLayout:"+isInLayout()+", layoutManager:"+layoutManager );
			if( layoutManager == null) return;
			if( !isInLayout() ) {
				View view = null;
				// If several children match, the last one wins. When none matches, as happens
				// mid-scroll, the tick only reschedules.
				for(int index = 0; index < recyclerView.getChildCount(); index ++) {
					// find the child whose right edge lines up with the end padding
					if(recyclerView.getChildAt(index) != null && recyclerView.getChildAt(index).getRight() == recyclerView.getWidth() - recyclerView.getPaddingEnd()) {
						view = recyclerView.getChildAt(index);
					}
				}
				if(view != null ) {
					currentPosition = layoutManager.getPosition(view);
					AppLog.debug(TAG, "run: "+currentPosition);
					// Wraps over the adapter's tripled count. With 4 images (12 positions),
					// position 5 moves to 6 and the indicator shows 6 % 4 = 2, while position 11
					// wraps to 0.
					int smoothToPosition = (currentPosition + 1) % layoutManager.getItemCount();
					recyclerView.smoothScrollToPosition(smoothToPosition);
					indicator.setSelectedPosition(smoothToPosition % getItemCount());
				}
				else {
					AppLog.debug(TAG, "run:  view is null");
				}
			}
			postDelayed(this, intervalMs);
		}
	};

	/**
	 * Removing the pending task first keeps only one in the queue, so repeated calls restart the
	 * countdown instead of stacking ticks.
	 */
	public void startAutoPlay(int intervalMs) {
		autoPlaying = true;
		this.intervalMs  = intervalMs;
		removeCallbacks(autoScrollTask);
		postDelayed(autoScrollTask, this.intervalMs);
	}

	public void stopAutoPlay() {
		autoPlaying = false;
		removeCallbacks(autoScrollTask);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		AppLog.debug(TAG, "onDetachedFromWindow: ");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		AppLog.debug(TAG, "onWindowFocusChanged: "+ hasWindowFocus);
		// Losing focus removes the pending tick but keeps autoPlaying set, so regaining focus
		// restarts with the stored interval.
		if (hasWindowFocus && this.autoPlaying) {
			startAutoPlay(this.intervalMs);
		}
		else {
			removeCallbacks(autoScrollTask);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// With zero or one image, touches pass straight through and never pause auto-play.
		if (!hasMultipleItems()) {
			return super.dispatchTouchEvent(ev);
		}
		// The mask drops pointer-index bits. A press pauses the timer, and lifting or cancelling
		// restarts a full interval.
		final int action = (ev.getAction() & MotionEvent.ACTION_MASK);
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				removeCallbacks(autoScrollTask);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (autoPlaying) {
					startAutoPlay(intervalMs);
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public BannerAdapter getAdapter() {
		return (BannerAdapter)this.recyclerView.getAdapter();
	}

	public void setAdapter(BannerAdapter adapter) {
		this.recyclerView.setAdapter(adapter);
		// Scrolls back to the first position and recomputes the dot count and visibility for the
		// new adapter.
		this.recyclerView.smoothScrollToPosition(0);
		this.updateIndicator();
	}

	public void setLayoutManager(@Nullable RecyclerView.LayoutManager layout) {
		recyclerView.setLayoutManager(layout);
	}

	public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
		recyclerView.addItemDecoration(itemDecoration);
	}

	/**
	 * Uses the same end-edge search as the auto task, but only records the position and updates
	 * the indicator, without scrolling.
	 */
	public void updateSelectedPosition() {
		RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if( layoutManager == null) return;
		if( !isInLayout() ) {
			View view = null;
			for(int index = 0; index < recyclerView.getChildCount(); index ++) {
				// find the child whose right edge lines up with the end padding
				if(recyclerView.getChildAt(index).getRight() == recyclerView.getWidth() - recyclerView.getPaddingEnd()) {
					view = recyclerView.getChildAt(index);
				}
			}
			if(view != null ) {
				currentPosition = layoutManager.getPosition(view);
				AppLog.debug(TAG, "run: "+currentPosition);
				indicator.setSelectedPosition(currentPosition % getItemCount());
			}
			else {
				AppLog.debug(TAG, "run:  view is null");
			}
		}
	}

	/**
	 * An adapter must already be set. Looping is switched on only when more than one image exists,
	 * and the indicator is recomputed after the new data lands.
	 */
	public void setData(List<String> list) {
		this.getAdapter().setData(list);
		((InfiniteLoopLayoutManager)this.recyclerView.getLayoutManager()).setLoopEnabled(hasMultipleItems());
		this.updateIndicator();
	}
}
