/*
 * Checked exception that carries an arbitrary payload next to its message; the payload can be read
 * or replaced afterwards.
 */
package com.zennetra.picamera.bean;

public class DataException extends Exception {

    private Object data;

    public DataException(String message, Object data) {
        super(message);
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
