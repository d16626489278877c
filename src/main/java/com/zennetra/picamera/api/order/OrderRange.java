/*
 * Holds a device id and an integer from/to pair, each field tagged with the query name it goes
 * under. The getters and setters read and write them with no checks, so fromOrder may exceed
 * toOrder, and both read 0 until set.
 */
package com.zennetra.picamera.api.order;

import com.zennetra.picamera.annotation.QueryName;

public class OrderRange {
    @QueryName(name = "iotId")
    private String iotId;
    @QueryName(name = "fromOrder")
    private int fromOrder;
    @QueryName(name = "toOrder")
    private int toOrder;

    public int getFromOrder() {
        return this.fromOrder;
    }

    public String getIotId() {
        return this.iotId;
    }

    public int getToOrder() {
        return this.toOrder;
    }

    public void setFromOrder(int fromOrder) {
        this.fromOrder = fromOrder;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setToOrder(int toOrder) {
        this.toOrder = toOrder;
    }
}
