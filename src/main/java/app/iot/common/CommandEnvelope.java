/*
 * Gson-mapped command message carrying an action name, an untyped params map and a version string;
 * the empty constructor lets Gson create an instance before it fills the fields.
 */
package app.iot.common;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class CommandEnvelope {

    @SerializedName("action")
    private String action;
    /**
     * Declared as a raw HashMap, so Gson fills it with keys and values of any JSON type, with no
     * element typing.
     */
    @SerializedName("params")
    private HashMap params;
    @SerializedName("version")
    private String version;

    public CommandEnvelope() {
    }

    public String getAction() {
        return action;
    }

    public HashMap getParams() {
        return params;
    }

    public String getVersion() {
        return version;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setParams(HashMap params) {
        this.params = params;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
