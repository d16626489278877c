/*
 * Blocks the calling thread until a PTZ camera reports that its X position has reached a target,
 * or until a fixed number of polls runs out. waitMovingTo clears both flags of moveState, then
 * loops: sleep, query the position through CameraSettingsClient, and wait on a BlockingResult
 * until the callback signals. The callback sets the stand flag on arrival, the loop sets the
 * reverse flag on timeout, and isFinished then reports the latter.
 */
package com.zennetra.picamera.panorama;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.query.PtzLocation;
import com.zennetra.picamera.net.BlockingResult;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;

public class PtzMoveWaiter {

    private PanoramaSwitch moveState = new PanoramaSwitch();
    private String lockTag = "WaitMovingLock";

    /**
     * True only when the last wait ended by running out of polls, not by arrival.
     */
    public boolean isFinished() {
        return moveState.getReverseFlag();
    }

    /**
     * 向目的端移动，轮询等待
     *
     */
    public void waitMovingTo(final int x, final boolean isMovingToStart, CameraSettingsClient client, final boolean invertPtz) {
        // Allows seven long sleeps of 3500 ms, about 24.5 s, before giving up, plus the short
        // first sleep when moving to the start.
        int timeOutCountNum = 7;
        boolean firstQuery = isMovingToStart;
        // Both flags are reset so that a result from an earlier wait can't end this one at once.
        moveState.setReverseFlag(false);
        moveState.setStandFlag(false);

        // 向目的端移动，轮询等待
        while (!moveState.getStandFlag() && !moveState.getReverseFlag()) {
            AppLog.debug(lockTag, "Panorama waitingMoveTo: isMovingToStart:" + isMovingToStart + " trying counter:" + timeOutCountNum);

            // 朝起点移动时，第一次查询前只短暂等待
            if (firstQuery) {
                try {
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                    AppLog.warn(lockTag, "Panorama waitingMoveTo: has been interrupted");
                }
                firstQuery = false;
                timeOutCountNum = 7;
            } else {
                // 超时机制，计数用尽后停止等待
                if (timeOutCountNum-- < 1) {
                    moveState.setReverseFlag(true);
                    break;
                }
                try {
                    Thread.sleep(3500);
                } catch (InterruptedException e) {
                    AppLog.warn(lockTag, "Panorama waitingMoveTo: has been interrupted");
                }
            }
            AppLog.debug(lockTag, "Panorama waitingMoveTo: do query");
            // 睡完后再去查询
            final BlockingResult result = new BlockingResult();
            client.queryPtzLocation(new ObjectPanelCallback<PtzLocation>() {

                @Override
                public Class<?> getType() {
                    return PtzLocation.class;
                }

                @Override
                public boolean runOnUiThread() {
                    return false;
                }

                @Override
                public void onResult(TypedPanelResponse<PtzLocation> response) {
                    if (200 == response.getCode()) {
                        PtzLocation locationResult = response.getData();
                        AppLog.error(lockTag, "Panorama queryPtzLocation: response x:" + locationResult.getPositionX() + " y:" + locationResult.getPositionY());
                        // Example, non-inverted and moving to the start with x = 0: a reported X
                        // of 5 keeps polling, while 0 or below counts as arrival.
                        if (invertPtz == true) {
                            // 反转的机器：朝起点移动时当前位置 >= 目标位置，否则当前位置 <= 目标位置，宣告到了目的地
                            if (isMovingToStart ? locationResult.getPositionX() >= x : locationResult.getPositionX() <= x) {
                                moveState.setStandFlag(true);
                            }
                        } else {
                            // 非反转的机器：朝起点移动时当前位置 <= 目标位置，否则当前位置 >= 目标位置，宣告到了目的地
                            if (isMovingToStart ? locationResult.getPositionX() <= x : locationResult.getPositionX() >= x) {
                                moveState.setStandFlag(true);
                            }
                        }
                    } else {
                        AppLog.info(lockTag, "Panorama onResponse: " + response.toString());
                    }
                    // Signals even for a non-200 response, so the loop goes on to the next poll
                    // and the countdown still advances.
                    result.setReady(true);
                    result.signal();
                }
            });

            result.await();
        }
    }
}
