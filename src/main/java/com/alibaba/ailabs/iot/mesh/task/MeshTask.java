package com.alibaba.ailabs.iot.mesh.task;

import com.alibaba.ailabs.iot.mesh.callback.MeshCallback;

import protocol.ProtocolStack;

/**
 * One job for a link's packet queue: its priority, node flag and callback.
 */
public class MeshTask {
    private final ProtocolStack.Link link;
    private final int priority;
    private final int flag;
    private final MeshCallback callback;

    public MeshTask(ProtocolStack.Link link, int priority, int flag, MeshCallback callback) {
        this.link = link;
        this.priority = priority;
        this.flag = flag;
        this.callback = callback;
    }

    public ProtocolStack.Link getLink() {
        return link;
    }

    public MeshCallback getCallback() {
        return callback;
    }

    /**
     * Network parameters for a batch of nodes; each field goes out as one byte.
     */
    public static class BatchParams {
        public int mode;
        public int priority;
        public int status;
        public int flags;
        public int reserved;
        public int version = 1;

        /** A batch of count nodes: enabled (mode 1) when there is one, priority = node count. */
        public static BatchParams of(int count) {
            BatchParams params = new BatchParams();
            params.mode = count > 0 ? 0x01 : 0x00;
            params.priority = Math.min(count, 0xFF);
            return params;
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }

        public int getPriority() {
            return priority;
        }
    }
}
