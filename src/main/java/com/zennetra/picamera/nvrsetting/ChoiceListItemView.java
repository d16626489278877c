/*
 * A checkable list row made of a text and a tick. The checked state is held by the inflated
 * CheckBox, and setChecked also swaps the tick's background so that the select icon appears only
 * while the row is checked.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

public class ChoiceListItemView extends ConstraintLayout implements Checkable {

    private static final String TAG = "ChoiceListItemView";

    private CheckBox selectTick;
    private TextView showText;

    public ChoiceListItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // With attachToRoot set to true, inflate returns this view, so the lookups below search
        // the children just added to it.
        View childView = LayoutInflater.from(context).inflate(R.layout.item_nvr_setting_timezone,
                this, true);
        selectTick = childView.findViewById(R.id.view_select_tick);
        showText = childView.findViewById(R.id.view_show_text);
    }

    @Override
    public boolean isChecked() {
        return selectTick.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        selectTick.setChecked(checked);
        // Checked shows the select icon; unchecked clears the background entirely instead of
        // switching to another drawable.
        if (checked) {
            selectTick.setBackgroundResource(R.drawable.setting_select_icon);
        } else {
            selectTick.setBackground(null);
        }
    }

    public void setText(String text) {
        showText.setText(text);
    }

    @Override
    public void toggle() {
        // Goes through setChecked so the tick background follows the new state.
        setChecked(!isChecked());
    }
}
