/*
 * Exercises library code the model relies on. DownloadTask and DownloadManager fetch from a local
 * HttpServer and check each file's md5. MqttMessageDispatcher routes push messages to a listener,
 * and MotionAreaView moves its region under a drag. The server is started before each test on a
 * free port and stopped after it. It serves BODY at /fw.bin and counts requests in hits, so a test
 * can prove a file was fetched once. Recorder collects download callbacks as strings, and last
 * waits for the first event after "start".
 */
package com.zennetra.picamera.model;

import static com.zennetra.picamera.login.AccountKit.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sky.clientcommon.download.DownloadCallback;
import com.sky.clientcommon.download.DownloadManager;
import com.sky.clientcommon.download.DownloadTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.cloud.mqtt.MessageListener;
import app.cloud.mqtt.MqttMessageDispatcher;

@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {
    // screens left open would go on with their timers and polls into a later test's set-up
    @org.junit.After
    public void closeScreens() {
        com.zennetra.picamera.login.AccountKit.closeScreens();
    }

    /**
     * Served as the file and hashed as the expected md5, so a correct download matches both.
     */
    private static final byte[] BODY = "firmware-image-bytes".getBytes();
    private HttpServer server;
    /**
     * Raised by the server's handler on each request to /fw.bin; it is read only after a download
     * has finished.
     */
    private int hits;
    private String url;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, so tests never clash over a fixed one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/fw.bin", ex -> {
            hits++;
            ex.sendResponseHeaders(200, BODY.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(BODY);
            }
        });
        server.start();
        // Built from the port actually bound, which differs from run to run.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/fw.bin";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Lowercase hex, two digits per byte: a byte of 10 gives "0a" and a byte of -1 gives "ff", so
     * the result is always 32 characters.
     */
    private static String md5(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /**
     * Progress is not recorded, so the last entry is always "start" or an ending event; the list
     * is synchronized because DownloadManager may call back from its own thread while the test
     * reads.
     */
    private static class Recorder implements DownloadCallback {
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        public boolean requiresMainThread() { return false; }
        public void onComplete(String u, String path) { events.add("complete " + path); }
        public void onStart(String u) { events.add("start"); }
        public void onCancel(String u) { events.add("cancel"); }
        public void onProgress(String u, long done, long total) { }
        public void onFailed(String u, String msg) { events.add("failed"); }
    }

    @Test
    public void downloadTaskSavesCheckedFileAndReportsComplete() throws Exception {
        File dst = new File(Files.createTempDirectory("dl").toFile(), "fw.bin");
        Recorder rec = new Recorder();
        // run() is called directly on the test thread, so every event is recorded by the time it
        // returns.
        new DownloadTask("fw", url, dst.getPath(), md5(BODY), false, BODY.length, rec).run();
        assertEquals("complete " + dst.getPath(), rec.events.get(rec.events.size() - 1));
        assertArrayEquals(BODY, Files.readAllBytes(dst.toPath()));
    }

    @Test
    public void downloadTaskWithWrongMd5FailsAndKeepsNoFile() throws Exception {
        File dst = new File(Files.createTempDirectory("dl").toFile(), "fw.bin");
        Recorder rec = new Recorder();
        // The md5 of other bytes cannot match what the server sends, so the check has to fail.
        new DownloadTask("fw", url, dst.getPath(), md5("other".getBytes()), false, BODY.length, rec).run();
        assertEquals("failed", rec.events.get(rec.events.size() - 1));
        // A file that failed the check must not be left where a later reader could take it as
        // complete.
        assertFalse(dst.exists());
    }

    /**
     * Waits until the newest event is something other than "start", which here can only be
     * complete, cancel or failed.
     */
    private static String last(Recorder rec) throws InterruptedException {
        runUntil(() -> !rec.events.isEmpty() && !rec.events.get(rec.events.size() - 1).equals("start"));
        return rec.events.get(rec.events.size() - 1);
    }

    // A file the manager already holds with the right md5 is reported complete without a new request.
    @Test
    public void managerDownloadsOnceThenReportsTheKeptFile() throws Exception {
        DownloadManager manager = new DownloadManager(RuntimeEnvironment.getApplication(), 1);
        Recorder first = new Recorder(), again = new Recorder();
        // Given only a name, the manager chooses where the file goes; the path it reports comes
        // back in the "complete" event.
        manager.download(url, "fw.bin", md5(BODY), BODY.length, first);
        String done = last(first);
        assertTrue(done, done.startsWith("complete "));
        // The same url, name and md5 again: the manager finds its kept file and reports it.
        manager.download(url, "fw.bin", md5(BODY), BODY.length, again);
        assertEquals(done, last(again));
        // One request in all proves the second call was answered from the kept file.
        assertEquals(1, hits);
        // Released so its worker does not outlive the test.
        manager.release();
    }

    @Test
    public void pushDispatcherHandsMessageWithTypeAndTopicToListener() throws Exception {
        final BlockingQueue<String> got = new ArrayBlockingQueue<>(4);
        MqttMessageDispatcher dispatcher = new MqttMessageDispatcher();
        dispatcher.setListener(new MessageListener() {
            public void onMessage(int type, String topic, String payload) { got.add(type + " " + topic + " " + payload); }
            public void onPayload(String payload) { got.add("payload " + payload); }
            public void onTopicList(String appName) { }
            public void onConnected(String appName) { }
            public void onError(int code, String s, String s1) { }
        });
        // The third argument is the message type: 1003 reaches onMessage with topic and payload,
        // while 50 reaches onPayload with the payload alone.
        dispatcher.onCallback("/user/alarm", "{\"type\":1}", 1003);
        dispatcher.onCallback("/user/ack", "req-7", 50);
        assertEquals("1003 /user/alarm {\"type\":1}", got.poll(5, TimeUnit.SECONDS));
        assertEquals("payload req-7", got.poll(5, TimeUnit.SECONDS));
        // Each callback is delivered once, with nothing extra.
        assertTrue(got.isEmpty());
    }

    // The motion-area editor (a region set, video playing) moves the region with a one-finger drag
    // started inside it, by as much as the finger moved: in one long move and in many short ones.
    @Test
    public void motionAreaFollowsAOneFingerDrag() {
        com.evderix.jcoplus.ui.alarm.motion.MotionAreaView v = new com.evderix.jcoplus.ui.alarm.motion.MotionAreaView(RuntimeEnvironment.getApplication());
        int[] got = new int[4];
        v.setDragStateChangeListener(new com.evderix.jcoplus.ui.alarm.motion.MotionAreaView.DragListener() {
            public void onStart() { }
            public void onRegionChanged(int l, int t, int r, int b) { got[0] = l; got[1] = t; got[2] = r; got[3] = b; }
            public void onDragFinished() { }
        });
        // Cells 2 to 8 across and 2 to 6 down, in the same left, top, right, bottom order the
        // listener reports.
        v.setRegion(2, 2, 8, 6);
        v.setVideoPlaying(true);
        // cells 29 x 20 px, 30 x 21 with their lines: the region spans x 60-270, y 42-147
        v.measure(android.view.View.MeasureSpec.makeMeasureSpec(661, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(379, android.view.View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 661, 379);
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(661, 379, android.graphics.Bitmap.Config.ARGB_8888));
        // Drawn before the first touch, as a view on screen would be.
        v.draw(canvas);
        // (165, 95) lies inside the region's x 60-270, y 42-147, so the drag moves the region
        // rather than resizing it.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 165, 95, 0));
        // 120 px to the right is four 30 px columns, so left 2 and right 8 become 6 and 12, with
        // rows unchanged.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 285, 95, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 285, 95, 0));
        v.draw(canvas);
        assertArrayEquals(new int[]{6, 2, 12, 6}, got);
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 285, 95, 0));
        for (int i = 1; i <= 80; i++) {
            // Eighty steps of 1.5 px add up to 120 px back, though each step is far less than a
            // cell; the region only returns to column 2 if the view adds the steps up instead of
            // rounding each one away.
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 285 - 1.5f * i, 95, 0));
        }
        // 165 is where the first drag began, so the region should be back where it started.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 165, 95, 0));
        v.draw(canvas);
        assertArrayEquals(new int[]{2, 2, 8, 6}, got);
    }
}
