/*
 * Extends PanelResponse with a typed data value plus a parseSuccess flag and a parseDataMessage
 * string.
 */
package com.zennetra.picamera.net;

public class TypedPanelResponse<T> extends PanelResponse {
    private boolean parseSuccess;
    private String parseDataMessage;

    private T data;

    public TypedPanelResponse() {
        super();
    }

    /**
     * Copies every field, data included; the base copy is shallow, so data and dataElement are
     * shared.
     */
    public TypedPanelResponse(TypedPanelResponse<T> another) {
        super(another);
        parseSuccess = another.parseSuccess;
        parseDataMessage = another.parseDataMessage;
        data = another.data;
    }

    public T getData() {
        return data;
    }

    public String getParseDataMessage() {
        return parseDataMessage;
    }

    public boolean isParseSuccess() {
        return parseSuccess;
    }

    /**
     * Copies the base fields and parse state but not data, since other holds a W and this holds a
     * T; for example, copying from a TypedPanelResponse<String> keeps this response's own data.
     */
    public <W> void  copyParseStateFrom(TypedPanelResponse<W> other) {
        super.copyFrom(other);
        this.parseSuccess = other.parseSuccess;
        this.parseDataMessage = other.parseDataMessage;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "PanelResponse2 {" + super.toString() +
                ", parseSuccess: " + parseSuccess +
                ", parseDataMessage: " + parseDataMessage +
                '}';
    }

    public void setParseDataMessage(String parseDataMessage) {
        this.parseDataMessage = parseDataMessage;
    }

    public void setParseSuccess(boolean parseSuccess) {
        this.parseSuccess = parseSuccess;
    }
}
