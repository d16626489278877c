/*
 * Lets a view expose the data object it currently shows.
 */
package com.zennetra.picamera.home.tabmessage;

public interface ViewDataProvider<T> {
    T getViewData();
}
