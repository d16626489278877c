// Stand-in for the panorama library's native stitcher (its detector model is not here): PanoDo
// lays the captured frames side by side, in the order given, scaled to the first frame's height,
// and writes the result as a JPEG to outPath. The layout file (paFile) is not read. It returns
// the x offset of each frame in the panorama, or null when no frame could be read or written.
package com.zennetra.panorama;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.File;
import java.io.FileOutputStream;

public class MobileNetssd {
    private String workDir;

    public boolean Init(String workDir) {
        this.workDir = workDir;
        return workDir != null;
    }

    public int[] PanoDo(String[] inputs, String outPath, String paFile, int mode) {
        if (workDir == null || inputs == null || outPath == null) {
            return null;
        }
        Bitmap[] frames = new Bitmap[inputs.length];
        int height = 0;
        int width = 0;
        for (int i = 0; i < inputs.length; i++) {
            Bitmap b = BitmapFactory.decodeFile(inputs[i]);
            if (b == null) {
                continue;
            }
            if (height == 0) {
                height = b.getHeight();
            }
            frames[i] = b.getHeight() == height ? b : PhotoUtil.scaleBitmap(b, height / (float) b.getHeight());
            width += frames[i].getWidth();
        }
        if (width == 0) {
            return null;
        }
        Bitmap pano = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pano);
        int[] offsets = new int[inputs.length];
        int x = 0;
        for (int i = 0; i < frames.length; i++) {
            offsets[i] = x;
            if (frames[i] != null) {
                canvas.drawBitmap(frames[i], x, 0, null);
                x += frames[i].getWidth();
            }
        }
        File out = new File(outPath);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(out)) {
            return pano.compress(Bitmap.CompressFormat.JPEG, 90, fos) ? offsets : null;
        } catch (Exception e) {
            return null;
        }
    }

    public void Destory() {
        workDir = null;
    }
}
