/*
 * Integer status constants for the MQTT code: zero for success and three numbered families of
 * error codes, each constant equal to the number in its name.
 */
package app.cloud.mqtt;

public final class ErrorCode {
    public static final int STATUS_OK = 0;

    /**
     * Each code's value matches its name, so a raw number in a log can be looked up here directly.
     */
    public static final int ERROR_CODE_3000 = 3000;
    public static final int ERROR_CODE_3001 = 3001;
    public static final int ERROR_CODE_3002 = 3002;
    public static final int ERROR_CODE_3003 = 3003;
    public static final int ERROR_CODE_3004 = 3004;
    public static final int ERROR_CODE_3005 = 3005;
    public static final int ERROR_CODE_3006 = 3006;

    public static final int ERROR_CODE_4000 = 4000;
    public static final int ERROR_CODE_4001 = 4001;
    public static final int ERROR_CODE_4002 = 4002;
    public static final int ERROR_CODE_4003 = 4003;
    public static final int ERROR_CODE_4004 = 4004;
    public static final int ERROR_CODE_4005 = 4005;

    public static final int ERROR_CODE_4301 = 4301;
    public static final int ERROR_CODE_4302 = 4302;
}
