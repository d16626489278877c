/*
 * Redeclares the move, press and release callbacks of RockerView.OnRockerEventListener as
 * abstract, so a subclass must implement each one.
 */
package com.zennetra.picamera.camera;

import com.zennetra.picamera.camera.view.RockerView;

public abstract class RockerListenerAdapter implements RockerView.OnRockerEventListener
{
    public abstract void onRockerMoved(RockerView rockerView);

    public abstract void onRockerPressed();

    public abstract void onRockerReleased();
}
