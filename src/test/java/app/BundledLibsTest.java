/*
 * Robolectric tests that drive the app's schedule, event bus, alarm area views, auth and OTA
 * callbacks, package reading and mesh session code through their public calls and check the
 * results. The two access message tests each set the self node on MeshManager and build their own
 * handler, so each starts from its own node and handler.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.view.MotionEvent;

import android.graphics.Point;
import android.view.View;

import com.evderix.jcoplus.ui.alarm.human.HumanView;
import com.evderix.jcoplus.ui.alarm.vgrect.VGRectView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.apkinfo.PackageInfoHelper;
import app.auth.AuthPluginBusinessProxy;
import com.alibaba.ailabs.iot.aisbase.callback.OtaProgressReporter;
import com.alibaba.ailabs.iot.aisbase.ota.progress.OtaController;
import app.eventbus.EventBus;
import app.eventbus.ThreadEnforcer;
import app.schedule.RecordPlan;
import app.schedule.Weekday;
import app.session.Session;
import com.alibaba.ailabs.iot.mesh.AccessMessageHandler;
import com.alibaba.ailabs.iot.mesh.MeshManager;

@RunWith(RobolectricTestRunner.class)
public class BundledLibsTest {
    @Test
    public void weekdayMasksAndPlanDays() {
        // Sunday and Saturday together count as weekend; Saturday with Monday does not.
        assertTrue(Weekday.isWeekend(Arrays.asList(Weekday.Sunday, Weekday.Saturday)));
        assertFalse(Weekday.isWeekend(Arrays.asList(Weekday.Saturday, Weekday.Monday)));
        assertTrue(Weekday.isAllWeek(Weekday.allDays()));
        RecordPlan plan = new RecordPlan();
        plan.setWeekdays(Arrays.asList(Weekday.Monday, Weekday.Friday));
        // The copy must carry the same weekdays in the same order.
        assertEquals(Arrays.asList(Weekday.Monday, Weekday.Friday), plan.copy().getWeekdays());
    }

    // A plan holding the None day copies whole.
    @Test
    public void planWithNoneDayCopies() {
        RecordPlan plan = new RecordPlan();
        plan.setWeekdays(Arrays.asList(Weekday.None, Weekday.Monday));
        // The copy must compare equal to the original even with None in the list.
        assertEquals(plan, plan.copy());
    }

    /**
     * Records every String event delivered to it through its subscribed method.
     */
    static class Listener {
        final List<String> got = new ArrayList<>();

        @EventBus.Subscribe
        public void on(String event) {
            got.add(event);
        }
    }

    @Test
    public void busDeliversToRegisteredOnly() {
        EventBus bus = new EventBus("t", ThreadEnforcer.NONE);
        Listener l = new Listener();
        bus.register(l);
        bus.post("a");
        // An Integer has no String subscriber here, so it is not recorded.
        bus.post(1);
        bus.unregister(l);
        // Posted after unregister, so it must not reach the listener.
        bus.post("b");
        assertEquals(Arrays.asList("a"), l.got);
    }

    @Test
    public void humanViewTouchTogglesCell() {
        HumanView view = new HumanView(RuntimeEnvironment.getApplication());
        // At 220 x 180 pixels a 22 x 18 grid has 10-pixel cells, and (15, 15) lies in row 1,
        // column 1, the cell the asserts check.
        view.layout(0, 0, 220, 180);
        // No cell data exists before the first touch.
        assertEquals(null, view.getRectData());
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 15, 15, 0));
        assertEquals('1', view.getRectData()[1][1]);
        assertEquals('0', view.getRectData()[0][0]);
        // A second touch on the same cell clears it again.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 15, 15, 0));
        assertEquals('0', view.getRectData()[1][1]);
    }

    /**
     * Builds the event with down time, event time and meta state 0 and hands it straight to
     * onTouchEvent, skipping dispatch.
     */
    private static void touch(View v, int action, int x, int y) {
        v.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    // Four taps set the alarm rectangle; dragging a corner moves that corner only.
    @Test
    public void rectAreaSetByTapsAndMovedByDrag() {
        VGRectView view = new VGRectView(RuntimeEnvironment.getApplication());
        // The view is measured at 1000 x 1000 but never laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        int[][] corners = {{100, 100}, {900, 100}, {900, 900}, {100, 900}};
        // Each corner gets its own down and up, tapped clockwise from the top left.
        for (int[] c : corners) {
            touch(view, MotionEvent.ACTION_DOWN, c[0], c[1]);
            touch(view, MotionEvent.ACTION_UP, c[0], c[1]);
        }
        List<Point> before = view.getRectData();
        // Drags the first corner from (100, 100) to (300, 300).
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 300, 300);
        touch(view, MotionEvent.ACTION_UP, 300, 300);
        List<Point> after = view.getRectData();
        assertEquals(4, after.size());
        assertTrue(after.get(0).x > before.get(0).x);
        assertEquals(before.get(2), after.get(2));
    }

    // A two-way line restored from the device is saved two-way again after an endpoint is dragged.
    @Test
    public void twoWayLineStaysTwoWayWhenAnEndpointIsDragged() {
        com.evderix.jcoplus.ui.alarm.vgline.VGLineView view = new com.evderix.jcoplus.ui.alarm.vgline.VGLineView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        Point a = new Point(400, 500), b = new Point(1400, 500);
        // Line from (400, 500) to (1400, 500): length 1000, angle 0, midpoint (900, 500); the
        // smaller of 1080 and 1920 over 20 gives a space of 54, so point A is (900, 446).
        Point side = device.alarm.util.DeviceAlarmUtil.createDetectArea(a, b, 1080, 1920).getPointA();
        // Passing the same point twice as both direction points is what getTurnDirection reads as
        // both ways.
        view.setRect(a, b, side, new Point(side), device.alarm.util.DeviceAlarmUtil.DIRECTION_A_AND_B);
        // Drags endpoint B down 200 pixels to (1400, 700).
        touch(view, MotionEvent.ACTION_DOWN, 1400, 500);
        touch(view, MotionEvent.ACTION_MOVE, 1400, 700);
        touch(view, MotionEvent.ACTION_UP, 1400, 700);
        com.zennetra.picamera.bean.DetectHumanConfig2 config = new com.zennetra.picamera.bean.DetectHumanConfig2();
        config.setPoints(view.getRectPointList());
        assertEquals(device.alarm.util.DeviceAlarmUtil.DIRECTION_A_AND_B, config.getRegion());
    }

    // With no auth gateway on this machine a token request reports the gateway's failure.
    @Test
    public void tokenRequestReportsGatewayFailure() throws Exception {
        // Capacity 1 is enough, as one callback, success or failure, is expected.
        java.util.concurrent.BlockingQueue<String> got = new java.util.concurrent.ArrayBlockingQueue<>(1);
        new AuthPluginBusinessProxy().requestDeviceSecret("auth", "pid", "dev", "digest", new ValueCallback2<String>() {
            public void onSuccess(String data) { got.add("ok " + data); }
            public void onFailure(String code, String message) { got.add(code); }
        });
        // poll waits up to 5 seconds and gives null if no callback came, which fails the assert.
        assertEquals("FAIL_SYS_API_NOT_FOUNDED", got.poll(5, java.util.concurrent.TimeUnit.SECONDS));
    }

    // The OTA reporter hands progress and the installed version on to the screen's listener.
    @Test
    public void otaReporterForwardsProgressAndResult() {
        List<String> got = new ArrayList<>();
        // Each callback appends a text form, so the list shows which calls reached the listener
        // and in what order.
        OtaProgressReporter reporter = new OtaProgressReporter(new OtaController.OtaCallback() {
            public void onProgress(int upload, int total) { got.add(upload + "/" + total); }
            public void onStateChanged(OtaController.OtaState state) { got.add(state.name()); }
            public void onSuccess(String version) { got.add(version); }
            public void onFailure(int code, String message) { got.add(message + code); }
        }, null, "pid", "task", "1.0", "2.0");
        reporter.onStateChanged(OtaController.OtaState.UPGRADING);
        reporter.onProgress(5, 10);
        reporter.onSuccess("2.0");
        // onFailure must not be reached, and the calls arrive in the order they were made on the
        // reporter.
        assertEquals(Arrays.asList("UPGRADING", "5/10", "2.0"), got);
    }

    // The build's own resource package (aapt's output) parses as the app; its manifest names no version.
    @Test
    public void apkInfoReadsBuiltPackage() {
        // The path is relative to the working directory of the test run, so the built package must
        // already exist there.
        Object pkg = PackageInfoHelper.getPackageInfo(new java.io.File("target/resources.ap_"));
        assertEquals("com.zennetra.picamera", PackageInfoHelper.getPackageName(pkg));
        assertEquals(0, PackageInfoHelper.getVersionCode(pkg));
    }

    @Test
    public void sessionParcelKeepsRoutesAndLabels() {
        Session s = new Session();
        s.setPort(7);
        s.setPassword("pw");
        // The route key is given as two bytes, 0xFF then 0x00.
        s.putRoute(new byte[]{(byte) 0xFF, 0x00}, 3);
        s.putLabel(2, "busy");
        Parcel p = Parcel.obtain();
        s.writeToParcel(p, 0);
        // Rewinds the parcel so reading starts at the first written value.
        p.setDataPosition(0);
        Session back = Session.CREATOR.createFromParcel(p);
        assertEquals(7, back.getPort());
        assertEquals("pw", back.getPassword());
        // A longer key that starts with 0xFF, 0x00 still finds the route, while the swapped bytes
        // find none.
        assertEquals(Integer.valueOf(3), back.findRoute(new byte[]{(byte) 0xFF, 0x00, 0x11}));
        assertEquals(null, back.findRoute(new byte[]{0x00, (byte) 0xFF}));
        assertEquals("busy", back.getLabels().get(2));
    }

    /**
     * Builds a network PDU: SEQ bytes 0x01 0x23 0x45, source 0x0009, the destination big-endian,
     * then the transport bytes from offset 9; bytes 0 and 1 stay 0.
     */
    private static byte[] pdu(int dst, int... transport) {
        byte[] p = new byte[9 + transport.length];
        p[2] = 0x01; p[3] = 0x23; p[4] = 0x45; p[6] = 0x09;
        p[7] = (byte) (dst >> 8); p[8] = (byte) dst;
        for (int i = 0; i < transport.length; i++) p[9 + i] = (byte) transport[i];
        return p;
    }

    @Test
    public void accessMessagesFilteredAndSegmentsJoined() {
        Session self = new Session();
        self.setUnicastAddress(new byte[]{0x00, 0x01});
        // Subscribes the node to group 0xC001, which the segmented messages below address.
        self.getSubscribeAddresses().add(0xC001);
        // Sets the self node on the shared MeshManager instance before the handler is built.
        MeshManager.getInstance().setSelfNode(self);
        AccessMessageHandler handler = new AccessMessageHandler(RuntimeEnvironment.getApplication(), self);
        List<String> got = new ArrayList<>();
        handler.setListener((session, src, opcode, params, cb) -> got.add(opcode + ":" + Arrays.toString(params)));
        // Transport byte 0x40 has its top bit clear, so the PDU is unsegmented; the handler
        // returns true for the node's own address 0x0001 and false for 0x0002.
        assertTrue(handler.onAccessMessage(pdu(0x0001, 0x40, 7)));
        assertFalse(handler.onAccessMessage(pdu(0x0002, 0x40, 7)));
        // Two segments of SeqZero 0x345 to the subscribed group, the second one first.
        assertFalse(handler.onAccessMessage(pdu(0xC001, 0x80, 0x0D, 0x14, 0x21, 3, 4)));
        // Header bytes 0x0D 0x14 0x21 give SegO (0x0D1421 >> 5) & 0x1F = 1 and SegN 0x21 & 0x1F =
        // 1, so one segment is still missing and the listener has not run.
        assertTrue(got.isEmpty());
        // Last header byte 0x01 gives SegO 0; with both segments in, the payloads join in SegO
        // order as 1, 2, 3, 4, though this call still returns false.
        assertFalse(handler.onAccessMessage(pdu(0xC001, 0x80, 0x0D, 0x14, 0x01, 1, 2)));
        assertEquals(Arrays.asList("2345:[1, 2, 3, 4]"), got);
    }

    // A message left unfinished (its first segment lost) is not joined into the next one whose
    // SeqZero is the same 13 bits, 0x2000 sequence numbers later.
    @Test
    public void staleSegmentsNotJoinedIntoLaterMessage() {
        Session self = new Session();
        self.setUnicastAddress(new byte[]{0x00, 0x01});
        MeshManager.getInstance().setSelfNode(self);
        AccessMessageHandler handler = new AccessMessageHandler(RuntimeEnvironment.getApplication(), self);
        List<String> got = new ArrayList<>();
        handler.setListener((session, src, opcode, params, cb) -> got.add(opcode + ":" + Arrays.toString(params)));
        // Segment 1 of a message whose first segment never arrives.
        byte[] stale = pdu(0x0001, 0x80, 0x0D, 0x14, 0x21, 9, 9);
        stale[3] = 0x03; // SEQ 0x012345 - 0x2000
        // With SEQ 0x010345, SeqZero 0x345 stands for sequence 0x010345, since (0x010345 - 0x345)
        // & 0x1FFF is 0.
        handler.onAccessMessage(stale);
        // Under SEQ 0x012345 the same SeqZero stands for 0x012345, a different message, so the
        // stale 9, 9 must not fill its slot 1.
        handler.onAccessMessage(pdu(0x0001, 0x80, 0x0D, 0x14, 0x01, 1, 2));
        handler.onAccessMessage(pdu(0x0001, 0x80, 0x0D, 0x14, 0x21, 3, 4));
        // Only the later message's own payload comes out.
        assertEquals(Arrays.asList("2345:[1, 2, 3, 4]"), got);
    }
}
