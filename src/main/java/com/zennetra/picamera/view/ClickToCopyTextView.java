/*
 * Copies this view's text to the clipboard on a tap or a long press. It then passes the
 * copy_success string to ToastHelper2.showToast, filled with the text of a view_main_title
 * TextView found under the parent, or with an empty title if there is none.
 */
package com.zennetra.picamera.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.zennetra.picamera.R;

public class ClickToCopyTextView extends AppCompatTextView {

    private static final String TAG = "AutoCopyTextView";

    public ClickToCopyTextView(Context context) {
        super(context);
        initListeners();
    }

    public ClickToCopyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    public ClickToCopyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListeners();
    }

    /**
     * Returns false without copying when the text is empty, so an empty view never changes the
     * clipboard or shows the message.
     */
    private boolean copyText() {
        String value = getText().toString();
        if (!TextUtils.isEmpty(value)) {
            ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("label", value));
            CharSequence title = "";
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                // findViewById searches the parent's whole subtree, not only direct siblings. A
                // match that is not a TextView leaves the title as "".
                View view = ((ViewGroup) parent).findViewById(R.id.view_main_title);
                if (view instanceof TextView) {
                    title = ((TextView) view).getText();
                }
            }
            ToastHelper2.showToast(getContext().getResources().getString(R.string.copy_success, title));
            return true;
        }
        return false;
    }

    private void initListeners() {
        // Each constructor calls this, so every instance copies on a tap. The tap handler ignores
        // the result, while the long-press handler returns it, so a long press is consumed only
        // when a copy happened.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                copyText();
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return copyText();
            }
        });
    }
}
