/*
 * Pairs a label with an int order so that sorting a list of these arranges them by ascending
 * order.
 */
package com.zennetra.picamera.bean;

public class OrderedLabel implements Comparable<OrderedLabel> {

    private int order;
    private String label;

    @Override
    public int compareTo(OrderedLabel o) {
        // A negative result sorts this label first; for example, order 3 against order 5 gives -2.
        return this.order - o.order;
    }

    public int getOrder() {
        return order;
    }

    public String getLabel() {
        return label;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
