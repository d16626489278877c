/*
 * Callback base whose getType reports JcpResult as the type it handles.
 */
package com.zennetra.picamera.api.settings;

import com.zennetra.picamera.net.ObjectPanelCallback;

public abstract class ResultBeanBase extends ObjectPanelCallback<JcpResult> {
    @Override
    public Class<?> getType() {
        return JcpResult.class;
    }
}
