/*
 * Shows short messages as toasts through the application context. The two message methods keep a
 * weak reference to the last toast and cancel it before showing a new one, so a new message
 * replaces the old instead of queueing after it. showNotificationBar builds a full-width toast at
 * the top of the screen and neither records nor cancels any other toast.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;

import java.lang.ref.WeakReference;

public class ToastHelper2 {

    private static final String TAG = "SkyToast";

    /**
     * Weak, so it does not keep a shown toast alive; get() returns null once the toast has been
     * collected.
     */
    private static WeakReference<Toast> lastToast;

    public static void showToast(String msg) {
        showToastWithDuration(msg, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(String msg, int duration) {
        Toast preToast = null;
        if (lastToast != null) {
            preToast = lastToast.get();
        }

        if (preToast != null) {
            preToast.cancel();
        }

        // Durations other than the two Toast constants are logged and replaced by LENGTH_SHORT.
        if (duration != Toast.LENGTH_LONG && duration != Toast.LENGTH_SHORT) {
            AppLog.info(TAG, "param invalid, set duration:" + Toast.LENGTH_SHORT);
            duration = Toast.LENGTH_SHORT;
        }

        Context context = App.getInstance().getApplicationContext();
        Toast toast = new Toast(context);
        // Recorded before show so the next call can cancel this toast.
        lastToast = new WeakReference<>(toast);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_toast, null);
        TextView textView = view.findViewById(R.id.view_message);
        textView.setText(msg);
        toast.setView(view);
        toast.setDuration(duration);
        // Centred on screen and moved 100 px up from the centre.
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, -100);
        toast.show();
    }

    public static void showPositionedToast(String msg, int gravity, int xOffset, int yOffset) {
        Toast preToast = null;
        if (lastToast != null) {
            preToast = lastToast.get();
        }

        if (preToast != null) {
            preToast.cancel();
        }

        // Always uses LENGTH_LONG, whatever the caller wants.
        Toast toast = Toast.makeText(App.getInstance().getApplicationContext(), msg, Toast.LENGTH_LONG);
        lastToast = new WeakReference<>(toast);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }

    public static void showNotificationBar() {
        Context context = App.getInstance().getApplicationContext();
        Toast toast = new Toast(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_notification, null);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        // Full display width, height set by the layout's content.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(point.x, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, 0);
        // Lets the toast's view be laid out as if fullscreen, under the status bar.
        toast.getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        toast.show();
    }
}
