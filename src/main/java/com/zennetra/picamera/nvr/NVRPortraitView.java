/*
 * Joins player control and activity lifecycle callbacks into one contract for the portrait
 * presenter.
 */
package com.zennetra.picamera.nvr;

import com.zennetra.picamera.base.ActivityLifecycle;
import com.zennetra.picamera.nvr.listener.PlayerControl;

public interface NVRPortraitView extends PlayerControl, ActivityLifecycle {

}
