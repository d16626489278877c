/*
 * GLSurfaceView that registers itself as its own touch listener and reports only the first-finger
 * press, together with the view's current width and height, to an optional TouchListener.
 */
package com.zennetra.picamera.videorecord.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TouchGLSurfaceView extends GLSurfaceView  implements View.OnTouchListener{
    public TouchGLSurfaceView(Context context) {
        this(context, null);
    }

    public TouchGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    private TouchListener touchListener;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is forwarded. Returning false leaves every event to the view's normal
        // touch handling as well.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (touchListener != null) {
                    touchListener.onTouchAt(event, v.getWidth(), v.getHeight());
                }
        }
        return false;
    }

    public interface TouchListener{
        void onTouchAt(MotionEvent event, int width, int height);
    }

    public void setTouchListener(TouchListener l){
        touchListener = l;
    }

}
