/*
 * Sends one state change to a mixed list of BaseListener objects, passing it only to items that
 * implement the matching listener interface and skipping the rest. Each method walks the list in
 * order, so an item that implements several interfaces is reached by each matching method. The
 * list must not be null.
 */
package com.zennetra.picamera.utils;

import com.zennetra.picamera.delegate.BaseListener;
import com.zennetra.picamera.delegate.CameraStateListener;
import com.zennetra.picamera.delegate.ConnectionListener;
import com.zennetra.picamera.delegate.FlashListener;
import com.zennetra.picamera.delegate.FocusListener;
import com.zennetra.picamera.delegate.ShutterListener;
import com.zennetra.picamera.delegate.StateListener;

import java.util.List;

public class ItemListUtils {

    public static void setToggleStates(List<BaseListener> listeners, boolean state) {
        for (BaseListener item : listeners) {
            if (item instanceof StateListener) {
                StateListener stateItem = (StateListener) item;
                stateItem.setEnabled(state);
            }
        }
    }

    /**
     * The visibility flag is delivered as a focus change to FocusListener items.
     */
    public static void setVisibilityStates(List<BaseListener> listeners, boolean visibility) {
        for (BaseListener item : listeners) {
            if (item instanceof FocusListener) {
                FocusListener focusItem = (FocusListener) item;
                focusItem.onFocusChanged(visibility);
            }
        }
    }

    public static void setSlideStates(List<BaseListener> listeners, boolean state) {
        for (BaseListener item : listeners) {
            if (item instanceof ShutterListener) {
                ShutterListener slideItem = (ShutterListener) item;
                slideItem.onShutterChanged(state);
            }
        }
    }

    public static void setLockStates(List<BaseListener> listeners, boolean state) {
        for (BaseListener item : listeners) {
            if (item instanceof FlashListener) {
                FlashListener lockItem = (FlashListener) item;
                lockItem.onFlashChanged(state);
            }
        }
    }

    /**
     * No click is performed; each CameraStateListener just receives onStart.
     */
    public static void triggerClickItems(List<BaseListener> listeners) {
        for (BaseListener tmpItem : listeners) {
            if (tmpItem instanceof CameraStateListener) {
                CameraStateListener beginItem = (CameraStateListener) tmpItem;
                beginItem.onStart();
            }
        }
    }

    /**
     * Reports a lost network to each ConnectionListener. setRefreshEnabled below sends its flag to
     * the same listeners through onNetworkChanged.
     */
    public static void refreshItems(List<BaseListener> listeners) {
        for (BaseListener tmpItem : listeners) {
            if (tmpItem instanceof ConnectionListener) {
                ConnectionListener offlineItem = (ConnectionListener) tmpItem;
                offlineItem.onNetworkLost();
            }
        }
    }

    public static void setRefreshEnabled(List<BaseListener> listeners, boolean state) {
        for (BaseListener tmpItem : listeners) {
            if (tmpItem instanceof ConnectionListener) {
                ConnectionListener offlineItem = (ConnectionListener) tmpItem;
                offlineItem.onNetworkChanged(state);
            }
        }
    }
}
