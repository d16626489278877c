/*
 * Serializable holder for a labelled value with three further untyped slots (extra, detail, meta)
 * and a PushCallback reference, with plain getters and setters and no checks.
 */
package app.iot.common;

import app.cloud.mqtt.PushCallback;

import java.io.Serializable;

public class Payload implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across rebuilds while the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 6229897025692772926L;
    private String label;
    private Object value;
    private Object extra;
    private Object detail;
    private Object meta;
    /**
     * Java serialization writes this field, so a non-null PushCallback, like any non-null Object
     * slot, must be Serializable or writing the Payload throws NotSerializableException.
     */
    private PushCallback request;

    public String getLabel() {
        return label;
    }

    public Object getValue() {
        return value;
    }

    public Object getExtra() {
        return extra;
    }

    public Object getDetail() {
        return detail;
    }

    public Object getMeta() {
        return meta;
    }

    public PushCallback getRequest() {
        return request;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public void setDetail(Object detail) {
        this.detail = detail;
    }

    public void setMeta(Object meta) {
        this.meta = meta;
    }

    public void setRequest(PushCallback request) {
        this.request = request;
    }
}
