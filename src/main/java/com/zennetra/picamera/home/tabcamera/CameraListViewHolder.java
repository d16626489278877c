/*
 * Holder that binds a CameraInfo by calling setData on its item view, treating any view that is
 * not a CameraItemView as a TvVideoCallItemView.
 */
package com.zennetra.picamera.home.tabcamera;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.bean.CameraInfo;

public class CameraListViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "CameraListViewHolder";

    public CameraListViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void bindData(CameraInfo data) {
        // A view of neither type fails the cast with ClassCastException.
        if (itemView instanceof CameraItemView) {
            ((CameraItemView) itemView).setData(data);
        } else {
            ((TvVideoCallItemView) itemView).setData(data);
        }
    }
}
