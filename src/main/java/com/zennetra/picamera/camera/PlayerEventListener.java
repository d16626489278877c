/*
 * Callbacks a caller registers to learn that live playback stopped, a retry failed or an error
 * occurred.
 */
package com.zennetra.picamera.camera;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;

/*
 * @description : 播放器监听器
 */
public interface PlayerEventListener {
    void onPlayStopped();

    void onRetryFailed(PlayerException error, long retryCount);

    void onPlayError(PlayerException error);
}
