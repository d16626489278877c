/*
 * List refresh callback, with constants naming the refresh kinds: none, pull and load-more.
 */
package com.zennetra.picamera.base;

public interface ListRefreshCallback {
    int REFRESH_NONE = 0;
    int REFRESH_PULL = 1;
    int REFRESH_LOAD_MORE = 2;

    void onRefresh2();

    void onItemChanged(int position, boolean fromCloud);
}
