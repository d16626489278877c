/*
 * A dialog with a title, a text field and left and right buttons, reporting taps to an
 * InputListener together with the text typed so far. The chained setters store values in fields.
 * onCreateView binds the views, and onStart copies the values into them, so setters must run
 * before the dialog starts. The field is cleared each time the dialog resumes.
 */
package com.zennetra.picamera.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zennetra.picamera.R;

public class InputDialog extends DialogFragment implements View.OnClickListener {
    private EditText editor;
    private TextView leftButton;
    private TextView rightButton;
    private TextView titleView;

    private InputListener listener;

    /**
     * Both fields are written into the views in onStart only when they are non-empty. Otherwise
     * the layout's own title and hint stay in place.
     */
    private CharSequence titleText, hintText;

    /**
     * The dialog_input layout must contain the view_title, view_right, view_left and view_editor
     * ids that bindViews looks up.
     */
    private int layoutId() {
        return R.layout.dialog_input;
    }

    private CharSequence leftText;
    private CharSequence rightText;
    private boolean leftEnabled = true;
    private boolean rightEnabled = true;
    private boolean leftHighlighted;
    private boolean rightHighlighted;
    private int extraFlags;

    public InputDialog setRightEnabled(boolean enabled) {
        rightEnabled = enabled;
        return this;
    }

    public InputDialog setRightText(String text, boolean highlighted) {
        rightText = text;
        rightHighlighted = highlighted;
        return this;
    }

    public InputDialog setTitle(String title) {
        titleText = title;
        return this;
    }

    @Override
    public void onClick(View view) {
        // The left button reports cancel and the right one confirm, each with the current text.
        // Neither one dismisses the dialog, so the listener must.
        if (listener == null) return;
        switch (view.getId()) {
            case R.id.view_left:
                listener.onCancel(this, editor.getText().toString());
                break;
            case R.id.view_right:
                listener.onConfirm(this, editor.getText().toString());
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId(), container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        // The text is cleared before super.onResume on every resume, so typed input is lost when
        // the dialog comes back from the background.
        editor.setText(null);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!TextUtils.isEmpty(hintText)) {
            editor.setHint(hintText);
        }
        if (!TextUtils.isEmpty(rightText)) {
            rightButton.setText(rightText);
        }
        if (!TextUtils.isEmpty(leftText)) {
            leftButton.setText(leftText);
        }
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            // The title view is made visible only when a title is set.
            titleView.setVisibility(View.VISIBLE);
        }

        // A button shows the primary colour when its highlighted flag is set and gray otherwise.
        // The enabled states are applied last.
        leftButton.setTextColor(getResources().getColor(leftHighlighted ? R.color.colorPrimary : R.color.gray));
        rightButton.setTextColor(getResources().getColor(rightHighlighted ? R.color.colorPrimary : R.color.gray));
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        leftButton.setEnabled(leftEnabled);
        rightButton.setEnabled(rightEnabled);
    }

    /**
     * Reads the bound editor, so it works only after onCreateView has run. It returns an empty
     * string after each resume until the user types.
     */
    public String getInput () {
        return editor.getText().toString();
    }

    protected void bindViews(View view) {
        titleView = view.findViewById(R.id.view_title);
        rightButton = (TextView) view.findViewById(R.id.view_right);
        leftButton = (TextView) view.findViewById(R.id.view_left);
        editor = (EditText) view.findViewById(R.id.view_editor);
    }

    public InputDialog setHint(CharSequence text) {
        hintText = text;
        return this;
    }

    public InputDialog setLeftEnabled(boolean enabled) {
        leftEnabled = enabled;
        return this;
    }

    public InputDialog setLeftText(String text, boolean highlighted) {
        leftText = text;
        leftHighlighted = highlighted;
        return this;
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    public interface InputListener {
        void onConfirm(InputDialog dialog, String text);
        void onCancel(InputDialog dialog, String text);
    }
}
