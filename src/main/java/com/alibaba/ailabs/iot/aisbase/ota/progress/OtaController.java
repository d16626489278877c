package com.alibaba.ailabs.iot.aisbase.ota.progress;

import com.alibaba.ailabs.iot.aisbase.callback.ResultCallback;

/**
 * The firmware upgrade of one BLE device, as its listener sees it.
 */
public class OtaController {

    public enum OtaState {
        IDLE, UPGRADING, FINISHED
    }

    /** onSuccess gets the installed version. */
    public interface OtaCallback extends ResultCallback<String> {
        void onProgress(int uploadSize, int totalSize);

        void onStateChanged(OtaState currentState);
    }
}
