package com.zennetra.picamera.base;

/**
 * A screen driven by a BasePresenter; initViews looks up its views.
 */
public interface BaseView {
    void initViews();
}
