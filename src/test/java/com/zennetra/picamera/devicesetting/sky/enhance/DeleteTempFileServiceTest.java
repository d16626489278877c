/*
 * Creates two recordings in the app's record cache folder and runs the clear-all request through
 * the service by hand.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeleteTempFileServiceTest {

    // Leaving the custom alarm sound screen clears the recorder's temp_ files and keeps the others.
    @Test
    public void clearAllRemovesOnlyTempRecordings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getExternalCacheDir(), "record");
        dir.mkdirs();
        File temp = new File(dir, "temp_1.aac");
        File kept = new File(dir, "voice.aac");
        // createNewFile returns false for a file that already exists, so both files must be new
        // for this check to hold.
        assertTrue(temp.createNewFile() && kept.createNewFile());

        DeleteTempFileService.startClearAll(app);
        // Robolectric only records a started service, so the queued intent is taken and handled
        // directly on this thread.
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(DeleteTempFileService.class, intent).create().get().onHandleIntent(intent);

        assertFalse(temp.exists());
        assertTrue(kept.exists());
    }
}
