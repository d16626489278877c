// Stand-in for the AI Labs network library's lifecycle owner (published name i()).
package com.alibaba.ailabs.tg.network;

public interface NetworkLifecycleOwner {
    NetworkLifecycle i();
}
