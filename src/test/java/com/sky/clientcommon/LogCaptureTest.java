package com.sky.clientcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.sky.clientcommon.log.CrashHandler;
import com.sky.clientcommon.log.LogFileUtil;
import com.sky.clientcommon.log.LogcatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogCaptureTest {

    // A crash is written to a log file before the previous handler runs; the log screen lists
    // the file and shows its text when the row is tapped.
    @Test
    public void crashLogIsWrittenAndShownByTheLogScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        try {
            CrashHandler handler = CrashHandler.getInstance(app);
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("camera boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals("camera boom", passedOn.get(0).getMessage());
        File[] files = LogFileUtil.getLogFiles(app);
        assertEquals(1, files.length);

        LogcatActivity screen = Robolectric.buildActivity(LogcatActivity.class).setup().get();
        ListView list = screen.findViewById(com.sky.clientcommon.R.id.lv_logcats);
        assertTrue(String.valueOf(list.getAdapter().getItem(0)).endsWith(files[0].getName()));
        list.performItemClick(null, 0, 0);
        WebView page = screen.findViewById(com.sky.clientcommon.R.id.wv_display_logcat);
        assertTrue(shadowOf(page).getLastLoadData().data.contains("camera boom"));
        assertEquals(View.VISIBLE, screen.findViewById(com.sky.clientcommon.R.id.layout_display_logcat).getVisibility());
    }
}
