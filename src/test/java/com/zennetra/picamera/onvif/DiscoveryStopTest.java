package com.zennetra.picamera.onvif;

import static org.junit.Assert.assertTrue;

import com.zennetra.picamera.onvif.discovery.DiscoveryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LanCamera;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryStopTest {

    /** Threads now running the ONVIF probe (its receive loop or its resend loop). */
    private static java.util.Set<Thread> probeThreads() {
        java.util.Set<Thread> threads = new java.util.HashSet<>();
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) {
                if (e.getClassName().startsWith("com.zennetra.picamera.onvif.discovery.OnvifDiscoveryTask")) {
                    threads.add(t.getKey());
                    break;
                }
            }
        }
        return threads;
    }

    /** The probe threads running now that did not run before. */
    private static java.util.Set<Thread> newProbeThreads(java.util.Set<Thread> before) {
        java.util.Set<Thread> threads = probeThreads();
        threads.removeAll(before);
        return threads;
    }

    // The endless scan (other screens' scans may be running) of soft-AP cameras stops at once when asked: its socket closes and
    // neither its receive loop nor its resend loop lives on.
    @Test
    public void stoppedScanLeavesNoThread() throws Exception {
        LanCamera camera = new LanCamera("admin", "secret", "SN-STOP").start(0);
        System.setProperty("picamera.onvif.discovery.host", "127.0.0.1");
        System.setProperty("picamera.onvif.discovery.port", String.valueOf(camera.getDiscoveryPort()));
        try {
            java.util.Set<Thread> before = probeThreads();
            // a listener as its screens give it: the camera's answer is posted to it on the main
            // looper, and a null one throws in whichever test runs the looper next
            DiscoveryManager manager = new DiscoveryManager(new com.zennetra.picamera.onvif.discovery.DiscoveryListener() {
                public void onDeviceFound(com.zennetra.picamera.onvif.bean.BaseDevice device) { }
                public void onFinished() { }
                public void onError5(String error) { }
            });
            assertTrue(manager.startOnvif());
            for (int i = 0; i < 100 && newProbeThreads(before).isEmpty(); i++) {
                Thread.sleep(50);
            }
            java.util.Set<Thread> scan = newProbeThreads(before);
            assertTrue(!scan.isEmpty());
            manager.stopOnvifThreads();
            for (Thread t : scan) {
                t.join(2000);
                assertTrue(!t.isAlive());
            }
        } finally {
            camera.stop();
        }
    }
}
