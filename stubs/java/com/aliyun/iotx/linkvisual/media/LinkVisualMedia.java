// Stand-in for the LinkVisual media SDK's entry: stream pre-connection to a device.
package com.aliyun.iotx.linkvisual.media;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LinkVisualMedia {
    private static final LinkVisualMedia INSTANCE = new LinkVisualMedia();
    private final Set<String> preConnected = Collections.synchronizedSet(new HashSet<>());

    public static LinkVisualMedia getInstance() {
        return INSTANCE;
    }

    public void preConnectByIotId(String iotId, int streamType) {
        if (iotId != null) {
            preConnected.add(iotId);
        }
    }
}
