/*
 * Callback for a view being dragged or clicked, with its position.
 */
package com.zennetra.picamera.nvr.listener;

import android.view.View;

public interface ViewActionListener {
    public void onItemDrag(View view, int dragPosition);
    public void onItemClick2(View view, int clickPosition);
}
