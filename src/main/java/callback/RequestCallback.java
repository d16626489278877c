package callback;

import com.alibaba.ailabs.iot.aisbase.callback.ResultCallback;

/**
 * Outcome of one BLE request: the response, or an error code with a message.
 */
public interface RequestCallback<T> extends ResultCallback<T> {
}
