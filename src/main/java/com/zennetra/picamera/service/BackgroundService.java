/*
 * Saves a camera's cover bitmap off the main thread. Callers use startSaveCameraPoster, which
 * parks the bitmap in TimedObjectCache and sends only the device id and the returned cache key in
 * the Intent. onHandleIntent then dispatches on the task type to saveCameraPoster. That method
 * resolves the camera and bitmap again from app state and the cache, and runs CameraPosterSaveTask
 * on the IntentService worker thread.
 */
package com.zennetra.picamera.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.utils.CameraPosterSaveTask;
import com.zennetra.picamera.utils.TimedObjectCache;

public class BackgroundService extends IntentService {

    private static final String TAG = BackgroundService.class.getSimpleName();

    /**
     * Intent extra that selects the job in onHandleIntent; a missing extra reads as
     * TASK_TYPE_DEFAULT, which does nothing.
     */
    public static final String EXTRA_TASK_TYPE = "extra_task_type";

    public static final int TASK_TYPE_DEFAULT = 0;
    public static final int TASK_TYPE_SAVE_POSTER = 1;

    public BackgroundService() {
        super("BackgroundService");
    }

    /**
     * Each check that fails logs and returns without saving: an empty id, an unknown camera, a
     * cover config whose getAppVersionCode() is not 2, an empty key, or no bitmap under the key.
     */
    private void saveCameraPoster(Intent intent) {
        String iotId = intent.getStringExtra("extra_iot_id");
        if(TextUtils.isEmpty(iotId)) {
            AppLog.error(TAG, "saveCameraPoster cameraKey is empty");
            return;
        }
        CameraInfo cameraInfo = App.getInstance().getAppState().getCameraById(iotId);
        if(null== cameraInfo) {
            AppLog.error(TAG, "saveCameraPoster get cameraInfo failed." + "deviceId: " + iotId);
            return;
        }
        // Only cameras whose cover config reports getAppVersionCode() == 2 get a saved poster; any
        // other value stops here.
        if(2 != cameraInfo.getCoverConfig().getAppVersionCode()) {
            AppLog.error(TAG, "saveCameraPoster device coverType not match");
            return;
        }

        String bitmapKeyStr = intent.getStringExtra("extra_camera_poster_bitmap");
        if(TextUtils.isEmpty(bitmapKeyStr)) {
            AppLog.error(TAG, "saveCameraPoster posterKey is empty, camera id: "
                    + cameraInfo.getAliDeviceId() + ", name: " + cameraInfo.getDisplayName());
            return;
        }
        // The key is the string that startSaveCameraPoster stored from TimedObjectCache.put. A
        // null result means nothing was found under that key and the save is skipped.
        Bitmap coverBitmap = (Bitmap) TimedObjectCache.getInstance().pop(bitmapKeyStr);
        if(null== coverBitmap) {
            AppLog.error(TAG, "saveCameraPoster get bitmap return null. camera id: "
                    + cameraInfo.getAliDeviceId() + ", name: " + cameraInfo.getDisplayName());
            return;
        }

        CameraPosterSaveTask task = new CameraPosterSaveTask(this, cameraInfo, coverBitmap);
        // run() is called directly rather than on another thread, because onHandleIntent already
        // runs on the IntentService's background thread.
        task.run();
    }

    /**
     * Can be called from the UI thread. The bitmap stays in the in-process cache, and only its key
     * and the camera's AliDeviceId travel in the Intent that saveCameraPoster reads back.
     */
    public static void startSaveCameraPoster(Context context, CameraInfo camera,
                                             Bitmap coverBitmap) {
        AppLog.debug(TAG, "startSaveCameraPosterBitmap");
        Intent startIntent = new Intent(context, BackgroundService.class);
        startIntent.putExtra(EXTRA_TASK_TYPE, TASK_TYPE_SAVE_POSTER);
        startIntent.putExtra("extra_iot_id", camera.getAliDeviceId());
        startIntent.putExtra("extra_camera_poster_bitmap", TimedObjectCache.getInstance().put(coverBitmap));
        context.startService(startIntent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        int taskType = intent.getIntExtra(EXTRA_TASK_TYPE, TASK_TYPE_DEFAULT);
        AppLog.debug(TAG, "type: " + taskType);
        // Intents are handled one at a time on the worker thread, so saves run sequentially in
        // arrival order.
        switch (taskType) {
            case TASK_TYPE_SAVE_POSTER:
                saveCameraPoster(intent);
                break;
            default:
                break;
        }
    }
}
