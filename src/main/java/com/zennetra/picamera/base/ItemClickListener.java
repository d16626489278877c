/*
 * Click callback for an item in a ViewGroup, giving the parent, the clicked view and its position.
 */
package com.zennetra.picamera.base;

import android.view.View;
import android.view.ViewGroup;

public interface ItemClickListener {
    void onItemClick(ViewGroup parent, View view, int position);
}
