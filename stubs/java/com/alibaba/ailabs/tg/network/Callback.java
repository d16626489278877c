// Stand-in for the AI Labs network library's callback (its published one-letter names: c is
// success, b is failure with the server's code and description).
package com.alibaba.ailabs.tg.network;

public interface Callback<T> {
    void c(int requestId, T response);

    void b(int requestId, String code, String desc);
}
