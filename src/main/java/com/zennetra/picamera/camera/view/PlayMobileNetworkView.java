/*
 * A semi-transparent banner, shown while playing over a mobile network, that hides itself 5.5
 * seconds after each time it is made visible. A tap on the close button, or a release inside a
 * widened column around it, hides it and sets a dismissal flag that isDismissed reports. The whole
 * view consumes every touch it receives. The pending hide task is cancelled on detach.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

public class PlayMobileNetworkView extends ConstraintLayout implements View.OnClickListener  {

    private ImageView closeButton = null;

    private Rect touchArea = new Rect();

    /**
     * Static, so one dismissal is shared by every instance and stays true for the life of the
     * process; nothing shown resets it.
     */
    private static boolean userDismissed = false;   //主动关闭

    public PlayMobileNetworkView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_play_mobile_network, this);

        // #77FFFFFF is white at alpha 0x77, so content behind the banner shows through.
        setBackgroundColor(Color.parseColor("#77FFFFFF"));

        closeButton = findViewById(R.id.view_close);
        closeButton.setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View view) {
        // Calling super skips the override, so a pending hideTask stays queued and later sets
        // INVISIBLE again.
        super.setVisibility(View.INVISIBLE);

        userDismissed = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Keeps the hide task from running after the view leaves the window.
        removeCallbacks(hideTask);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int offset = getContext().getResources().getDimensionPixelSize(R.dimen.lazydimen_20);

        // The hit area is the full height of the view, widened by offset on each side of the close
        // button: a button spanning x 900 to 960 with offset 20 gives 880 to 980.
        touchArea.set(closeButton.getLeft() - offset, 0, closeButton.getRight() + offset, getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release is tested, so a press that slides into the column and lifts there still
        // closes the banner.
        if (MotionEvent.ACTION_UP == event.getActionMasked()) {
            if (touchArea.contains((int)event.getX(), (int)event.getY())) {
                closeButton.performClick();
            }
        }

        // Returning true for every event consumes touches, so they do not reach views underneath
        // and the up event arrives after the down.
        return true;
    }

    public boolean isDismissed() {
        return userDismissed;
    }

    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            // Goes through the override, which removes callbacks and does not repost, so hiding
            // ends the cycle.
            setVisibility(INVISIBLE);
        }
    };

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        removeCallbacks(hideTask);
        // Each VISIBLE call restarts the 5500 ms timer; any other value just cancels it.
        if (visibility == View.VISIBLE) {
            postDelayed(hideTask, 5500);
        }
    }
}
