/*
 * Plays short prompt sounds through one SoundPool limited to 10 simultaneous streams. soundIdMap
 * maps raw resource ids to SoundPool sample ids and is filled by the preload methods or on demand.
 * playOrLoadSound plays a mapped sample at once; otherwise it starts a load and queues the sample
 * id in pendingLoads. The load-complete listener then plays that sample and removes it from the
 * queue. removePendingSound cancels that deferred play, and lastStreamId remembers the most recent
 * stream for stopLastSound.
 */
package com.zennetra.picamera.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import androidx.annotation.RawRes;

import com.zennetra.picamera.App;
import com.zennetra.picamera.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 声音提示播放类
 */
public class SoundPlayer {
    public static final int NONE = 0;
    private static SoundPlayer instance;
    // SoundPool对象
    private SoundPool soundPool;
    /**
     * Raw resource id to SoundPool sample id. An absent key reads as 0 by default, or as -1 where
     * the preload methods pass -1.
     */
    private SparseIntArray soundIdMap = new SparseIntArray();
    /**
     * Sample ids whose load was started by playOrLoadSound and which should play as soon as the
     * load completes.
     */
    private List<Integer> pendingLoads = new LinkedList();

    public SoundPool.OnLoadCompleteListener loadListener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            for (Integer pendingId : pendingLoads) {
                if (pendingId.intValue() == sampleId) {
                    lastStreamId = soundPool.play(pendingId, 1f, 1f, 0, 0, 1f);
                    // Removing from the LinkedList inside a for-each loop would make the next
                    // iteration throw ConcurrentModificationException, so the loop ends right
                    // after the match.
                    pendingLoads.remove(pendingId);
                    // 删除后不能继续遍历
                    break;
                }
            }
        }
    };
    private int lastStreamId;

    /**
     * Lazily creates a shared instance. The constructor is public too, so other instances, each
     * with its own pool, can exist.
     */
    public static SoundPlayer getInstance() {
        if (null == instance) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    public SoundPlayer() {
        // API 21+ builds the pool with audio attributes mapped to the music stream; older versions
        // use the legacy constructor with the same stream and stream limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(
                            new AudioAttributes.Builder()
                                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                                    .build()
                    )
                    .setMaxStreams(10)
                    .build();
        } else {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        }

        soundPool.setOnLoadCompleteListener(loadListener);

    }

    /**
     * 从待播放列表中移除指定的音频资源
     *
     * @param resId 音频资源id
     */
    public void removePendingSound(@RawRes int resId) {
        if (soundPool == null) {
            throw new IllegalStateException("must call init method to initialize");
        }
        // Integer.valueOf selects List.remove(Object), which removes by value; the int overload
        // would remove by index. An unmapped resId looks up 0.
        pendingLoads.remove(Integer.valueOf(soundIdMap.get(resId)));
    }

    /**
     * 将通话提示音加载到内存中，已加载则跳过
     *
     * @param context 上下文环境对象
     */
    public void preloadCallSound(Context context ) {
        // -1 marks "not mapped" here, so the load is started only once per resource.
        if (soundIdMap.get(R.raw.video_call,-1)==-1){
            soundIdMap.put(R.raw.video_call, soundPool.load(context, R.raw.video_call, 1));
        }
    }

    /**
     * 预加载所有提示音到内存中，避免需要播放的时候慢的问题
     *
     * @param context 上下文环境对象
     */
    public void preloadAllSounds(Context context) {
        if (soundIdMap.get(R.raw.screenshot,-1)==-1){
            soundIdMap.put(R.raw.screenshot, soundPool.load(context, R.raw.screenshot, 1));
        }

        if (soundIdMap.get(R.raw.video_record,-1)==-1){
            soundIdMap.put(R.raw.video_record, soundPool.load(context, R.raw.video_record, 1));
        }

        if (soundIdMap.get(R.raw.scan_ding,-1)==-1){
            soundIdMap.put(R.raw.scan_ding, soundPool.load(context, R.raw.scan_ding, 1));
        }
        // These resource ids are resolved by name from string resources; 0 means no matching raw
        // resource, and that sound is skipped.
        int rawInitDevice = ResourceUtils.getRawId(context, context.getString(R.string.raw_init_device));
        if (rawInitDevice != 0 && soundIdMap.get(rawInitDevice,-1)==-1) {
            soundIdMap.put(rawInitDevice, soundPool.load(context, rawInitDevice, 1));
        }

        int rawResetDevice = ResourceUtils.getRawId(context, context.getString(R.string.raw_reset_device));
        if (rawResetDevice != 0 && soundIdMap.get(rawResetDevice,-1)==-1) {
            soundIdMap.put(rawResetDevice, soundPool.load(context, rawResetDevice, 1));
        }

        int rawWifiQrCode = ResourceUtils.getRawId(context, context.getString(R.string.raw_wifi_qr_code));
        if (rawWifiQrCode != 0 && soundIdMap.get(rawWifiQrCode,-1)==-1) {
            soundIdMap.put(rawWifiQrCode, soundPool.load(context, rawWifiQrCode, 1));
        }

        int rawSendAcoustic = ResourceUtils.getRawId(context, context.getString(R.string.raw_send_acoustic));
        if (rawSendAcoustic != 0 && soundIdMap.get(rawSendAcoustic,-1)==-1) {
            soundIdMap.put(rawSendAcoustic, soundPool.load(context, rawSendAcoustic, 1));
        }
    }

    /**
     * 播放指定声音,如果该声音没有加载会导致播放不了，建议使用 playOrLoadSound 替代
     * @param soundId 声音id
     */
    @Deprecated
    public int playSound(int soundId) {

        if (soundPool == null) {
            throw new IllegalStateException("must call init method to initialize");
        }
        // 第一个参数是声音ID
        // 第2个参数是左声道，理论上也是左音量
        // 第3个参数是右声道，理论上也是右音量
        // 第4个参数是优先级
        // 第5个参数是播放次数，0不循环，-1循环
        // 第6个参数是播放比率，范围0.5到2，通常设置为1
        lastStreamId = soundPool.play(soundId, 1f, 1f, 0, 0, 1f);
        // Returns SoundPool's stream id, which is 0 when playback did not start. The argument is a
        // SoundPool sample id, not a raw resource id.
        return lastStreamId;
    }

    /**
     * 播放指定资源声音,如果声音没有加载过，将会加载，加载完会播放
     * @param resId 声音 id
     */
    public int playOrLoadSound(@RawRes int resId) {

        if (soundPool == null) {
            throw new IllegalStateException("must call init method to initialize");
        }

        // The default lookup value 0 is treated as "never loaded".
        if (soundIdMap.get(resId) != 0) {

            lastStreamId = soundPool.play(soundIdMap.get(resId), 1f, 1f, 0, 0, 1f);
            return lastStreamId;
        } else {
            // Loads with the application context, maps the resource to the new sample id and
            // queues it, so loadListener plays it when loading finishes.
            int soundId = soundPool.load(App.getInstance().getApplicationContext(), resId, 1);
            soundIdMap.put(resId, soundId);
            pendingLoads.add(soundId);
            // NONE (0) tells the caller that no stream exists yet; the sound will start later from
            // the listener.
            return NONE;
        }

    }

    public void stopLastSound() {
        if (soundPool == null) {
            throw new IllegalStateException("must call init method to initialize");
        }
        // Stops only the stream recorded by the latest play, whether it came from playSound,
        // playOrLoadSound or the load listener.
        soundPool.stop(lastStreamId);
    }

    public void stopStream(int streamId) {
        if (soundPool == null) {
            throw new IllegalStateException("must call init method to initialize");
        }
        soundPool.stop(streamId);
    }

}
