/*
 * Base view holder for gallery grid cells, whose subclasses load a given file into their views
 * through bindContent.
 */
package com.zennetra.picamera.gallery.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

public abstract class ContentRecyclerHolder extends RecyclerView.ViewHolder {
    public ContentRecyclerHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void bindContent(File file);
}
