/*
 * Wraps a ValidateView in a dialog: once the view reports a successful validation, the dialog
 * dismisses itself and then forwards the event to the callback set through setCallback2.
 */
package com.zennetra.picamera.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zennetra.picamera.R;
import com.zennetra.picamera.view.ValidateView;

public class ValidateDialog extends DialogFragment {
    private static final String TAG = "ValidateDialog";
    private ValidateView validateView;
    private ValidateView.OnValidatedListener callback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_validate, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initViews(View view) {
        validateView = view.findViewById(R.id.view_validate);
        validateView.setCallback(new ValidateView.OnValidatedListener() {
            @Override
            public void onValidated() {
                // Dismissing first means the callback runs with the dialog already closing; with
                // no callback set, the dialog just closes.
                ValidateDialog.this.dismiss();
                if (callback != null)
                    callback.onValidated();
            }
        });
    }

    public void setCallback2(ValidateView.OnValidatedListener validatedCallback) {
        // Read when validation completes, so it may be set any time before that; null is allowed.
        this.callback = validatedCallback;
    }
}
