package com.zennetra.picamera.uploadlog;

import static com.zennetra.picamera.login.AccountKit.*;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.zennetra.picamera.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.AccountPaths;

/** Log upload: an empty description is refused; a described problem uploads the log and files it. */
@RunWith(RobolectricTestRunner.class)
public class UploadLogActivityTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    @BeforeClass
    public static void start() throws Exception {
        startCloud();
    }

    @Test
    public void describedProblemUploadsLogWithFeedback() throws Exception {
        UploadLogActivity screen = Robolectric.buildActivity(UploadLogActivity.class).setup().get();
        screen.findViewById(R.id.view_submit).performClick();
        assertEquals(screen.getString(R.string.input_question_describe), toast());
        ((EditText) screen.findViewById(R.id.view_input_description)).setText("video stops");
        screen.findViewById(R.id.view_submit).performClick();
        String done = screen.getString(R.string.log_upload_success);
        runUntil(() -> done.contentEquals(((TextView) screen.findViewById(R.id.view_upload_state)).getText()));
        assertTrue(AccountPaths.of(cloud).feedback(1).endsWith("\nvideo stops"));
    }

    /** Text typed after the tap on submit, while the upload runs, is not what gets filed. */
    @Test
    public void feedbackCarriesTheTextAsSubmitted() throws Exception {
        UploadLogActivity screen = Robolectric.buildActivity(UploadLogActivity.class).setup().get();
        EditText description = screen.findViewById(R.id.view_input_description);
        description.setText("no sound");
        screen.findViewById(R.id.view_submit).performClick();
        description.setText("edited later");
        String done = screen.getString(R.string.log_upload_success);
        try {
            runUntil(() -> done.contentEquals(((TextView) screen.findViewById(R.id.view_upload_state)).getText()));
            String filed = null;
            for (int id = 1; AccountPaths.of(cloud).feedback(id) != null; id++) {
                filed = AccountPaths.of(cloud).feedback(id);
            }
            assertTrue(filed, filed.endsWith("\nno sound"));
        } finally {
            // the other case reads the first feedback filed, so it gets a fresh stand-in
            stopCloud();
            startCloud();
        }
    }
}
