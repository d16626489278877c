/*
 * Resolution picker: clicking the current-value text swaps it for a list holding one text view per
 * IdNameItem. Clicking a list entry selects it by index, collapses the list back to the
 * current-value text and reports the item to the listener. setResolutions reuses item views from
 * earlier calls, and the selected one is coloured through a selected-state colour list. Names that
 * match four fixed values are shown through string resources; other names are shown as given.
 */
package com.zennetra.picamera.camera.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.IdNameItem;
import com.zennetra.picamera.view.SpreadLayout;

import java.util.ArrayList;
import java.util.List;

public class CameraResolutionView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = CameraResolutionView.class.getSimpleName();

    public interface OnResolutionClickListener {
        void onResolutionClick(IdNameItem item);
    }

    private List<IdNameItem> resolutions = new ArrayList<>();
    private TextView currentValueView = null;
    private SpreadLayout valueListLayout = null;
    /**
     * Index into resolutions of the chosen item; it stays -1 until setSelectedPosition accepts a
     * value, and setVisibility(VISIBLE) applies it again.
     */
    private int selectedPosition = -1;

    private OnResolutionClickListener resolutionClickListener = null;

    public CameraResolutionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Index 0 of the CameraResolutionView styleable may name a sub-layout; -1 falls back to
        // view_camera_resolution. Either layout must contain view_current_value and
        // layout_value_list.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CameraResolutionView);
        int subLayoutId = typedArray.getResourceId(0, -1);
        if (-1 == subLayoutId) {
            subLayoutId = R.layout.view_camera_resolution;
        }
        inflate(context, subLayoutId, this);
        typedArray.recycle();

        currentValueView = (TextView) findViewById(R.id.view_current_value);
        valueListLayout = (SpreadLayout) findViewById(R.id.layout_value_list);
        currentValueView.setOnClickListener(this);
    }

    public boolean isListExpanded() {
        return View.VISIBLE == valueListLayout.getVisibility();
    }

    public List<IdNameItem> getResolutions() {
        // Returns the internal list itself, so callers' changes affect the index lookups in
        // onClick and setSelectedPosition.
        return resolutions;
    }

    public void setOnResolutionClickListener(OnResolutionClickListener onClickListener) {
        this.resolutionClickListener = onClickListener;
    }

    /**
     * Copies itemList, with null giving an empty list, and rebuilds the panel from its current
     * children, which must all be TextViews. Surplus views are dropped from the front and missing
     * ones are created, so 4 children and 2 items keep the last two views. Views are added back in
     * item order, so each child's index equals its item's index. selectedPosition is neither reset
     * nor applied again here.
     */
    public void setResolutions(List<IdNameItem> itemList) {
        resolutions.clear();
        if (null != itemList) {
            resolutions.addAll(itemList);
        }

        List<TextView> viewCache = new ArrayList<>();
        for (int i = 0; i < valueListLayout.getChildCount(); ++i) {
            viewCache.add((TextView) valueListLayout.getChildAt(i));
        }
        // Children are detached first so the reused views can be added back in the new order.
        valueListLayout.removeAllViews();

        if (viewCache.size() > resolutions.size()) {
            while (viewCache.size() != resolutions.size()) {
                if (viewCache.size() > 0) {
                    viewCache.remove(0);
                }
            }
        } else if (viewCache.size() < resolutions.size()) {
            while (viewCache.size() != resolutions.size()) {
                viewCache.add(new TextView(getContext()));
            }
        }

        for (int i = 0; i < viewCache.size(); ++i) {
            TextView textView = viewCache.get(i);
            // Reused views keep the layout params from their earlier addView, so only newly
            // created views get the styling and the click listener here.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
            if (null == layoutParams) {
                layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int textMargin = getResources().getDimensionPixelSize(R.dimen.lazydimen_12);
                int horMargin = getResources().getDimensionPixelSize(R.dimen.lazydimen_6);
                textView.setLayoutParams(layoutParams);
                textView.setPadding(0, textMargin, horMargin, textMargin);
                textView.setMaxLines(1);
                textView.setOnClickListener(this);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.txsize_36));
                // Orange when selected, white otherwise; the empty state set matches every state,
                // so it must come last.
                int[][] states = new int[2][];
                states[0] = new int[]{android.R.attr.state_selected};
                states[1] = new int[]{};
                int[] colors = new int[]{getResources().getColor(R.color.orange),
                        getResources().getColor(R.color.white)};
                ColorStateList colorStateList = new ColorStateList(states, colors);
                textView.setTextColor(colorStateList);
            }
            // Names must not be null, because a switch on a null String throws
            // NullPointerException.
            textView.setText(localizeValue(resolutions.get(i).getName()));
            valueListLayout.addView(textView);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding always collapses the list, so the view reappears showing the current value.
        // Showing applies the highlight to selectedPosition again, which does nothing while it is
        // -1.
        super.setVisibility(visibility);

        if (View.VISIBLE != visibility) {
            collapseList();
        } else {
            highlightSelected(selectedPosition);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // ViewGroup does not pass the enabled state down to its descendants, so the two main
        // children are set here; the item views inside the list are not.
        super.setEnabled(enabled);
        currentValueView.setEnabled(enabled);
        valueListLayout.setEnabled(enabled);
    }

    public void collapseList() {
        valueListLayout.setVisibility(View.INVISIBLE);
        currentValueView.setVisibility(View.VISIBLE);
    }

    private String localizeValue(String value) {
        switch (value) {
            case "\u8d85\u6e05":
                return getContext().getString(R.string.resolution_text_super);
            case "\u9ad8\u6e05":
                return getContext().getString(R.string.resolution_text_high);
            case "\u6807\u6e05":
                return getContext().getString(R.string.resolution_text_standard);
            case "\u6d41\u7545":
                return getContext().getString(R.string.resolution_text_fluent);

        }
        // Values that match none of the four cases are returned unchanged.
        return value;
    }

    private void highlightSelected(int selectedPosition) {
        // Out-of-range positions are logged and ignored. Otherwise only the child at that index is
        // marked selected, and every other child is cleared.
        if (selectedPosition < 0 || null == resolutions || selectedPosition >= resolutions.size()) {
            Log.w(TAG, "setSelectedPosition failed invalid position: " + selectedPosition);
            return;
        }
        for (int i = 0; i < valueListLayout.getChildCount(); ++i) {
            TextView textView = (TextView) valueListLayout.getChildAt(i);
            textView.setSelected(selectedPosition == i ? true : false);
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        // Same range check as highlightSelected, so an invalid position leaves the previous
        // selection and the list state unchanged.
        if (selectedPosition < 0 || null == resolutions || selectedPosition >= resolutions.size()) {
            Log.w(TAG, "setSelectedPosition failed invalid position: " + selectedPosition);
            return;
        }
        this.selectedPosition = selectedPosition;
        highlightSelected(selectedPosition);
        // Choosing always collapses the list: the list is hidden, and the current-value text is
        // shown with the localized name.
        valueListLayout.setVisibility(View.INVISIBLE);

        String value = resolutions.get(selectedPosition).getName();
        value = localizeValue(value);
        currentValueView.setText(value);
        currentValueView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        // Any clicked view other than the current-value text is treated as a list entry. Its index
        // in the list is also its index in resolutions, because setResolutions adds views in item
        // order.
        if (R.id.view_current_value == viewId) {
            expandList();
        } else {
            final int position = valueListLayout.indexOfChild(v);
            setSelectedPosition(position);
            if (null != resolutionClickListener) {
                IdNameItem item = resolutions.get(position);
                resolutionClickListener.onResolutionClick(item);
            }
        }
    }

    /**
     * Shows the list in place of the current-value text; collapseList reverses it.
     */
    public void expandList() {
        valueListLayout.setVisibility(View.VISIBLE);
        currentValueView.setVisibility(View.INVISIBLE);
    }
}
