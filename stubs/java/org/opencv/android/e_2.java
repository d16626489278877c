// Stand-in for the modified OpenCV build's CameraBridgeViewBase listener types (obfuscated names
// kept): c_2 is the camera-view listener (g = view started with the frame size, f = view stopped,
// z0 = a frame arrived, returning the matrix to show), b_2 a preview frame (b() its RGBA matrix).
package org.opencv.android;

import org.opencv.core.Mat;

public interface e_2 {
    interface c_2 {
        void g(int width, int height);

        void f();

        Mat z0(b_2 frame);
    }

    interface b_2 {
        Mat b();
    }
}
