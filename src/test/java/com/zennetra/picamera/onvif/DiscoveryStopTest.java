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
    // A reply that is not well-formed XML (from some other device on the network) does not end
    // the scan: the camera answering after it is still found.
    @Test
    public void badReplyDoesNotEndScan() throws Exception {
        java.net.DatagramSocket responder = new java.net.DatagramSocket(0, java.net.InetAddress.getLoopbackAddress());
        System.setProperty("picamera.onvif.discovery.host", "127.0.0.1");
        System.setProperty("picamera.onvif.discovery.port", String.valueOf(responder.getLocalPort()));
        Thread answer = new Thread(() -> {
            try {
                java.net.DatagramPacket probe = new java.net.DatagramPacket(new byte[16 * 1024], 16 * 1024);
                responder.receive(probe);
                byte[] bad = "<?xml version=\"1.0\"?><e:Envelope".getBytes(java.nio.charset.StandardCharsets.UTF_8);
                responder.send(new java.net.DatagramPacket(bad, bad.length, probe.getSocketAddress()));
                byte[] good = ("<?xml version=\"1.0\"?><e:Envelope xmlns:e=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:d=\"http://schemas.xmlsoap.org/ws/2005/04/discovery\">"
                        + "<e:Body><d:ProbeMatches><d:ProbeMatch><d:XAddrs>http://127.0.0.1:8080/onvif/device_service</d:XAddrs></d:ProbeMatch></d:ProbeMatches></e:Body></e:Envelope>")
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8);
                responder.send(new java.net.DatagramPacket(good, good.length, probe.getSocketAddress()));
            } catch (java.io.IOException ignored) {
            }
        });
        answer.start();
        final java.util.List<com.zennetra.picamera.onvif.bean.BaseDevice> found = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.zennetra.picamera.onvif.discovery.OnvifDiscoveryTask task = new com.zennetra.picamera.onvif.discovery.OnvifDiscoveryTask(
                java.net.InetAddress.getLoopbackAddress(), 3000, new com.zennetra.picamera.onvif.discovery.DiscoveryListener() {
                    public void onDeviceFound(com.zennetra.picamera.onvif.bean.BaseDevice device) { if (device != null) found.add(device); }
                    public void onFinished() { }
                    public void onError5(String error) { }
                });
        try {
            task.run();
            assertTrue(!found.isEmpty());
        } finally {
            responder.close();
            answer.join(2000);
            System.clearProperty("picamera.onvif.discovery.host");
            System.clearProperty("picamera.onvif.discovery.port");
        }
    }
}
