/*
 * A confirm dialog with a title, hint text and cancel and confirm buttons, whose taps go to the
 * inherited listener. The setters only store values, and initContentView copies them into the
 * views when the layout is bound, so values set after that are not shown. A touch on the root
 * above the hint panel closes the dialog.
 */
package com.zennetra.picamera.dialog;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.ViewUtils;
import com.zennetra.picamera.view.BaseDialogFragment;

public class ConfirmDialog extends BaseDialogFragment implements View.OnClickListener {

    private static final String TAG4 = "ConfirmDialog";
    private TextView titleView;
    private TextView cancelView;
    private TextView confirmView;

    private String confirmText;
    private String cancelText;
    private TextView hintView;
    private String title;
    private String hintText;


    /**
     * Always applied to the hint view, so by default the hint has NO_GRAVITY.
     */
    private int gravity = Gravity.NO_GRAVITY;

    public ConfirmDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public ConfirmDialog setHintText(String text) {
        hintText = text;
        return this;
    }

    public ConfirmDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ConfirmDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Neither button closes the dialog here, so the listener must.
     */
    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.view_cancel:
                listener.onCancel(this);
                break;
            case R.id.view_confirm:
                listener.onConfirm(this);
                break;
            default:
                // Any other clicked id is logged by its resource name and otherwise ignored.
                AppLog.error(TAG4,"onClick not match view: " + ViewUtils.findIdName(R.id.class,view.getId()));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_confirm;
    }

    @Override
    protected void initContentView(final View view) {
        View root = view.findViewById(R.id.fragment_root);
        // A touch whose y position lies above the panel's top edge dismisses the dialog and is
        // consumed. Touches at or below the panel return false and pass on.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View touchedView, MotionEvent motionEvent) {
                final View panel = view.findViewById(R.id.view_hint_panel);
                float y = motionEvent.getY();
                if(y < panel.getTop()) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        titleView = view.findViewById(R.id.view_title);
        hintView = view.findViewById(R.id.view_hint);
        confirmView = view.findViewById(R.id.view_confirm);
        cancelView = view.findViewById(R.id.view_cancel);


        // Empty or null values keep the layout's default text, and the same applies to the hint
        // and the two buttons below.
        if (!TextUtils.isEmpty(this.title)) {
            titleView.setText(this.title);
        }

        if (!TextUtils.isEmpty(this.hintText)) {
            hintView.setText(this.hintText);
        }
        hintView.setGravity(gravity);

        if (!TextUtils.isEmpty(this.confirmText)) {
            confirmView.setText(this.confirmText);
        }
        if (!TextUtils.isEmpty(this.cancelText)) {
            cancelView.setText(this.cancelText);
        }

        // Both buttons share onClick, which tells them apart by view id.
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    public void setListener(DialogListener listener) {
        super.setListener(listener);
    }

    public ConfirmDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }
}
