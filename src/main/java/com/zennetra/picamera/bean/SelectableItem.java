/*
 * A list entry with a name, an optional detail, an index and an optional icon, plus a checked flag
 * that starts false and is changed only through setChecked.
 */
package com.zennetra.picamera.bean;

import android.graphics.drawable.Drawable;

public class SelectableItem implements CheckableItem {

    private String name;
    private String detail;
    private int index;
    private Drawable icon;

    /**
     * Leaves detail null and index 0.
     */
    public SelectableItem(String name, Drawable icon) {
        this.name = name;
        this.icon = icon;
    }

    private boolean checked = false;



    /**
     * Leaves icon null; the name given here is what both label getters return.
     */
    public SelectableItem(String name, String detail, int index) {
        this.name = name;
        this.detail = detail;
        this.index = index;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public String getLabel() {
        return name;
    }

    /**
     * Gives the same value as getLabel; there is no separate second label field.
     */
    public String getLabel2() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public String getDetail() {
        return detail;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
