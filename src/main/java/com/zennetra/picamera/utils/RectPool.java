/*
 * Hands out Rect objects from a pool of at most maxPoolSize, creating new ones when the pool is
 * empty. release clears a rect before pooling it, and rects beyond the pool's capacity are
 * dropped.
 */
package com.zennetra.picamera.utils;

import android.graphics.Rect;

import androidx.core.util.Pools;

//复用Rect对象
public class RectPool {
    private Pools.SimplePool<Rect> pool;

    public RectPool(int maxPoolSize) {
        pool = new Pools.SimplePool<>(maxPoolSize);
    }

    public Rect acquire() {
        Rect result = pool.acquire();
        if (result == null) {
            result = new Rect();
        }
        return result;
    }

    public void release(Rect rect) {
        rect.setEmpty();
        // Releasing the same rect again while it is still pooled makes SimplePool throw
        // IllegalStateException.
        pool.release(rect);
    }
}
