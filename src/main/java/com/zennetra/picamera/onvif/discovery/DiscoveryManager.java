/*
 * Runs network device discovery. start ends the previous scan, launches one OnvifDiscoveryTask
 * thread per local non-loopback IPv4 address and, if asked, one JcoDiscoveryTask thread. All of
 * these report through an internal listener that re-posts callbacks onto the main-thread handler.
 * startOnvif runs a second set of probe threads with an effectively unbounded timeout, kept in its
 * own list, so start replaces only the first set while stop ends both. Probe threads are built so
 * that interrupting one also closes its socket.
 */
package com.zennetra.picamera.onvif.discovery;

import android.os.Handler;

import androidx.annotation.Nullable;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.iotrequest.IoTRequestUtils;
import com.zennetra.picamera.onvif.bean.BaseDevice;
import com.zennetra.picamera.onvif.bean.JcoDevice;
import com.zennetra.picamera.utils.NetworkUtils2;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class DiscoveryManager {

    private static final String TAG = "DiscoveryManager";

    /**
     * The caller's listener, which may be null; callbacks reach it through the main handler,
     * except the direct onFinished call in start.
     */
    private DiscoveryListener listener;
    private Handler handler;

    public DiscoveryManager(@Nullable DiscoveryListener listener) {
        this.listener = listener;
        this.handler = IoTRequestUtils.getHandlerHelper().getMainHandler();
    }

    /**
     * Collects non-loopback IPv4 addresses from all interfaces, whether or not they are up; on
     * SocketException it returns what it has gathered so far, which may be empty but is never
     * null.
     */
    public static List<InetAddress> getLocalIpv4Addresses() {
        List<InetAddress> addressList = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> enumeration = NetworkInterface
                    .getNetworkInterfaces();
            while (enumeration.hasMoreElements()) {
                NetworkInterface nif = enumeration.nextElement();
                Enumeration<InetAddress> inetAddresses = nif.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && (inetAddress instanceof Inet4Address)) {
                        addressList.add(inetAddress);
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return addressList;
    }

    // 将任务线程的回调转发到handler所在线程
    private DiscoveryListener postingListener = new DiscoveryListener() {
        // Synchronized on this listener object, so reports arriving at once from several task
        // threads are checked one at a time. A JcoDevice in the subnet of a local address returns
        // early and is not posted; any other device is posted to the handler.
        @Override
        public synchronized void onDeviceFound(final BaseDevice device) {
            if (device instanceof JcoDevice) {
                JcoDevice jcoDevice = (JcoDevice)device;
                if (isOnLocalSubnet(jcoDevice)) {
                    return;
                }
            }
            handler.post(new Runnable() {
                public void run() {
                    listener.onDeviceFound(device);
                }
            });
        }

        // Each probe task sends this once, so a phone with Wi-Fi and Ethernet IPv4 addresses gives
        // the caller two onFinished calls.
        @Override
        public void onFinished() {
            handler.post(new Runnable() {
                public void run() {
                    listener.onFinished();
                }
            });
        }

        // The error text is dropped; the caller sees only the finish signal.
        @Override
        public void onError5(String errorString) {
            // 错误也按结束回调
            handler.post(new Runnable() {
                public void run() {
                    listener.onFinished();
                }
            });
        }
    };

    /**
     * Turns the device's subnet mask into a prefix length with NetworkUtils2, then tests each
     * local IPv4 address against the device IP under that prefix. It returns true on the first
     * match and false when no local address matches or none exist.
     */
    private boolean isOnLocalSubnet(JcoDevice device) {
        String deviceIp = device.getAddress();
        int prefixLength = NetworkUtils2.getPrefixLength(device.getSubMask());
        List<InetAddress> addresses = getLocalIpv4Addresses();
        if (addresses != null && !addresses.isEmpty()) {
            for (InetAddress inetAddress : addresses) {
                AppLog.debug(TAG, "device ip:" + deviceIp + ", mask:" + prefixLength + ",InetAddress:" + inetAddress);
                if (NetworkUtils2.isInSameSubnet(inetAddress.getHostAddress(), deviceIp, prefixLength)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * threads holds what the latest start launched, and onvifThreads holds only what startOnvif
     * launched, so each scan is stopped on its own.
     */
    private List<Thread> threads = new ArrayList<>();
    private List<Thread> onvifThreads = new ArrayList<>();

    /**
     * For probe threads, interrupt also closes the socket through newProbeThread; the
     * JcoDiscoveryTask thread gets a plain interrupt.
     */
    private void stopThreads() {
         AppLog.error(TAG, "reset");
        for (Thread thread : threads) {
            if (null != thread && !thread.isInterrupted()) {
                thread.interrupt();
            }
        }
        threads.clear();
    }

    private void startJcoDiscovery(int timeout, @Nullable DiscoveryListener listener) {
        Runnable runnable = new JcoDiscoveryTask(timeout, listener);
        Thread thread = new Thread(runnable);
        thread.start();
        threads.add(thread);
    }

    /**
     * A probe thread whose interrupt also closes the task's socket, so a stopped scan does not
     * wait for the next datagram to end.
     */
    private static Thread newProbeThread(final OnvifDiscoveryTask task) {
        return new Thread(task) {
            @Override
            public void interrupt() {
                task.stop();
                super.interrupt();
            }
        };
    }

    /**
     * threads was cleared just before, and the JcoDiscoveryTask thread is added only afterwards,
     * so false here means no local IPv4 address was found.
     */
    private boolean startOnvifProbes(int timeout, @Nullable DiscoveryListener listener) {
        List<InetAddress> addressList = getLocalIpv4Addresses();
        AppLog.error(TAG, "addressList:" + (addressList != null ? addressList.size() : -1));
        if (addressList != null && !addressList.isEmpty()) {
            for (InetAddress address : addressList) {
                Thread thread = newProbeThread(new OnvifDiscoveryTask(address, timeout, listener));
                thread.start();
                threads.add(thread);
            }
        }
        return !threads.isEmpty();
    }

    /**
     * 开始扫描
     *
     * @param timeout         超时时间
     * @param onfiFindOnly5jcp 是否同时查找JCO设备
     */
    public synchronized void start(int timeout, boolean onfiFindOnly5jcp) {
        stopThreads();
        // With no local IPv4 address, the caller hears onFinished at once on the calling thread
        // rather than through the handler; the JcoDiscoveryTask thread may still start after that.
        if (!startOnvifProbes(timeout, postingListener) && listener != null) {
            listener.onFinished();
        }
        if (onfiFindOnly5jcp) {
            startJcoDiscovery(timeout, postingListener);
        }
    }


    /**
     * Uses Integer.MAX_VALUE ms, about 24.8 days, as the timeout, so each probe keeps going until
     * stopOnvifThreads or stop closes its socket or a receive fails.
     */
    public synchronized boolean startOnvif() {
        stopOnvifThreads();
        List<InetAddress> addressList = getLocalIpv4Addresses();
        AppLog.error(TAG, "addressList:" + (addressList != null ? addressList.size() : -1));
        if (addressList != null && !addressList.isEmpty()) {
            for (InetAddress address : addressList) {
                Thread thread = newProbeThread(new OnvifDiscoveryTask(address, Integer.MAX_VALUE, postingListener));
                thread.start();
                onvifThreads.add(thread);
            }
        }
        return !onvifThreads.isEmpty();
    }

    /**
     * 停止扫描
     */
    public void stop() {
        stopThreads();
        stopOnvifThreads();
    }


    public void stopOnvifThreads() {
        AppLog.error(TAG, "reset");
        for (Thread thread : onvifThreads) {
            if (null != thread && !thread.isInterrupted()) {
                thread.interrupt();
            }
        }
        onvifThreads.clear();
    }
}
