/*
 * Holds a Bluetooth request for one device: its MTU, a listener, some descriptive strings, and an
 * optional session packet. Once a packet is attached, the identifier, payload, validity and
 * readiness all come from it. Without a packet, each of these falls back to a fixed default or to
 * the base class.
 */
package com.alibaba.ailabs.iot.mesh;

import android.bluetooth.BluetoothDevice;

import callback.RequestCallback;
import com.alibaba.ailabs.iot.aisbase.request.BaseRequest;
import com.alibaba.ailabs.iot.mesh.utils.DataUtils;
import mesh.protocol.data.SessionInfo;
import mesh.session.SessionPacket;

public class Request2 extends BaseRequest {
    private static final String TAG = SessionInfo.class.getSimpleName();

    public static int DEFAULT_CAPACITY = 16;

    private RequestCallback listener = null;

    private String serialNumber;
    private String address;
    private String deviceId;
    private String deviceName;
    private int mtu;
    private SessionPacket packet = null ;

    /**
     * The packet starts null, so a new request reports itself ready to send and its packet as
     * invalid until setPacket is called.
     */
    public Request2(BluetoothDevice device, int mtuSize){
        this.mtu = mtuSize;
        setDevice(device);
    }

    @Override
    public void setCallback(RequestCallback callback){
        // The callback is kept both in the base class and locally, so getListener returns the same
        // object the base class holds.
        super.setCallback(callback);
        this.listener = callback;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getAddress() {
        return address;
    }

    public RequestCallback getListener(){
        return this.listener;
    }

    public String getDeviceId(){
        return this.deviceId;
    }

    public String getDeviceName(){
        return this.deviceName;
    }

    public int getMtu(){
        return this.mtu;
    }

    public byte[] getPacketData(){
        if(this.packet != null){
            return packet.getData();
        } else {
            return null;
        }
    }

    public SessionPacket getPacket(){
        return this.packet;
    }

    public boolean isPacketValid(){
        if(packet != null){
            byte[] data = packet.getData();
            // Validity depends only on whether DataUtils accepts the packet's raw bytes.
            return DataUtils.isValid(data);
        } else {
            return false ;
        }
    }

    // Not ready only while the packet is pending and not yet complete
    public boolean isReadyToSend(){
        if(packet != null){
            // For example, a packet that is pending and complete gives true, and one that is not
            // pending gives true.
            return !(packet.isPending() && !packet.isComplete()) ;
        } else {
            return true ;
        }
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String getIdentifier() {
        // When a packet is set, its identifier replaces the one from the base class.
        if(packet != null){
            return packet.getIdentifier();
        } else {
            return super.getIdentifier();
        }
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    /**
     * Passing null returns every packet-based method to its no-packet result.
     */
    public void setPacket(SessionPacket packet){
        this.packet = packet;
    }

}
