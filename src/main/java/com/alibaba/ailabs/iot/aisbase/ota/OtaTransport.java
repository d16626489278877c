/*
 * Declares the transport contract for firmware-upgrade data on top of a channel transport:
 * register a listener for incoming bytes, send a byte array with a start-failure listener, and
 * subscribe through a result callback.
 */
package com.alibaba.ailabs.iot.aisbase.ota;

import com.alibaba.ailabs.iot.aisbase.callback.BytesListener;
import com.alibaba.ailabs.iot.aisbase.callback.ResultCallback;
import com.alibaba.ailabs.iot.aisbase.callback.StartFailureListener;
import com.alibaba.ailabs.iot.aisbase.transport.ChannelTransport;

public interface OtaTransport extends ChannelTransport {

    void setListener(BytesListener listener);

    /**
     * The start-failure listener accompanies each individual send call, unlike the single listener
     * registered through setListener.
     */
    void send(byte[] bytes, StartFailureListener startFailureListener);

    void subscribe(ResultCallback<byte[]> resultCallback);
}
