// Stand-in for the AI Labs network library's call: one request, answered on a background thread.
package com.alibaba.ailabs.tg.network;

public interface Call<T> {
    Call<T> bindTo(NetworkLifecycleOwner owner);

    void enqueue(Callback<T> callback);
}
