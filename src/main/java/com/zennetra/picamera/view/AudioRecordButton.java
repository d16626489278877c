/*
 * Round record button that turns a press into a timed progress animation. Pressing hides the play
 * icon, shows the progress ring and white circle, and runs an animator from 0 to 100 over duration
 * milliseconds, with the ring following each value. Lifting or cancelling the touch cancels the
 * animator. Because Android delivers onAnimationEnd after a cancel as well, both an early release
 * and a full run restore the icon and call onRecordFinish. onRecordStart fires right after the
 * animator starts.
 */
package com.zennetra.picamera.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;

public class AudioRecordButton extends ConstraintLayout {

	private static final String TAG = "AudioRecordButton";
	/**
	 * In milliseconds, 10 s by default. It is read only in startRecord, so a new value takes
	 * effect from the next press.
	 */
	private long duration = 10 * 1000;
    private CircleProgressBar progressBar;
	private ValueAnimator progressAnimator;
	private ImageView playIcon;
	private ImageView whiteCircle;

	public RecordCallback recordCallback;

	public AudioRecordButton(Context context) {
		this(context, null);
	}

	public AudioRecordButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AudioRecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.view_record_button, this);
		progressBar = findViewById(R.id.custom_progress4);
		playIcon = findViewById(R.id.view_button);
		whiteCircle = findViewById(R.id.view_white_circle);

		progressBar.setProgressFormatter(null);
		// Integer steps 0 to 100, passed one by one to setProgress by the update listener below.
		progressAnimator = ValueAnimator.ofInt(0, 100);

		progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (int) animation.getAnimatedValue();
				progressBar.setProgress(value);
			}
		});
		progressAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				AppLog.error(TAG, "onAnimationEnd:"+animation);
				playIcon.setVisibility(View.VISIBLE);
				whiteCircle.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				if (recordCallback != null) {
					recordCallback.onRecordFinish();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				super.onAnimationCancel(animation);
				AppLog.error(TAG, "onAnimationCancel:"+animation);
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		AppLog.error(TAG, "dispatchTouchEvent:"+event);
		// Handling ACTION_DOWN here, before any child sees it, and returning true keeps the rest
		// of the gesture routed to this view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startRecord();
			return true;
		}
		else {
			// Up and cancel stop the animation and then still reach super; moves and other actions
			// pass on unchanged.
			if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				stopRecord();
			}
		}
		return super.dispatchTouchEvent(event);
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public interface RecordCallback {
		void onRecordStart();
		void onRecordFinish();
	}

	public void setRecordInterface(RecordCallback callback) {
		this.recordCallback = callback;
	}

	public void startRecord() {
		AppLog.error(TAG, "startRecord");
		playIcon.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		whiteCircle.setVisibility(View.VISIBLE);
		progressAnimator.setDuration(duration);
		// Zero repeats, so the end callback fires once per press.
		progressAnimator.setRepeatCount(0);
		progressAnimator.start();
		if (recordCallback != null) {
			recordCallback.onRecordStart();
		}
	}

	public void stopRecord() {
		AppLog.error(TAG, "stopRecord");
		// Does nothing if the animator is not running; otherwise it leads to onAnimationEnd and
		// the finish callback.
		progressAnimator.cancel();
	}
}
