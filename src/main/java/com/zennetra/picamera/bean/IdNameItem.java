/*
 * Pairs an int id with a name and sorts by id ascending.
 */
package com.zennetra.picamera.bean;

public class IdNameItem implements Comparable<IdNameItem> {

    private int id;

    private String name;


    @Override
    public int compareTo(IdNameItem o) {
        // Subtracts ids: 3 against 7 gives -4, so lower ids sort first; equal ids give 0.
        return this.getId() - o.getId();
    }


    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "id: " + id + ", name: " + name;
    }
}
