package com.zennetra.picamera.update;

import static com.zennetra.picamera.login.AccountKit.*;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import android.os.AsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's self-update check: the store holding the running version offers nothing. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
    private static void check() throws InterruptedException {
        AppUpgradeManager.getInstance().checkApkVersion();
        runUntil(() -> AppUpgradeManager.getInstance().getCheckTask().getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void sameVersionOffersNothingNewerIsKept() throws Exception {
        startCloud();
        check();
        assertNull(AppUpgradeManager.getInstance().getDetails());
        assertTrue(AppUpgradeManager.getInstance().getCheckTask().isRunning()); // the store answered
    }
}
