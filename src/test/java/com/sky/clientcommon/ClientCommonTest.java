/*
 * Exercises the com.sky.clientcommon helpers under Robolectric: the network task manager's
 * run-and-remove cycle, the install manager's failure report for an APK that does not exist, and
 * the crash handler together with the log screen that lists and shows what it wrote. Background
 * work is awaited through a latch, a blocking queue or AccountKit.runUntil, never assumed finished
 * when the call returns. The crash test swaps the process-wide default uncaught handler and puts
 * it back in a finally block, because that handler is global state every test shares.
 */
package com.sky.clientcommon;

import static com.zennetra.picamera.login.AccountKit.runUntil;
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
public class ClientCommonTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }


    // A network task runs once on the pool and then leaves the table; a cancelled one is skipped.
    @Test
    public void networkTaskRunsThenLeavesTheTable() throws Exception {
        // The manager is a singleton, so the ids 41 and 42 must not clash with tasks other tests
        // leave in its table.
        NetworkTaskManager manager = NetworkTaskManager.getInstance();
        java.util.concurrent.CountDownLatch ran = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.atomic.AtomicInteger runs = new java.util.concurrent.atomic.AtomicInteger();
        Update cancelled = new Update(41) {
            protected void doWork() { runs.incrementAndGet(); }
        };
        // Cancelled before it is submitted, so the manager receives a task already marked
        // cancelled.
        cancelled.cancel();
        manager.submit(cancelled);
        manager.submit(new Update(42) {
            protected void doWork() { runs.incrementAndGet(); ran.countDown(); }
        });
        // The latch shows only that task 42's work ran; leaving the table may happen after doWork
        // returns, hence the separate wait on the next line.
        assertTrue(ran.await(5, java.util.concurrent.TimeUnit.SECONDS));
        runUntil(() -> manager.getTask(42) == null && manager.getTask(41) == null);
        assertEquals(null, manager.getTask(42));
        assertEquals(null, manager.getTask(41));
        // One run in all means task 41's doWork never ran.
        assertEquals(1, runs.get());
    }

    // An APK that is not there fails through both installers and the caller is told why.
    @Test
    public void missingApkInstallReportsFailure() throws Exception {
        // Capacity one is enough, since a single success or failure is expected; isMainThread
        // returning false lets the callback come on any thread.
        java.util.concurrent.BlockingQueue<String> got = new java.util.concurrent.ArrayBlockingQueue<>(1);
        // held here: the manager keeps callbacks weakly
        com.sky.clientcommon.install.InstallCallback cb = new com.sky.clientcommon.install.InstallCallback() {
            public void onSuccess(String apkPath, String packageName) { got.add("ok"); }
            public void onFailed(String apkPath, String packageName, int code, String failMessage) { got.add(code + " " + failMessage); }
            public boolean isMainThread() { return false; }
        };
        new com.sky.clientcommon.install.InstallManager(RuntimeEnvironment.getApplication()).install("/nowhere/cam.apk", "com.cam", cb);
        String result = got.poll(10, java.util.concurrent.TimeUnit.SECONDS);
        // The message is passed to assertTrue so a failure shows the code and text actually
        // reported; the code must be -1000000 followed by a space.
        assertTrue(result, result.startsWith("-1000000 "));
        // Using cb after the wait keeps it strongly reachable until the result is in, so the
        // manager's weak reference cannot be cleared mid-install.
        assertTrue(cb.toString() != null);
    }


    // A crash is written to a log file before the previous handler runs; the log screen lists
    // the file and shows its text when the row is tapped.
    @Test
    public void crashLogIsWrittenAndShownByTheLogScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<>();
        // A recording handler replaces the real one, so passing the crash on only adds it to the
        // list instead of ending the run.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        try {
            CrashHandler handler = CrashHandler.getInstance(app);
            // The handler is called directly on this thread rather than through a real uncaught
            // throw.
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("camera boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals("camera boom", passedOn.get(0).getMessage());
        File[] files = LogFileUtil.getLogFiles(app);
        // Exactly one file is expected, which holds because Robolectric gives each test a fresh
        // application and files directory.
        assertEquals(1, files.length);

        // setup() takes the activity through create, start and resume, so its list is filled
        // before it is read.
        LogcatActivity screen = Robolectric.buildActivity(LogcatActivity.class).setup().get();
        ListView list = screen.findViewById(com.sky.clientcommon.R.id.lv_logcats);
        assertTrue(String.valueOf(list.getAdapter().getItem(0)).endsWith(files[0].getName()));
        // A null view is accepted here; position and id 0 select the row whose file name was just
        // checked.
        list.performItemClick(null, 0, 0);
        WebView page = screen.findViewById(com.sky.clientcommon.R.id.wv_display_logcat);
        // The shadow records the data last passed to loadDataWithBaseURL, which must include the
        // crash message written earlier.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("camera boom"));
        assertEquals(View.VISIBLE, screen.findViewById(com.sky.clientcommon.R.id.layout_display_logcat).getVisibility());
    }
}
