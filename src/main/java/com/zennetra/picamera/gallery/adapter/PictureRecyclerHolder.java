/*
 * Grid cell for one picture: bindContent loads the file as a thumbnail, and the two icon setters
 * let the adapter show selection mode and each picture's selected state.
 */
package com.zennetra.picamera.gallery.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.zennetra.picamera.R;

import java.io.File;

public class PictureRecyclerHolder extends ContentRecyclerHolder {
    public final static int ITEM_LAYOUT = R.layout.item_gallery_time_group_picture_content;

    private ImageView image;
    private ImageView selectIcon;

    public PictureRecyclerHolder(@NonNull View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.view_time_group_content_image);
        selectIcon = itemView.findViewById(R.id.view_select_icon);
    }

    @Override
    public void bindContent(File file) {
        // A null file leaves the image view as it is.
        if (null != file) {
            // Glide decodes at most 200 by 200 pixels and shows the default drawable until the
            // load finishes.
            Glide.with(image).asDrawable().override(200, 200).load(file.getAbsoluteFile()).placeholder(R.drawable.default_image).into(image);
        }
    }

    /**
     * Hides with INVISIBLE, so the icon keeps its layout space.
     */
    public void setSelectIconVisible(boolean visibility) {
        if (visibility) {
            selectIcon.setVisibility(View.VISIBLE);
        } else {
            selectIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True makes the icon VISIBLE and false makes it GONE. The icon then takes no layout space,
     * unlike the INVISIBLE set by setSelectIconVisible.
     */
    public void setSelectIconShown(boolean shown) {
        if (shown) {
            selectIcon.setVisibility(View.VISIBLE);
        } else {
            selectIcon.setVisibility(View.GONE);
        }
    }
}
