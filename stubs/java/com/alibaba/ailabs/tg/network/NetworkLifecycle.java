// Stand-in for the AI Labs network library's lifecycle: a call bound to it is dropped once it ends.
package com.alibaba.ailabs.tg.network;

public class NetworkLifecycle {
    private volatile boolean ended;

    public boolean isEnded() {
        return ended;
    }

    public void end() {
        ended = true;
    }
}
