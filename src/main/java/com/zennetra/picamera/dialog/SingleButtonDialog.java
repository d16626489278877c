/*
 * Shows an optional title, a message and one button whose text and colour are chosen through
 * setButton. The setters store values that initViews copies into the views when onCreateView runs,
 * so they must be called before the dialog is shown. A button press only forwards to the listener;
 * the dialog does not dismiss itself.
 */
package com.zennetra.picamera.dialog;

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
 * 带有一个按钮的对话框。
 */
public class SingleButtonDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "SingleButtonDialog";
    private TextView hintView;
    private TextView titleView;
    private TextView button;
    private int gravity = Gravity.NO_GRAVITY;

    private String buttonText;
    /**
     * Picks colorPrimary when true and the gray colour when false; it defaults to false.
     */
    private boolean primaryColor;
    private String message;
    private ButtonClickListener listener;
    private String title;

    public SingleButtonDialog() {
    }

    public SingleButtonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, a click does nothing, not even dismiss.
        if (listener == null)
            return;

        listener.onButtonClick(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Touching outside cancels exactly when the dialog is cancelable.
        if (getDialog() != null)
            getDialog().setCanceledOnTouchOutside(isCancelable());
    }

    public int getLayoutId() {
        return R.layout.dialog_with_single_button;
    }

    protected void initViews(View view) {
        titleView = view.findViewById(R.id.view_title);
        hintView = view.findViewById(R.id.view_hint);
        button = view.findViewById(R.id.view_button);

        // An empty message keeps the text from the layout.
        if (!TextUtils.isEmpty(message))
            hintView.setText(message);

        hintView.setGravity(gravity);

        // The title view is hidden whenever no title was given, rather than left as the layout
        // defines it.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        if (!TextUtils.isEmpty(buttonText))
            button.setText(buttonText);
        button.setTextColor(getResources().getColor(primaryColor ? R.color.colorPrimary : R.color.gray));
        button.setOnClickListener(this);
    }

    // ======================================================================================================
    //                  Builder
    // ======================================================================================================

    public SingleButtonDialog setButton(String text, boolean primaryColor) {
        // A null or empty text keeps the layout's label, while the colour flag is applied in
        // either case.
        this.buttonText = text;
        this.primaryColor = primaryColor;
        return this;
    }

    public interface ButtonClickListener {
        void onButtonClick(SingleButtonDialog dialog);
    }

    public void setListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    public void setButtonEnabled(boolean isEnabled) {
        // Acts on the view directly, so it works only after onCreateView; before that, button is
        // null.
        button.setEnabled(isEnabled);
    }

    /**
     * Read in initViews, so calling it after the view exists does not change the shown text.
     */
    public SingleButtonDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public SingleButtonDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    // ======================================================================================================
    //                  Builder - end
    // ======================================================================================================
}
