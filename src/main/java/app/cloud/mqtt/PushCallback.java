/*
 * Receives whether a queued request succeeded and which topic it concerned.
 */
package app.cloud.mqtt;

public abstract class PushCallback {

    /**
     * 结果回调函数
     */
    public abstract void onResult(boolean isSuccess, String topic);
}
