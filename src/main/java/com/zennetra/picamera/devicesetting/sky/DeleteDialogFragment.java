/*
 * Shows a delete confirmation dialog from its layout and passes the user's choice to the listener
 * held by the base dialog class. A touch on the area above the hint view dismisses the dialog
 * without telling the listener.
 */
package com.zennetra.picamera.devicesetting.sky;

import android.view.MotionEvent;
import android.view.View;

import com.zennetra.picamera.R;
import com.zennetra.picamera.view.BaseDialogFragment;

public class DeleteDialogFragment extends BaseDialogFragment {
    @Override
    public int getLayoutId() {
        return R.layout.dialog_delete_device;
    }

    @Override
    protected void initContentView(View contentView) {
        // v is the root view, so the hint is looked up inside it. A touch whose Y lies above the
        // hint's top edge dismisses the dialog and consumes the event; any other touch returns
        // false and is not consumed.
        contentView.findViewById(R.id.fragment_root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View hintView = v.findViewById(R.id.view_delete_hint);
                if (event.getY() < hintView.getTop()) {
                    DeleteDialogFragment.this.dismiss();

                    return true;
                }

                return false;
            }
        });
        // Cancel dismisses first, then tells the listener.
        contentView.findViewById(R.id.view_delete_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteDialogFragment.this.dismiss();
                if (null != listener) {
                    listener.onCancel(DeleteDialogFragment.this);
                }
            }
        });
        // Confirm does not dismiss by itself; closing is left to the listener.
        contentView.findViewById(R.id.view_delete_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onConfirm(DeleteDialogFragment.this);
                }
            }
        });
    }

    @Override
    public void setListener(DialogListener listener) {
        super.setListener(listener);
    }
}
