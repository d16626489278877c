/*
 * Inflates the gallery title layout into itself and turns the point where a finger lifts into
 * back, exit-check-mode or cancel callbacks, with no click listener on each child. showCheckMode
 * and hideCheckMode flip a flag. That flag swaps which children are visible and decides which
 * left-hand callback a release fires. setEnabled passes its state to the check-all and cancel
 * views, and the cancel callback fires only while that view is enabled and visible.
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

import com.zennetra.picamera.R;

public class GalleryTitleView extends ConstraintLayout {
    public interface TitleActionListener {
        void onBack();
        void onCancel();
        void onExitCheckMode();
    }

    private boolean checkMode;
    private ImageView backButton = null;
    private TextView checkAllView = null;
    private TextView titleText = null;
    private TextView cancelView = null;

    private Rect touchRect = new Rect();

    private TitleActionListener actionListener = null;

    public GalleryTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewGroup.inflate(context, R.layout.layout_gallery_title, this);
        backButton = findViewById(R.id.view_title_layout_back);
        checkAllView = findViewById(R.id.view_title_layout_check_all);
        titleText = findViewById(R.id.view_title_layout_title_text);
        cancelView = findViewById(R.id.view_title_layout_cancel);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Reset to the full view bounds on every event, so ACTION_MOVE below tests against the
        // whole view rather than a hit zone left from an earlier release.
        touchRect.set(0, 0, getWidth(), getHeight());

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // The left hit zone runs from x 0 to the right edge of the check-all view in check
                // mode, or of the back button otherwise, widened by the lazydimen_30 size. For
                // example, a back button ending at 80 px with that size at 30 px gives a zone from
                // 0 to 110.
                int r = checkMode ? checkAllView.getRight() : backButton.getRight();
                r += getResources().getDimensionPixelSize(R.dimen.lazydimen_30);
                touchRect.set(0, 0, r, getHeight());
                if (touchRect.contains(x, y)) {
                    if (actionListener != null) {
                        if (checkMode) {
                            actionListener.onExitCheckMode();
                        } else {
                            actionListener.onBack();
                        }
                    }
                }

                // Tested separately from the left zone, so a release inside both zones fires both
                // callbacks.
                touchRect.set(cancelView.getLeft(), 0, cancelView.getRight(), getHeight());
                if (touchRect.contains(x, y)) {
                    // An INVISIBLE cancel view keeps its layout bounds, so its visibility is
                    // checked here as well as its enabled state.
                    if (actionListener != null && cancelView.isEnabled() && cancelView.getVisibility() == VISIBLE) {
                        actionListener.onCancel();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move anywhere inside the view is reported as not handled; moves outside it are
                // consumed.
                if (touchRect.contains(x, y)) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                break;
            // Any other action, such as ACTION_CANCEL, is not consumed.
            default:
                return false;
        }
        return true;
    }

    public void showCheckMode() {
        checkMode = true;
        checkAllView.setVisibility(VISIBLE);
        cancelView.setVisibility(VISIBLE);
        backButton.setVisibility(INVISIBLE);
    }

    public void hideCheckMode() {
        checkMode = false;
        checkAllView.setVisibility(INVISIBLE);
        cancelView.setVisibility(INVISIBLE);
        backButton.setVisibility(VISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        checkAllView.setEnabled(enabled);
        cancelView.setEnabled(enabled);
    }

    /**
     * Overloads View.setOnClickListener with a TitleActionListener; passing null stops all three
     * callbacks.
     */
    public void setOnClickListener(TitleActionListener l) {
        actionListener = l;
    }

    public void setTitle(int strResId) {
        titleText.setText(strResId);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }
}
