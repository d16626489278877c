/*
 * Holds the process-wide MQTT client settings in static fields, and passes calls through to the
 * native MqttHelper for passwords, secret keys and client options. init is the entry point: it
 * stores the identity values, finds or prepares the certificate directory and derives the three
 * PEM paths from it, so most getters return null until it or a setter has run. When no directory
 * is given, certificates are looked for under the app's external Pictures folder and copied from
 * the assets when they are not there. fillPlaceholders expands templates from the values the
 * caller passes in.
 */
package app.cloud.mqtt;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import app.iot.common.FileUtil;

import com.zennetra.cloud.jnilib.MqttHelper;

import java.io.File;

public class MqttConfig {
    /**
     * The three PEM paths are built from certDir by init; the matching setters replace them, and a
     * later init call overwrites those replacements again.
     */
    private static String clientCertPath;
    private static String clientKeyPath;
    private static String trustStorePath;
    private static String appName;
    private static String appKey;
    private static String certDir;
    private static String token;
    private static String deviceKey;
    private static String clientId;
    private static String alias;
    /**
     * Required by ensureCertificates, which resolves the external files directory through it.
     */
    private static android.content.Context context;

    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;
    
    public static final int OPTION_OFF = 0;
    public static final int OPTION_ON = 1;

    public static void setContext(Context context){
        MqttConfig.context = context;
    }

    public static void setAppName(String appName) {
        MqttConfig.appName = appName;
    }

    public static void setAppKey(String appKey){
        MqttConfig.appKey = appKey;
    }

    public static void setCertDir(String certDir){
        MqttConfig.certDir = certDir;
    }

    /**
     * Delegates to the native helper on every call; nothing is cached here.
     */
    public static String fetchPassword(String clientId) {
        return MqttHelper.mqttClientGetPassword(clientId);
    }

    public static String fetchSecretKey(String clientId, String token) {
        return MqttHelper.mqttClientGetSecretKey(clientId, token);
    }

    /**
     * Same as configureClientOption with the client option fixed at 0.
     */
    public static void configureClient(int mqttType, int bufferSize, String brokerHost, int connectTimeoutMs) {
	    MqttHelper.mqttClientOption(mqttType, bufferSize, brokerHost, connectTimeoutMs, 0);
    }
    
    public static void configureClientOption(int mqttType, int bufferSize, String brokerHost, int connectTimeoutMs, int clientOption) {
        MqttHelper.mqttClientOption(mqttType, bufferSize, brokerHost, connectTimeoutMs, clientOption);
    }

    /**
     * Returns the certs folder under the app's external Pictures directory, or null when it cannot
     * be filled. A folder holding at least three entries counts as ready; otherwise the assets
     * folder of the same name is copied into it and the count is checked again.
     */
    private static String ensureCertificates() {
        String picturePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        File certDir = new File(picturePath + File.separator + "certs");

        if (certDir.exists() && certDir.isDirectory() && certDir.list().length >= 3) {
            Log.d("MyApp", "找到证书文件，将开始消息通道");
        } else {
            FileUtil.copyAssets(context, "certs", certDir.getAbsolutePath());

            if (certDir.exists() && certDir.isDirectory() && certDir.list().length >= 3) {
                Log.d("MyApp", "证书拷贝成功");
            }else{
                Log.e("MyApp", "文件拷贝失败，将不会启动消息订阅");
                return null;
            }
        }

        Log.d("MyApp", "######## certPath:" + certDir.getAbsolutePath());
        return certDir.getAbsolutePath();
    }

    /**
     * Replaces every occurrence of each of the four placeholders, and a null argument leaves its
     * placeholder in the text. For example, "dev/${DeviceKey}/${alias}" with deviceKey "d1" and
     * alias null gives "dev/d1/${alias}".
     */
    public static String fillPlaceholders(String input, String deviceKey, String appName, String alias, String aliasType) {
        if (input == null || input.isEmpty()) {
            return input; // 空字符串或 null 直接返回
        }

        if (deviceKey != null) {
            input = input.replace("${DeviceKey}", deviceKey);
        }
        if (appName != null) {
            input = input.replace("${AppName}", appName);
        }
        if (alias != null) {
            input = input.replace("${alias}", alias);
        }
        if (aliasType != null) {
            input = input.replace("${aliasType}", aliasType);
        }
        return input;
    }

    /**
     * Context is stored before certDir is resolved because ensureCertificates reads it. A non-null
     * certDir is used as given, without checking its contents.
     */
    public static void init(Context context, String clientId, String appName, String deviceKey, String alias, String appKey, String certDir) {
        MqttConfig.context = context;
        MqttConfig.appName = appName;
        MqttConfig.deviceKey = deviceKey;
        MqttConfig.alias = alias;
        MqttConfig.appKey = appKey;
        MqttConfig.clientId = clientId;
        
        if(certDir == null){
            certDir = ensureCertificates();
            MqttConfig.certDir = certDir;
        }else{
            MqttConfig.certDir = certDir;
        }
       
        MqttConfig.clientCertPath = MqttConfig.certDir + File.separator + "client.pem";
        MqttConfig.clientKeyPath = MqttConfig.certDir + File.separator + "client-key.pem";
        MqttConfig.trustStorePath = MqttConfig.certDir + File.separator + "trust-store.pem";

        // Each init call clears any token set earlier with setToken.
        token = "";
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppName() {
        return appName;
    }

    public static String getCertDir(){
        return certDir;
    }

    public static String getAlias() {
        return alias;
    }

    public static String getClientCertPath() {
        return clientCertPath;
    }

    public static String getClientId() {
        return clientId;
    }

    public static String getClientKeyPath() {
        return clientKeyPath;
    }

    public static String getTrustStorePath() {
        return trustStorePath;
    }

    public static String getToken() {
        return token;
    }

    public static void setAlias(String alias) {
        MqttConfig.alias = alias;
    }

    public static Context getContext() {
        return context;
    }

    public static String getDeviceKey() {
        return deviceKey;
    }

    public static void setClientCertPath(String clientCertPath) {
        MqttConfig.clientCertPath = clientCertPath;
    }

    public static void setClientId(String clientId) {
        MqttConfig.clientId = clientId;
    }

    public static void setClientKeyPath(String clientKeyPath) {
        MqttConfig.clientKeyPath = clientKeyPath;
    }

    public static void setTrustStorePath(String trustStorePath) {
        MqttConfig.trustStorePath = trustStorePath;
    }

    public static void setToken(String token) {
        MqttConfig.token = token;
    }

    public static void setDeviceKey(String deviceKey) {
        MqttConfig.deviceKey = deviceKey;
    }
}
