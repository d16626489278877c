package com.alibaba.ailabs.iot.mesh.task;

import com.alibaba.ailabs.iot.mesh.MeshManager;
import com.alibaba.ailabs.iot.mesh.callback.MeshCallback;

import protocol.ProtocolStack;

public class MeshTaskFactory {

    /**
     * A task on the link of the current mesh network; with no network the task has no link.
     */
    public static MeshTask createTask(int priority, int flag, MeshCallback<Boolean> callback) {
        ProtocolStack network = MeshManager.getInstance().getNetwork();
        return new MeshTask(network == null ? null : network.getLink(), priority, flag, callback);
    }
}
