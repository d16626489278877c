// Stand-in for the modified OpenCV build's Mat (obfuscated names kept): an RGBA pixel matrix.
// B0() cols, l() rows, z0(a, b) column range, j(a, b) row range, V() the matrix's native handle
// (here a number handed out per matrix, as the native address would be).
package org.opencv.core;

public class Mat {
    private static long nextHandle = 1;

    private int[] pixels = new int[0];
    private int stride;
    private int offset;
    private int cols;
    private int rows;
    private final long handle;

    public Mat() {
        synchronized (Mat.class) {
            handle = nextHandle++;
        }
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
    public Mat z0(int start, int end) {
        Mat m = share();
        m.offset = offset + start;
        m.cols = Math.max(0, end - start);
        return m;
    }

    /** The sub-matrix of rows [start, end), sharing this matrix's pixels. */
    public Mat j(int start, int end) {
        Mat m = share();
        m.offset = offset + start * stride;
        m.rows = Math.max(0, end - start);
        return m;
    }

    public int B0() {
        return cols;
    }

    public int l() {
        return rows;
    }

    public long V() {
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
