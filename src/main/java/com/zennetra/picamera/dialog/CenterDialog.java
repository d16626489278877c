/*
 * A centred dialog with an optional title, hint text, an optional check box and left and right
 * buttons, whose taps go to a ButtonListener. The chained setters only store values in fields.
 * onCreateView binds the views, and onStart writes the stored values into them. Values therefore
 * need to be set before the dialog starts, and setting them later changes nothing until the next
 * onStart. The check box can unlock a left button that was disabled.
 */
package com.zennetra.picamera.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zennetra.picamera.R;

public class CenterDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "CenterDialog";
    private TextView leftButton;
    private TextView rightButton;
    private TextView titleView;
    private CheckBox checkBox;

    private ButtonListener listener;
    private String titleText;
    private String checkText;
    private CharSequence hintText;
    /**
     * NO_GRAVITY is always passed to the hint view's setGravity, even when setGravity here was
     * never called.
     */
    private int gravity = Gravity.NO_GRAVITY;

    private String leftText;
    private String rightText;
    private boolean leftEnabled = true;
    private boolean rightEnabled = true;
    private boolean leftHighlighted;
    private boolean rightHighlighted;
    private int extraFlags;
    private TextView hintView;
    private MovementMethod movementMethod = null;
    private boolean cancelOnTouchOutside = true;

    public CenterDialog() {
    }

    /**
     * A movementMethod of null leaves the hint view's movement method as the layout defines it.
     */
    public CenterDialog(boolean cancelOnTouchOutside, MovementMethod movementMethod) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
        this.movementMethod = movementMethod;
    }

    public CenterDialog setHintText(CharSequence hintText) {
        this.hintText = hintText;
        return this;
    }

    public CenterDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public CenterDialog setLeftEnabled(boolean enabled) {
        leftEnabled = enabled;
        return this;
    }

    public CenterDialog setLeftText(String text, boolean highlighted) {
        leftText = text;
        leftHighlighted = highlighted;
        return this;
    }

    public CenterDialog setRightEnabled(boolean enabled) {
        rightEnabled = enabled;
        return this;
    }

    public CenterDialog setRightText(String text, boolean highlighted) {
        rightText = text;
        rightHighlighted = highlighted;
        return this;
    }

    public CenterDialog setTitle(String title) {
        titleText = title;
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        // With no listener, clicks are ignored. Neither branch dismisses the dialog, so the
        // listener has to.
        if (listener == null) return;
        switch (view.getId()) {
            case R.id.view_left:
                listener.onLeftClick(this);
                break;
            case R.id.view_right:
                listener.onRightClick(this);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancelOnTouchOutside);
        }
        if (movementMethod != null) {
            hintView.setMovementMethod(movementMethod);
        }
        // An empty or null value leaves the layout's own text in place, and the same holds for the
        // buttons and the title below. The title is made visible only when it has text.
        if (!TextUtils.isEmpty(hintText)) {
            hintView.setText(hintText);
        }
        hintView.setGravity(gravity);
        if (!TextUtils.isEmpty(rightText)) {
            rightButton.setText(rightText);
        }
        if (!TextUtils.isEmpty(leftText)) {
            leftButton.setText(leftText);
        }
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(checkText)) {
            checkBox.setText(checkText);
            // Each onStart unchecks the box again, so a checked state does not survive the dialog
            // being stopped and restarted.
            checkBox.setChecked(false);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // An initially disabled left button becomes usable once the box is checked
                    if (leftEnabled) return;
                    // Past the early return, leftEnabled is false, so both expressions reduce to
                    // isChecked. Checking the box enables the button and turns it black.
                    // Unchecking it disables the button and turns it gray.
                    leftButton.setEnabled(!leftEnabled && isChecked);
                    leftButton.setTextColor(!leftEnabled && isChecked ? Color.BLACK : getResources().getColor(R.color.gray));
                }
            });
        }

        // These colours are set after the check box listener is attached but before any check
        // change, so a disabled left button starts gray unless leftHighlighted is set.
        leftButton.setTextColor(getResources().getColor(leftHighlighted ? R.color.colorPrimary : R.color.gray));
        rightButton.setTextColor(getResources().getColor(rightHighlighted ? R.color.colorPrimary : R.color.gray));
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        // Applied last, so the initial enabled state always comes from the setters. Only a later
        // check box change overrides it.
        leftButton.setEnabled(leftEnabled);
        rightButton.setEnabled(rightEnabled);
    }

    public int getLayoutId() {
        return R.layout.dialog_center_confirm;
    }

    protected void bindViews(View view) {
        hintView = view.findViewById(R.id.view_hint);
        rightButton = (TextView) view.findViewById(R.id.view_right);
        leftButton = (TextView) view.findViewById(R.id.view_left);
        titleView = (TextView) view.findViewById(R.id.view_title);
        checkBox = (CheckBox) view.findViewById(R.id.view_checkbox);
    }

    /**
     * Reads the bound check box, so it can only be called once onCreateView has run.
     */
    public boolean isChecked() {
        return this.checkBox.isChecked();
    }

    public CenterDialog setCheckText(String text) {
        this.checkText = text;
        return this;
    }

    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    public interface ButtonListener {
        void onLeftClick(CenterDialog dialog);
        void onRightClick(CenterDialog dialog);
    }
}
