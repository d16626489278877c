/*
 * A dialog fragment with one text field and a confirm button. Tapping confirm calls the listener,
 * which pulls the text with getInputText. The field is cleared on each resume, so a reopened
 * dialog starts empty. Both views exist only after onCreateView, so getInputText needs the view to
 * have been created.
 */
package com.zennetra.picamera.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zennetra.picamera.R;

public class EditDialogFragment extends DialogFragment {

    /**
     * No arguments are passed; the receiver reads the text itself through getInputText.
     */
    interface OnConfirmListener {

        void onConfirm();
    }

    private EditText editText;
    private TextView confirmView;
    private OnConfirmListener onConfirmListener;

    /**
     * Fragments need a public no-argument constructor to be recreated; the listener is not saved,
     * so a recreated dialog's confirm does nothing until setOnConfirmListener is called again.
     */
    public EditDialogFragment() {

    }

    private int getLayoutId() {
        return R.layout.dialog_center_edit;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(getLayoutId(), container, false);
        initContentView(content);
        return content;
    }

    @Override
    public void onResume() {
        // Clearing before super.onResume means no earlier input remains when the dialog is shown
        // again.
        editText.setText(null);
        super.onResume();
    }

    public String getInputText() {
        // Returns the text untrimmed; trimming and the empty check are left to the caller.
        return editText.getText().toString();
    }

    protected void initContentView(View contentView) {
        confirmView = contentView.findViewById(R.id.view_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, confirm does nothing and the dialog stays open.
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm();
                }
            }
        });
        editText = contentView.findViewById(R.id.view_editor);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.onConfirmListener = listener;
    }

}
