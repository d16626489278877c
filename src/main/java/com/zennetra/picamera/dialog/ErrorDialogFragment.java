/*
 * A dialog that shows an error message. The dialog closes when its content area is tapped. Whether
 * a touch outside also closes it follows isCancelable.
 */
package com.zennetra.picamera.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.zennetra.picamera.R;

public class ErrorDialogFragment extends DialogFragment {
    private String message;
    private ConstraintLayout contentLayout;
    private TextView hintView;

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
            // Outside touches cancel the dialog only when the fragment is cancelable, so
            // setCancelable(false) also blocks closing by touching outside.
            getDialog().setCanceledOnTouchOutside(isCancelable());
        }
    }

    public int getLayoutId() {
        return R.layout.dialog_error;
    }

    protected void bindViews(View view) {
        contentLayout = view.findViewById(R.id.layout_content);
        hintView = view.findViewById(R.id.view_hint);
        // The message is read while the views are bound in onCreateView, so setHintText must be
        // called before the dialog is created. An empty message keeps the layout's text.
        if (!TextUtils.isEmpty(message)) {
            hintView.setText(message);
        }
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any tap on the content layout closes the dialog, including taps on the message.
                dismiss();
            }
        });
    }

    public ErrorDialogFragment setHintText(String message) {
        this.message = message;
        return this;
    }
}
