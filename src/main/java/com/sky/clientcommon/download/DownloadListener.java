/*
 * Receives notices from DownloadManager when a task is added to, replaced in or removed from its
 * task map.
 */
package com.sky.clientcommon.download;

public interface DownloadListener {

    void onTaskReplaced(DownloadTask newTask, DownloadTask oldDownloadTask);

    void onTaskAdded(DownloadTask task);

    /**
     * DownloadTask被从{@link DownloadManager}移除
     */
    void onTaskRemoved(DownloadTask task);

}
