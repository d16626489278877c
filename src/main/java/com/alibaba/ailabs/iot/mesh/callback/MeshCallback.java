package com.alibaba.ailabs.iot.mesh.callback;

import com.alibaba.ailabs.iot.aisbase.callback.ResultCallback;

/**
 * Outcome of one mesh task: the result, or an error code (see MeshCodes) with a description.
 */
public interface MeshCallback<T> extends ResultCallback<T> {
}
