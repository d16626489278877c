package com.zennetra.picamera.utils;

import com.zennetra.picamera.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens between onStart and onStop (the last started is the current one), and the
 * process-wide "mobile network tip already shown" flag of the players.
 */
public class ActivityTracker {
    private final List<BaseActivity> activities = new ArrayList<>();
    private boolean playerTipMobileNetwork = false;

    public synchronized void register(BaseActivity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void unregister(BaseActivity activity) {
        activities.remove(activity);
    }

    /**
     * The most recently started screen still started, or null.
     */
    public synchronized BaseActivity getCurrentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized boolean hasPlayerTipMobileNetwork() {
        return playerTipMobileNetwork;
    }

    public synchronized void setPlayerTipMobileNetwork(boolean shown) {
        playerTipMobileNetwork = shown;
    }
}
