/*
 * Probes for OnvifDevice replies from one local IPv4 address. run loads a probe from the asset
 * onvif/probe.xml and binds a UDP socket to a random port on that address. A resend thread sends
 * the probe every 5 s to a multicast address and port that system properties can override.
 * Meanwhile run receives replies, parses each into a device and reports it until the timeout
 * passes, a receive fails or stop closes the socket.
 */
package com.zennetra.picamera.onvif.discovery;

import android.text.TextUtils;
import android.util.Xml;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.onvif.bean.OnvifDevice;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.Enumeration;

import org.xmlpull.v1.XmlPullParser;

public class OnvifDiscoveryTask implements Runnable {

	private static final String TAG = "DiscoveryTask";

    private static final String MULTICAST_ADDRESS = "239.255.255.250";
    private static final int MULTICAST_PORT = 3702;

    private boolean running = false;
    private volatile Thread resendThread;
    /**
     * When null, run falls back to the first non-loopback IPv4 address on any interface.
     */
    private InetAddress address = null;
    /**
     * In ms; it is both the socket read timeout and the limit on total receive time.
     */
    private int timeout;
    private DiscoveryListener listener;
    private byte[] probeData;
    private volatile DatagramSocket socket;

    public OnvifDiscoveryTask(InetAddress address, int timeout, DiscoveryListener listener) {
        this.address = address;
        this.timeout = timeout;
        this.listener = listener;
    }
    
    private InetAddress getLocalIpv4Address() {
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
						return inetAddress;
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * The first space-separated entry of XAddrs becomes the address, so "U1 U2" gives U1, and the
     * Address text becomes the uuid; a later tag overwrites an earlier one. Returns null when no
     * address is found, and malformed XML throws.
     */
    private OnvifDevice parseProbeMatch(String xml) throws Exception {
        OnvifDevice device = null;
        XmlPullParser xpp = Xml.newPullParser();// 获得pull解析器对象
        xpp.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");// 设置要解析的输入流以及编码方式

        int eventType = xpp.getEventType();// 获得事件类型

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    device = new OnvifDevice("");
                    break;
                case XmlPullParser.START_TAG:
                    if (xpp.getName().equals("XAddrs")) {
                        device.setAddress(xpp.nextText().split(" ")[0]);
                    } else if (xpp.getName().equals("Address")) {
                        device.setUuid(xpp.nextText());
                    }
                    break;
            }
            eventType = xpp.next();
        }
        if (TextUtils.isEmpty(device.getAddress())) {
            device = null;
        }
        return device;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Closes the probe socket, which ends the blocking receive in run and the resend thread.
     */
    public void stop() {
        DatagramSocket s = socket;
        if (s != null) {
            s.close();
        }
        Thread t = resendThread;
        if (t != null) {
            t.interrupt();
        }
    }
    
    /**
     * Resends every 5 s while the socket is open. It ends once run closes the socket, or at once
     * when stop interrupts it.
     */
    private void startResendThread(final DatagramSocket socket, final DatagramPacket packet){
    	resendThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A send on a closed socket throws IOException, which also ends the loop.
					while(!socket.isClosed()) {
						AppLog.debug(TAG, "startSendThread: send packet.");
						socket.send(packet);
						Thread.sleep(5 * 1000);
					}
					AppLog.error(TAG,"startSendThread udpSocket is closed.");
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					AppLog.warn(TAG, "startSendThread. send thread has been interrupted.Usually is a normal business and will finish discovery task.");
				}
			}
		});
        resendThread.start();
    }

    /**
     * Sizes the buffer from available() and reads once; it succeeds only if at least one byte was
     * read.
     */
    private boolean loadProbeTemplate() {
    	boolean ret = false;
    	InputStream inputStream = null;
		try {
			inputStream = App.getInstance().getAssets().open("onvif/probe.xml");
			probeData = new byte[inputStream.available()];
			int result = inputStream.read(probeData);
			if (result > 0) {
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

    @Override
    public void run() {
        if (listener == null) {
            AppLog.info(TAG, "listener not allow null");
            return;
        }
        if (address == null) {
        	address = getLocalIpv4Address();
        	if(address == null){
        		// Failures before scanning call onError5 and return without onFinished;
        		// DiscoveryManager turns onError5 into a finish signal.
        		listener.onError5(App.getInstance().getString(R.string.get_ip_address_failed));
        		return;
        	}
        }
        AppLog.error(TAG, "inetAddress:" + address.getHostName());

        if(!loadProbeTemplate()){
        	AppLog.info(TAG, "read probe.xml error");
        	listener.onError5(App.getInstance().getString(R.string.read_probe_failed));
        	return;
        }

        running = true;
        DatagramSocket udpSocket = null;
        byte[] buf = new byte[16 * 1024];
        try {
        	SecureRandom sc = new SecureRandom();
        	// nextInt(20000) gives 0..19999, so the port falls in 40000..59999; if the port is
        	// taken, the constructor throws and the catch below ends the scan.
        	int port = sc.nextInt(20000) + 40000;
            udpSocket = new DatagramSocket(port, address);
            socket = udpSocket;
            udpSocket.setSoTimeout(timeout);
            udpSocket.setBroadcast(true);
            startResendThread(udpSocket, new DatagramPacket(probeData, probeData.length, InetAddress.getByName(System.getProperty("picamera.onvif.discovery.host", MULTICAST_ADDRESS)), Integer.getInteger("picamera.onvif.discovery.port", MULTICAST_PORT)));
            
            DatagramPacket packet = new DatagramPacket(buf,buf.length);
            long start = System.currentTimeMillis();
            // The elapsed time is checked only between datagrams, so with timeout 3000 a receive
            // started at 2900 ms may wait until about 5900 ms and then end by socket timeout.
            while ((System.currentTimeMillis() - start) < timeout) {
                // A probe thread's interrupt also closes the socket, so a blocked receive ends by
                // exception rather than here.
                if (Thread.interrupted()) {
                    break;
                }
                udpSocket.receive(packet);
                String response = new String(packet.getData(),0,packet.getLength());
                AppLog.debug(TAG,"find device:"+response);

                OnvifDevice device;
                try {
                    device = parseProbeMatch(response);
                } catch (Exception e) {
                    AppLog.debug(TAG, "skip unparsable reply:" + e.toString());
                    continue;
                }
                // device is null when the reply parsed but had no XAddrs, and it is reported
                // anyway.
                listener.onDeviceFound(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.debug(TAG, "exception:" + e.toString());
        } finally {
            if (udpSocket != null) {
                udpSocket.close();
            }
            stop(); // also ends the resend thread, which may still sleep
        }
        // Reached after a normal loop exit or any caught exception, so a started scan reports
        // onFinished once.
        listener.onFinished();
        running = false;
                  
    }
}
