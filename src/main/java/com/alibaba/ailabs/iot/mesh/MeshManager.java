package com.alibaba.ailabs.iot.mesh;

import app.session.Session;
import protocol.ProtocolStack;

/**
 * Keeps this phone's own mesh node and the network (protocol stack) built on its network key.
 */
public class MeshManager {
    private static final MeshManager INSTANCE = new MeshManager();

    private volatile Session selfNode;
    private volatile ProtocolStack network;

    public static MeshManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setSelfNode(Session selfNode) {
        this.selfNode = selfNode;
        this.network = selfNode == null ? null : new ProtocolStack(selfNode.getNetworkKey());
    }

    public Session getSelfNode() {
        return selfNode;
    }

    public ProtocolStack getNetwork() {
        return network;
    }
}
