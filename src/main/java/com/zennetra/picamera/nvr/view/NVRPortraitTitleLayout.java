/*
 * Portrait title bar that reads taps itself in onTouchEvent instead of through child click
 * listeners. On ACTION_UP it tests the touch against zones built from the back, share, setting and
 * title children, and calls the matching TitleClickListener methods. One Rect is reused for every
 * zone test.
 */
package com.zennetra.picamera.nvr.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;

public class NVRPortraitTitleLayout extends ConstraintLayout {
    private final static String TAG = NVRPortraitTitleLayout.class.getSimpleName();
    private ImageView backIconView = null;
    private TextView titleTextView = null;
    private ImageView downArrowView = null;
    private ImageView settingIconView = null;
    private ImageView shareIconView = null;
    private TitleClickListener listener = null;
    /**
     * Reused for each hit test and reset before every check.
     */
    private Rect hitRect = new Rect();

    public NVRPortraitTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_nvr_portrait_title, this);
        backIconView = (ImageView) findViewById(R.id.view_title_layout_back_icon);
        titleTextView = (TextView) findViewById(R.id.view_title_layout_title_text);
        downArrowView = (ImageView) findViewById(R.id.view_down_arrow);
        settingIconView = (ImageView) findViewById(R.id.view_title_layout_setting_icon);
        shareIconView = (ImageView) findViewById(R.id.view_title_layout_share_icon);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false for every event, so the gesture goes to other views.
        if (!isEnabled()) {
            AppLog.error(TAG, "onTouchEvent: not enable");
            return false;
        }

        int x = (int) event.getX();
        int y = (int) event.getY();
        hitRect.set(0, 0, getWidth(), getHeight());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down event makes this view receive the move and up events that
                // follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Keep the gesture only once the finger has left the title bar
                return !hitRect.contains(x, y);
            case MotionEvent.ACTION_UP:
                // The back zone runs from the left edge to the back icon's right edge plus
                // lazydimen_30, over the full height. If the icon ends at 60 px and the padding is
                // 30 px, taps at x 0 to 89 count, since Rect.contains excludes the right edge.
                int width = backIconView.getRight() + getResources().getDimensionPixelSize(R.dimen.lazydimen_30);
                hitRect.set(0, 0, width, getHeight());
                if (hitRect.contains(x, y) && null != listener) {
                    listener.onBackClick();
                }

                // Share and setting need their icons enabled and visible; the checks are
                // independent, so a tap inside two zones fires both callbacks.
                hitRect.set(shareIconView.getLeft(), 0, shareIconView.getRight(), getHeight());
                if (hitRect.contains(x, y) && null != this.listener
                        && shareIconView.isEnabled() && shareIconView.getVisibility() == VISIBLE) {
                    listener.onShareClick();
                }

                hitRect.set(settingIconView.getLeft(), 0, settingIconView.getRight(), getHeight());
                if (hitRect.contains(x, y) && null != this.listener
                        && settingIconView.isEnabled() && settingIconView.getVisibility() == VISIBLE) {
                    listener.onSettingClick();
                }

                // The title zone spans from the title's left edge to the down arrow's right edge,
                // so the arrow also triggers onTitleClick.
                hitRect.set(titleTextView.getLeft(), 0, downArrowView.getRight(), getHeight());
                if (hitRect.contains(x, y) && null != this.listener
                        && titleTextView.isEnabled() && titleTextView.getVisibility() == VISIBLE) {
                    listener.onTitleClick();
                }
                // Up is always consumed; other actions, such as cancel, return false.
                return true;
        }
        return false;
    }


    public void setDownArrowViewVisible(int visibility) {
        downArrowView.setVisibility(visibility);
    }

    /**
     * Also changes the back, setting and share icons; the title text keeps its own enabled state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        backIconView.setEnabled(enabled);
        settingIconView.setEnabled(enabled);
        shareIconView.setEnabled(enabled);
    }

    /**
     * Overload taking a TitleClickListener; it does not replace View's click listener.
     */
    public void setOnClickListener(TitleClickListener listener) {
        this.listener = listener;
    }

    /**
     * A later setEnabled call overrides this value.
     */
    public void setSettingViewEnable(boolean enable) {
        settingIconView.setEnabled(enable);
    }

    public void setSettingViewVisible(int visibility) {
        settingIconView.setVisibility(visibility);
    }

    public void setShareViewVisible(int visibility) {
        shareIconView.setVisibility(visibility);
    }

    public void setTitle(int resId) {
        titleTextView.setText(resId);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public interface TitleClickListener {
        void onBackClick();

        void onShareClick();

        void onSettingClick();

        void onTitleClick();
    }
}
