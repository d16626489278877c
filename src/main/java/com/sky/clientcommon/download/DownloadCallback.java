package com.sky.clientcommon.download;

public interface DownloadCallback {

    /**
     * When true, events arrive via the main-thread Handler. When false, they run on whichever
     * thread reports them.
     */
    boolean requiresMainThread();

    /**
     * 下载完成
     *
     * @param url      下载url
     * @param filePath 本地保存路径
     */
    void onComplete(String url, String filePath);

    /**
     * 下载开始
     *
     * @param url 下载url
     */
    void onStart(String url);

    /**
     * 下载取消
     *
     * @param url 下载url
     */
    void onCancel(String url);

    /**
     * 下载进度
     *
     * @param url            下载url
     * @param downloadedSize 已下载大小
     * @param totalSize      总大小
     */
    void onProgress(String url, long downloadedSize, long totalSize);

    /**
     * 下载失败
     *
     * @param url      下载url
     * @param errorMsg 错误信息
     */
    void onFailed(String url, String errorMsg);
}
