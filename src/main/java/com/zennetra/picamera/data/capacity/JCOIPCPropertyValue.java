/*
 * Reuses the parent property set unchanged; its override only checks the ready flag under the list
 * lock, then runs the parent registration.
 */
package com.zennetra.picamera.data.capacity;

public class JCOIPCPropertyValue extends IPCPropertyValue {

    private static final String CLASS_TAG2 = "JCOIPCPropertyValue";

    @Override
    protected void ensureFieldInfoList() {
        synchronized (fieldInfoList) {
            if (fieldInfoListReady) {
                return;
            }
            super.ensureFieldInfoList();
        }
    }
}
