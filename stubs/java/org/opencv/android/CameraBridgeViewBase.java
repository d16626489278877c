// Stand-in for the modified OpenCV build's CameraBridgeViewBase listener types:
// CvCameraViewListener2 is the camera-view listener, CvCameraViewFrame a preview frame.
package org.opencv.android;

import org.opencv.core.Mat;

public interface CameraBridgeViewBase {
    interface CvCameraViewListener2 {
        void onCameraViewStarted(int width, int height);

        void onCameraViewStopped();

        /** A frame arrived; returns the matrix to show. */
        Mat onCameraFrame(CvCameraViewFrame frame);
    }

    interface CvCameraViewFrame {
        Mat rgba();
    }
}
