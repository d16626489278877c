// Stand-in for the modified OpenCV build's Utils: bitmapToMat copies a bitmap's pixels into
// a matrix.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.Mat;

public class Utils {
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        mat.fromBitmap(bitmap);
    }
}
