// Stand-in for the modified OpenCV build's Mat: an RGBA pixel matrix. getNativeObjAddr() is its
// native handle (here a number handed out per matrix, as the native address would be; fromHandle
// looks it up again, as native code reads the matrix at that address).
package org.opencv.core;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Mat {
    private static long nextHandle = 1;
    private static final Map<Long, WeakReference<Mat>> HANDLES = new HashMap<>();

    private int[] pixels = new int[0];
    private int stride;
    private int offset;
    private int cols;
    private int rows;
    private final long handle;

    public Mat() {
        synchronized (Mat.class) {
            handle = nextHandle++;
            for (Iterator<WeakReference<Mat>> it = HANDLES.values().iterator(); it.hasNext(); ) {
                if (it.next().get() == null) {
                    it.remove();
                }
            }
            HANDLES.put(handle, new WeakReference<>(this));
        }
    }

    /** The matrix a native handle (getNativeObjAddr()) names, or null once it is gone. */
    public static synchronized Mat fromHandle(long handle) {
        WeakReference<Mat> ref = HANDLES.get(handle);
        return ref == null ? null : ref.get();
    }

    /** The matrix's ARGB pixels, row by row (cols x rows). */
    public int[] getPixels() {
        int[] out = new int[cols * rows];
        for (int r = 0; r < rows; r++) {
            System.arraycopy(pixels, offset + r * stride, out, r * cols, cols);
        }
        return out;
    }

    /** Fills the matrix with a bitmap's pixels (used by Utils and JavaCameraView). */
    public void fromBitmap(android.graphics.Bitmap bitmap) {
        cols = bitmap.getWidth();
        rows = bitmap.getHeight();
        stride = cols;
        offset = 0;
        pixels = new int[cols * rows];
        bitmap.getPixels(pixels, 0, cols, 0, 0, cols, rows);
    }

    /** The sub-matrix of columns [start, end), sharing this matrix's pixels. */
    public Mat colRange(int start, int end) {
        Mat m = share();
        m.offset = offset + start;
        m.cols = Math.max(0, end - start);
        return m;
    }

    /** The sub-matrix of rows [start, end), sharing this matrix's pixels. */
    public Mat rowRange(int start, int end) {
        Mat m = share();
        m.offset = offset + start * stride;
        m.rows = Math.max(0, end - start);
        return m;
    }

    public int cols() {
        return cols;
    }

    public int rows() {
        return rows;
    }

    public long getNativeObjAddr() {
        return handle;
    }

    private Mat share() {
        Mat m = new Mat();
        m.pixels = pixels;
        m.stride = stride;
        m.offset = offset;
        m.cols = cols;
        m.rows = rows;
        return m;
    }
}
