/*
 * Holds one row of a two-level filter list: a data value, an int row type, expanded and selected
 * flags, and an optional list of child rows of the same kind.
 */
package com.zennetra.picamera.home;

import java.util.ArrayList;
import java.util.List;

public class FilterItem<T> {
    private T data;
    private int type;
    private boolean expanded;
    private List<FilterItem<T>> children;
    private boolean selected;

    public T getData() {
        return data;
    }

    public int getType() {
        return type;
    }

    public List<FilterItem<T>> getChildren() {
        // With no list set this returns a new empty list on each call, so adding to the result
        // attaches nothing; setChildren is the only way to attach children.
        return children != null ? children : new ArrayList<FilterItem<T>>();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setChildren(List<FilterItem<T>> children) {
        this.children = children;
    }
}
