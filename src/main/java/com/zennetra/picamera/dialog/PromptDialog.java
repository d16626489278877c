/*
 * Shows one message in a dialog whose layout defaults to R.layout.dialog_prompt and can be swapped
 * through setLayoutId; it has no buttons of its own, and onClick does nothing. The message,
 * gravity, layout and transparency are read while the view is created, so they must be set before
 * the dialog is shown.
 */
package com.zennetra.picamera.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zennetra.picamera.R;

/**
 * 用于弹出通用的提示框。
 */
public class PromptDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "SingleButtonDialog";
    private TextView hintView;
    private int gravity = Gravity.NO_GRAVITY;

    private boolean cancelableOnTouchOutside = true;
    private String message;
    /**
     * -1 means no custom layout has been set.
     */
    private int layoutId = -1;
    private boolean transparent = false;

    @Override
    public void onClick(View v) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout is visible.
        if (transparent) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Touching outside cancels only when both this dialog's own flag and isCancelable are
        // true, so setCancelable(false) also blocks it.
        if (getDialog() != null)
            getDialog().setCanceledOnTouchOutside(cancelableOnTouchOutside && isCancelable());
    }

    public int getLayoutId() {
        // A custom layout must contain a view with id view_hint, because initViews looks it up and
        // uses it directly.
        return (layoutId == -1) ? R.layout.dialog_prompt : layoutId;
    }

    protected void initViews(View view) {
        hintView = view.findViewById(R.id.view_hint);

        if (!TextUtils.isEmpty(message))
            hintView.setText(message);

        hintView.setGravity(gravity);
    }

    public void setCanceledOnTouchOutside2(boolean cancelable) {
        this.cancelableOnTouchOutside = cancelable;
    }

    public void setLayoutId(int id) {
        this.layoutId = id;
    }

    public PromptDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public PromptDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public void setTransparentBackground(boolean transparent) {
        this.transparent = transparent;
    }
}
