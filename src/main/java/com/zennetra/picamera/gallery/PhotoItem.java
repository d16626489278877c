/*
 * Wraps a gallery file with a selection flag and orders items by modification time, newest first.
 */
package com.zennetra.picamera.gallery;

import java.io.File;

public class PhotoItem implements Comparable<PhotoItem> {

    private File file;
    private boolean selected;

    public PhotoItem(File file) {
        this.file = file;
        this.selected = false;
    }

    @Override
    public int compareTo(PhotoItem item) {
        // The arguments are swapped so a larger lastModified sorts earlier; equal times compare as
        // 0.
        return Long.compare(item.getFile().lastModified(), this.getFile().lastModified());
    }

    public File getFile() {
        return file;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
