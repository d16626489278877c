// Stand-in for the modified OpenCV build's BaseLoaderCallback: onManagerConnected(status) is the
// loader's report; its default handling for a failed load closes the activity.
package org.opencv.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class BaseLoaderCallback {
    private final Context context;

    public BaseLoaderCallback(Context context) {
        this.context = context;
    }

    public void onManagerConnected(int status) {
        if (status != 0) {
            Log.e("OpenCVLoader", "OpenCV library not loaded, status " + status);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }
}
