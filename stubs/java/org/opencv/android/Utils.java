// Stand-in for the modified OpenCV build's Utils (obfuscated names kept): a(bitmap, mat) copies
// a bitmap's pixels into a matrix (bitmapToMat).
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.Mat;

public class Utils {
    public static void a(Bitmap bitmap, Mat mat) {
        mat.fromBitmap(bitmap);
    }
}
