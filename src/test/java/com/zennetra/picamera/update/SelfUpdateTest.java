package com.zennetra.picamera.update;

import static com.zennetra.picamera.login.AccountKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;

import com.zennetra.picamera.R;
import com.zennetra.picamera.mine.AboutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import standin.cloud.AccountPaths;

/** The app's self-update: check, dialog, download (checked against the record's MD5), install. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    private static void check() throws InterruptedException {
        AppUpgradeManager.getInstance().checkApkVersion();
        runUntil(() -> AppUpgradeManager.getInstance().getCheckTask().getStatus() == AsyncTask.Status.FINISHED);
    }

    /** A new process: the manager keeps its first obtained version for the process's life, and
     * FileProvider its roots (each Robolectric test has other folders). */
    @Before
    @After
    public void newProcess() throws Exception {
        java.lang.reflect.Field f = AppUpgradeManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        f = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((java.util.Map<?, ?>) f.get(null)).clear();
    }

    @Test
    public void sameVersionOffersNothingNewerIsKept() throws Exception {
        startCloud();
        check();
        assertNull(AppUpgradeManager.getInstance().getDetails());
        assertTrue(AppUpgradeManager.getInstance().getCheckTask().isRunning()); // the store answered
    }

    /** The check runs while a screen starts, "upgrade now" is tapped; returns the APK's path. */
    private static File upgrade(int versionCode) throws Exception {
        ActivityController<AboutActivity> screen = Robolectric.buildActivity(AboutActivity.class).create();
        AppUpgradeManager.getInstance().checkApkVersion();
        screen.start().resume().visible();
        androidx.fragment.app.DialogFragment dialog = runUntil(() -> (androidx.fragment.app.DialogFragment)
                screen.get().getSupportFragmentManager().findFragmentByTag("normalUpgradeDialog"));
        dialog.getDialog().findViewById(R.id.view_right).performClick();
        return new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "apkUpgradeFiles/SkyPiCamera_v" + versionCode + ".apk");
    }

    @Test
    public void newerVersionDownloadsAndOpensInstaller() throws Exception {
        byte[] apk = new byte[50000];
        new java.util.Random(1).nextBytes(apk);
        AccountPaths.of(startCloud()).publishApp(20109, apk);
        File file = upgrade(20109);
        Intent install = runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue(java.util.Arrays.equals(apk, java.nio.file.Files.readAllBytes(file.toPath())));
    }

    @Test
    public void fileNotMatchingItsMd5IsRefused() throws Exception {
        byte[] apk = new byte[50000];
        AccountPaths.of(startCloud()).publishApp(20110, apk);
        apk[0] = 1; // the file on the server changed after its record was made
        File file = upgrade(20110);
        assertNotNull(runUntil(() -> toast()));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.download_apk_failure), toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(!file.exists());
    }
}
