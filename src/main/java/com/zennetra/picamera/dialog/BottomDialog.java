/*
 * A bottom sheet dialog that shows a title, a message and cancel and confirm buttons, and reports
 * taps on those buttons to the inherited listener. Text set before the layout is bound is held in
 * fields. initContentView then writes that text into the views. Text set after that goes straight
 * to the views.
 */
package com.zennetra.picamera.dialog;

import android.view.View;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.view.BaseDialogFragment;

public class BottomDialog extends BaseDialogFragment {

    private String title;
    private String content;
    private String confirmText;
    private String cancelText;

    private TextView titleView;
    private TextView contentView;
    private TextView cancelView;
    private TextView confirmView;


    /**
     * Each setter keeps the value in its field and updates its view only when the view is already
     * bound, so it can be called before or after the dialog is shown.
     */
    public BottomDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        if (cancelView != null) {
            cancelView.setText(cancelText);
        }
        return this;
    }

    public BottomDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        if (confirmView != null) {
            confirmView.setText(confirmText);
        }
        return this;
    }

    public BottomDialog setContent(String content) {
        this.content = content;
        if (contentView != null) {
            contentView.setText(content);
        }
        return this;
    }

    public BottomDialog setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_bottom;
    }

    @Override
    protected void initContentView(final View view) {
        titleView = view.findViewById(R.id.view_title);
        contentView = view.findViewById(R.id.view_content_text);
        cancelView = view.findViewById(R.id.view_dialog_cancel);
        confirmView = view.findViewById(R.id.view_dialog_confirm);

        // These calls copy the text stored before binding into the freshly bound views. A null
        // value clears the view's text.
        setTitle(title);
        setCancelText(cancelText);
        setConfirmText(confirmText);
        setContent(content);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog before the listener runs, so the listener sees a dialog
                // that is already dismissed.
                dismiss();
                if (listener != null) {
                    listener.onCancel(BottomDialog.this);
                }
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm does not dismiss, so the listener must close the dialog itself if it
                // should go away.
                if (listener != null) {
                    listener.onConfirm(BottomDialog.this);
                }
            }
        });
    }

    @Override
    public void setListener(DialogListener listener) {
        super.setListener(listener);
    }
}
