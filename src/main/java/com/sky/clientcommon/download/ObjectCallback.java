/*
 * A DownloadCallback whose event methods do nothing; it only carries a wrapped object, which
 * DownloadManager sets as the task's tag when this callback is passed to startDownload. It never
 * asks for the main thread, so any event reaches it on the thread that reports it.
 */
package com.sky.clientcommon.download;

/**
 * 回调的包装类，提供一个额外的关心对象的包装
 */
public final class ObjectCallback implements DownloadCallback {

    private Object wrapped = null;

    public ObjectCallback(Object wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public boolean requiresMainThread() {
        return false;
    }

    @Override
    public void onComplete(String url, String filePath) {

    }

    @Override
    public void onStart(String url) {

    }

    @Override
    public void onCancel(String url) {

    }

    @Override
    public void onProgress(String url, long downloadSize, long total) {

    }

    @Override
    public void onFailed(String url, String errorMsg) {

    }

    public Object getWrapped() {
        return wrapped;
    }
}
