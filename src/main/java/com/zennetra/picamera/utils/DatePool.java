package com.zennetra.picamera.utils;

import androidx.core.util.Pools;

import java.util.Date;

public class DatePool {
    private Pools.SynchronizedPool<Date> pool;

    public DatePool(int maxSize) {
        // maxSize must be above zero. Releases past the limit are dropped, and releasing an
        // instance already in the pool throws.
        pool = new Pools.SynchronizedPool<Date>(maxSize);
    }

    /**
     * 从对象池中获取一个 Date 对象，如果池中没有可用对象，则新建一个
     * @return Date 对象
     */
    public Date acquire() {
        Date date = pool.acquire();
        if (date == null) {
            // A pooled Date holds time 0 and a new one holds the current time, so callers must set
            // the time themselves.
            date = new Date(); // 创建新的 Date 对象
        }
        return date;
    }

    /**
     * 将使用完毕的 Date 对象放回对象池中
     * @param date Date 对象
     */
    public void release(Date date) {
        // 清空 Date 对象状态，以便下次重用
        date.setTime(0);
        pool.release(date);
    }
}
