/*
 * Shared constants for talking to the IoT cloud: the HTTP base address and endpoint paths, query
 * parameter names, certificate file names, ${...} placeholder tokens, topic-update message keys
 * and values, upstream data topic paths, and retry and timeout limits. Every member is a static
 * final compile-time constant, so callers inline the values at build time.
 */
package app.iot.common;

public final class ApiConstants {

    public static final String BASE_URL = "http://api.iot-platform.example";

    public static final String DEVICE_INFO_PATH = "/cloudDevice/v1/boxApi/getDeviceInfo";
    public static final String CLUSTER_IP_PATH = "/cloudSouthbound/mqttIpConfig/getClusterIp";

    public static final String DEVICE_KEY_PARAM = "deviceKey";
    public static final String TENANT_ID_PARAM = "devTenantId";
    public static final String PRODUCT_KEY_PARAM = "productKey";
    public static final String DATA_PARAM = "data";
    public static final String DEVICE_SECRET_PARAM = "deviceSecret";
    public static final String EMPTY = "";

    public static final String CLIENT_CERT_FILE = "client.pem";
    public static final String CLIENT_KEY_FILE = "client-key.pem";
    public static final String TRUST_STORE_FILE = "trust-store.pem";

    /**
     * Placeholders are literal tokens; text replacing them must match each one exactly, including
     * the dollar sign, braces and letter case.
     */
    public static final String DEVICE_KEY_PLACEHOLDER = "${DeviceKey}";

    public static final String APP_NAME_PLACEHOLDER = "${AppName}";

    public static final String ALIAS_TYPE_PLACEHOLDER = "${aliasType}";

    public static final String ALIAS_PLACEHOLDER = "${alias}";

    public static final String TOPIC_UPDATE_PATH = "/sdt/topic/update/broadcast";

    public static final String ACTION_KEY = "action";

    public static final String ACTION_ADD = "add";

    public static final String ACTION_DELETE = "delete";

    public static final String TOPIC_KEY = "topic";

    /**
     * The three type names property, event and command sit beside the three UP_*_PATH topics, one
     * path per type.
     */
    public static final String PROPERTY_TYPE = "property";

    public static final String EVENT_TYPE = "event";

    public static final String COMMAND_TYPE = "command";

    public static final String UP_PROPERTY_PATH = "/sdt/up/iot/data/property";

    public static final String UP_EVENT_PATH = "/sdt/up/iot/data/event";

    public static final String UP_COMMAND_PATH = "/sdt/up/iot/data/command";

    public static final int RETRY_COUNT = 5;

    /**
     * 30000 milliseconds is 30 seconds.
     */
    public static final int TIMEOUT_MS = 30000;
}
