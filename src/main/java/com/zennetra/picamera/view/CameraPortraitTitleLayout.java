/*
 * Title bar that inflates its own layout of back, settings and share icons plus a title text, and
 * turns taps into TitleClickListener calls. Instead of click listeners on the icons, onTouchEvent
 * hit-tests the release point against full-height columns taken from each icon's left and right
 * edges, reusing one Rect for every test. The bar's enabled state gates all input, and settings
 * and share must also be enabled and visible themselves; setEnabled pushes the bar's state down to
 * all three icons.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;

public class CameraPortraitTitleLayout extends ConstraintLayout {
    private static final String TAG = CameraPortraitTitleLayout.class.getSimpleName();

    public interface TitleClickListener {
        void onBackClick();

        void onSettingClick();

        void onShareClick();
    }

    private ImageView backIcon;
    private ImageView settingIcon;
    private ImageView shareIcon;
    private TitleClickListener clickListener;
    /**
     * Scratch rectangle reused for every hit test.
     */
    private Rect touchRect;

    public CameraPortraitTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        backIcon = null;
        settingIcon = null;
        shareIcon = null;
        touchRect = new Rect();
        clickListener = null;

        // Inflates into this layout itself, so the icons are found among its own children.
        ViewGroup.inflate(context, R.layout.layout_camera_portrait_title, this);
        backIcon = findViewById(R.id.view_title_layout_back_icon);
        settingIcon = findViewById(R.id.view_title_layout_setting_icon);
        shareIcon = findViewById(R.id.view_title_layout_share_icon);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            AppLog.error(TAG, "onTouchEvent: not enable");
            // Returning false declines the gesture, so none of its later events arrive.
            return false;
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        int margin;

        // Reset to the full bounds first; the move case tests against this.
        touchRect.set(0, 0, getWidth(), getHeight());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Consuming the down keeps the gesture's later events coming here.
                break;
            case MotionEvent.ACTION_UP:
                margin = getResources().getDimensionPixelSize(R.dimen.lazydimen_30);
                // Back area runs from the left edge to the back icon's right edge plus a margin,
                // over the full height; the back icon's own state is not checked.
                touchRect.set(0, 0, backIcon.getRight() + margin, getHeight());
                if (touchRect.contains(x, y) && clickListener != null) {
                    clickListener.onBackClick();
                }

                // Each check is separate, so a point inside more than one column fires every
                // matching callback.
                touchRect.set(shareIcon.getLeft(), 0, shareIcon.getRight(), getHeight());
                if (touchRect.contains(x, y) && clickListener != null && shareIcon.isEnabled() && shareIcon.getVisibility() == VISIBLE) {
                    clickListener.onShareClick();
                }

                touchRect.set(settingIcon.getLeft(), 0, settingIcon.getRight(), getHeight());
                if (touchRect.contains(x, y) && clickListener != null && settingIcon.isEnabled() && settingIcon.getVisibility() == VISIBLE) {
                    clickListener.onSettingClick();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move inside the view returns false; a move outside it falls through and
                // returns true.
                if (touchRect.contains(x, y)) {
                    return false;
                }

                break;
            default:
                // Cancel and other actions are not consumed.
                return false;
        }

        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Also overrides an earlier setSettingViewEnable call: enabling the bar re-enables the
        // settings icon.
        super.setEnabled(enabled);
        backIcon.setEnabled(enabled);
        settingIcon.setEnabled(enabled);
        shareIcon.setEnabled(enabled);
    }

    /**
     * An overload taking TitleClickListener; View's own click listener is left alone, and these
     * callbacks come only from onTouchEvent.
     */
    public void setOnClickListener(TitleClickListener listener) {
        clickListener = listener;
    }

    public void setSettingViewEnable(boolean enable) {
        // A disabled settings icon is skipped by the hit test.
        settingIcon.setEnabled(enable);
    }

    public void setSettingViewVisible(int visibility) {
        settingIcon.setVisibility(visibility);
    }

    public void setShareViewVisible(int visibility) {
        shareIcon.setVisibility(visibility);
    }

    /**
     * Looks up the title view on each call.
     */
    public void setTitle(int titleResId) {
        ((TextView) findViewById(R.id.view_title_layout_title_text)).setText(titleResId);
    }

    public void setTitle(String titleText) {
        ((TextView) findViewById(R.id.view_title_layout_title_text)).setText(titleText);
    }
}
