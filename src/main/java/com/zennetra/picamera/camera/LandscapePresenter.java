package com.zennetra.picamera.camera;

/**
 * Marks the presenter that drives a player page in full-screen landscape; the pages swap
 * presenters on rotation by this role.
 */
public interface LandscapePresenter {
}
