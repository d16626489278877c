/*
 * Sends a camera's Wi-Fi name and password as sound. The pair is encoded into PCM bytes on an io
 * thread, and an AudioPlayTask writes them to a shared AudioTrack on its own thread; audioLock
 * guards the track and minBufferSize between the UI thread and that thread. The fragment's button
 * calls startSending, which raises the music volume, starts device discovery and launches the play
 * thread through sendAcoustic. When the task ends uncancelled it calls onSucceeded, which updates
 * the fragment, schedules one louder replay and starts a 90-second countdown; showCountDown then
 * frees the audio and swaps in the countdown screen. For a "setup network" task the screen closes
 * with a success toast once the device is found or reports online; otherwise a found device is
 * bound and a successful bind opens the naming screen. onResume must create the task and track
 * before sending can start, and onStop restores the volume saved in onCreate and releases the
 * track.
 */
package com.zennetra.picamera.newcamera.wireless;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.sky.clientcommon.AppLog;
import com.zennetra.adt.AudioEncoder;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.base.EventListener;
import com.zennetra.picamera.channel.ChannelDownstreamManager;
import com.zennetra.picamera.channel.DeviceInfo2;
import com.zennetra.picamera.newcamera.common.BindFailedActivity;
import com.zennetra.picamera.newcamera.common.FinalNodeActivity;
import com.zennetra.picamera.newcamera.common.NamedDeviceActivity;
import com.zennetra.picamera.newcamera.common.SetupInfo;
import com.zennetra.picamera.newcamera.common.TimeoutFailedActivity;
import com.zennetra.picamera.utils.ResourceUtils;
import com.zennetra.picamera.utils.SoundPlayer;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class AcousticSendActivity extends FinalNodeActivity
        implements View.OnClickListener, WifiSetupListener, EventListener {
    private final static String TAG = AcousticSendActivity.class.getSimpleName();
    public static final int REPEAT_COUNT = 60;

    private AcousticSendFragment sendFragment;
    private CountDownFragment countDownFragment;

    /**
     * Pause after each complete play of the audio; cancel() wakes the wait early, so stopping
     * never has to sit out the full 3000 ms.
     */
    private static final long DEFAULT_WAIT_MILLIS = 3000;

    protected boolean sending = false;
    private AudioPlayTask audioTask = null;
    private Thread audioThread;
    private AudioTrack audioTrack = null;
    /**
     * Held around every use of audioTrack and minBufferSize, because initAudioTrack runs on the UI
     * thread while playAudio writes from the play thread.
     */
    private final Object audioLock = new Object();
    private int minBufferSize = 0;
    /**
     * Music-stream volume read in onCreate, before any raise, and written back in onStop.
     */
    private int savedVolume;
    /**
     * Stream id of the spoken prompt; 0 means no id is known, so onPause falls back to stopping
     * the last sound instead.
     */
    private int soundId;
    /**
     * True once startSending has started discovery since the last onPause, so repeated presses do
     * not restart discovery; onPause clears it.
     */
    private boolean initialized = false;
    /**
     * Set by the first successful play. It stops a second replay from being scheduled, silences
     * the vibration reminder, and makes onResume restart discovery and the countdown.
     */
    private boolean finishedPlaying = false;

    /**
     * Posted 8 s after the first success. It lifts the music volume to four fifths of the maximum
     * with integer division (max 15 gives 12, max 7 gives 28/5 = 5), never lowers it, and then
     * plays the audio once more.
     */
    private final Runnable raiseVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int newVolume = (maxVolume * 4) / 5;
            if (volume < newVolume) {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
            }

            sendAcoustic();
        }
    };

    /**
     * Posted 10 s after each resume as a nudge to press send; startSending removes it, and it does
     * nothing once a play has succeeded.
     */
    private final Runnable vibrateRunnable = new Runnable() {
        @Override
        public void run() {
            if (!finishedPlaying) {
                vibrate();
            }
        }
    };

    /**
     * cancel() sets the flag and wakes the task's wait. interrupt() ends a sleep or wait at once,
     * and the old thread is joined before audioThread is cleared, so the next sendAcoustic starts a
     * new thread.
     */
    private void stopThread() {
        AppLog.debug(TAG, "destroyThread: ");
        try {
            if (null != audioTask) {
                audioTask.cancel();
            }
            if (null != audioThread) {
                audioThread.interrupt();
                // join blocks the calling thread until run returns; the task checks the cancel
                // flag after each chunk, after its sleep and in its wait, so the join lasts at
                // most as long as the chunk being written.
                audioThread.join();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared even when join throws, so sendAcoustic is never blocked by a stale thread
            // reference.
            audioThread = null;
        }
    }

    @Override
    public void onPlayStarted() {

    }

    @Override
    public void onPlayTimesRemaining(int remainingTimes) {
        AppLog.debug(TAG, "onPlayTimesRemind: " + remainingTimes);
    }

    /**
     * Called from the play thread at the end of run, so all UI work is moved to the main thread.
     */
    @Override
    public void onSucceeded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The countdown fragment may already have replaced the send fragment, in which
                // case there is no button to update.
                if (sendFragment.isVisible()) {
                    sendFragment.onSendFinished();
                }

                // Only the first success schedules the louder replay; when the replay itself
                // succeeds, finishedPlaying is already true and nothing more is queued.
                if (!finishedPlaying) {
                    handler.postDelayed(raiseVolumeRunnable, 8 * 1000);
                }
                finishedPlaying = true;

                // Every success calls startCountdown again with 90 000 ms, including the success
                // of the replay.
                startCountdown(90 * 1000);
            }
        });

    }

    /**
     * The extra key must match the one read in onPrepare and initViews2.
     */
    public static void start(@NonNull Context context, @NonNull SetupInfo setupInfo) {
        Intent intent = new Intent();
        intent.putExtra("extra_setup_info", setupInfo);
        intent.setClass(context, AcousticSendActivity.class);
        context.startActivity(intent);
    }

    /**
     * Encodes the credentials on an io thread, then stores the task and attaches this activity as
     * its listener on the main thread; the subscription goes into disposables.
     */
    private void createAudioTask() {
        Single.create(new SingleOnSubscribe<AudioPlayTask>() {
            @Override
            public void subscribe(SingleEmitter<AudioPlayTask> emitter) throws Exception {
                AudioEncoder audioEncoder = new AudioEncoder();
                // The text passed to the encoder wraps the two values in backslash-digit markers;
                // for example, SSID Home and password abc give the characters \1Home\2abc\3.
                byte[] audio = audioEncoder.encode(String.format("\\1%s\\2%s\\3", setupInfo.getSsid(), setupInfo.getPassword()));
                // On null or empty output the Single emits nothing, so audioTask stays null,
                // sendAcoustic starts no thread, and the next onResume tries again.
                if (audio != null && audio.length > 0) {
                    synchronized (audioLock) {
                        // A repeat count of 1 means each thread plays the audio once and then
                        // reports success.
                        emitter.onSuccess(new AudioPlayTask(audio, 1));
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AudioPlayTask>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    // Runs on the main thread, the same thread on which sendAcoustic reads
                    // audioTask.
                    @Override
                    public void onSuccess(AudioPlayTask task) {
                        audioTask = task;
                        task.setListener(AcousticSendActivity.this);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.debug(TAG, "onError: ");
                        e.printStackTrace();
                    }

                });
    }

    /**
     * Plays one byte array repeatCount times on its own thread: sleep 1.5 s, write all the bytes,
     * then wait waitMillis. With repeatCount 1 and the default wait, one run takes about 4.5 s
     * plus the write time. A cancel flag, guarded by lock, stops it between steps.
     */
    private class AudioPlayTask implements Runnable {
        private byte[] audioData = null;
        /**
         * Both flags are read and written from the UI thread and the play thread.
         */
        private volatile boolean running = true;
        private volatile boolean cancelled = false;
        private final Object lock = new Object();
        private int repeatCount;
        private long waitMillis = DEFAULT_WAIT_MILLIS;
        private WifiSetupListener listener;

        /**
         * Plays until cancelled, since Integer.MAX_VALUE is never counted down to zero in
         * practice.
         */
        public AudioPlayTask(byte[] audioData) {
            this(audioData, Integer.MAX_VALUE);
        }

        public AudioPlayTask(byte[] audioData, int repeatCount) {
            AppLog.debug(TAG, "AudioTask: init");
            this.audioData = audioData;
            this.repeatCount = repeatCount;
        }

        /**
         * Turns the negative codes that AudioTrack.write can return into readable names for the
         * log.
         */
        private String errorCodeToString(int error) {
            if (AudioTrack.ERROR == error)
                return "ERROR";
            else if (AudioTrack.ERROR_BAD_VALUE == error)
                return "ERROR_BAD_VALUE";
            else if (AudioTrack.ERROR_DEAD_OBJECT == error)
                return "ERROR_DEAD_OBJECT";
            else if (AudioTrack.ERROR_INVALID_OPERATION == error)
                return "ERROR_INVALID_OPERATION";
            else
                return String.valueOf(error);
        }

        /**
         * Writes the whole array in chunks of at most minBufferSize bytes and returns false on a
         * write error or a cancel. For example, 10 000 bytes with a 4096-byte buffer go out as
         * 4096, 4096 and 1808 when each write is taken in full.
         */
        private boolean playAudio() {
            int bufSize = minBufferSize;
            int writeBytes;
            int bytes;

            // A released track reports STATE_UNINITIALIZED, so it is rebuilt before play.
            if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
                initAudioTrack();
            }

            audioTrack.play();

            writeBytes = 0;

            while (writeBytes < audioData.length) {
                synchronized (audioLock) {
                    if (null != audioTrack) {
                        bytes = Math.min(bufSize, audioData.length - writeBytes);
                        // A write may take fewer bytes than offered, so the offset advances by the
                        // number actually written.
                        int written = audioTrack.write(audioData, writeBytes, bytes);
                        if (written < 0) {
                            // error happened
                            String error = errorCodeToString(written);
                            AppLog.info(TAG, "playAudio audioTrack error error: " + error);
                            return false;
                        }
                        writeBytes += written;
                    }
                }

                // Cancel is checked after every chunk, so a stop does not wait for the whole array
                // to be written.
                synchronized (lock) {
                    if (cancelled) {
                        return false;
                    }
                }
            }
            audioTrack.flush();
            return true;
        }

        /**
         * Called before each new thread, so a cancel left over from the previous stopThread does
         * not end the new run at once.
         */
        public void reset() {
            cancelled = false;
            running = false;
        }

        public boolean isRunning() {
            synchronized (lock) {
                return running;
            }
        }

        public void setWaitMillis(long waitMillis) {
            this.waitMillis = waitMillis;
        }

        public void setListener(WifiSetupListener listener) {
            this.listener = listener;
        }

        /**
         * notifyAll wakes run from lock.wait, so the loop ends without sitting out waitMillis.
         */
        public void cancel() {
            synchronized (lock) {
                cancelled = true;
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            AppLog.debug(TAG, "run: ");
            boolean localCancelled;
            // The flag is snapshotted under lock, and running is set in the same step.
            synchronized (lock) {
                localCancelled = cancelled;
                running = true;
            }
            int remainTimes = repeatCount;
            if (null != listener) {
                listener.onPlayStarted();
                listener.onPlayTimesRemaining(remainTimes);
            }
            while (!localCancelled && remainTimes > 0) {
                AppLog.debug(TAG, "playAudio");
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt during the sleep comes from stopThread; the method returns at
                    // once, with no success callback.
                    cancelled = true;
                    return;
                }

                // A write error breaks out with cancelled still false, so onSucceeded below still
                // fires; a cancel also returns false, but with cancelled set.
                if (!playAudio()) {
                    break;
                }

                synchronized (lock) {
                    try {
                        lock.wait(waitMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        cancelled = true;
                    }
                    // The snapshot is refreshed under the lock after every wait, and it decides
                    // whether another repeat runs.
                    localCancelled = cancelled;
                }
                remainTimes--;
                if (null != listener) {
                    listener.onPlayTimesRemaining(remainTimes);
                }
            }

            synchronized (lock) {
                running = false;
            }
            // Only a run that was not cancelled reports success.
            if (!cancelled && null != listener) {
                listener.onSucceeded();
            }
        }
    }


    /**
     * stopThread always clears audioThread, so this starts a new thread once audioTask is set;
     * createAudioTask fills it in asynchronously from onResume.
     */
    private void sendAcoustic() {
        stopThread();
        if (null == audioThread && null != audioTask) {
            AppLog.debug(TAG, "sendAcoustic: ");
            // Clears the cancel set by stopThread just above before the task is reused on a fresh
            // thread.
            audioTask.reset();
            audioThread = new Thread(audioTask);
            audioThread.start();
        }

    }

    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * Hands the reason and message to the timeout screen and closes this one.
     */
    @Override
    protected void onTimeout(int reason, String message) {
        TimeoutFailedActivity.launch(this, setupInfo, reason, message);
        finish();
    }

    /**
     * Status callback registered in onPrepare. Only the device being set up counts, and only when
     * the app state shows it online during a "setup network" task.
     */
    @Override
    public void onEvent(@NonNull String iotId, @NonNull DeviceInfo2 deviceInfo2) {
        AppLog.debug(TAG, "onThingStatusChanged: ");
        if (null != setupInfo && TextUtils.equals(iotId, setupInfo.getIotId())) {
            if (App.getInstance().getAppState().getCameraById(iotId).getAliDevice().isOnline()) {
                if (TextUtils.equals("setup network", setupInfo.getTask())) {
                    onSetupNetworkSuccess();
                }
            }
        }
    }

    @Override
    protected void initViews2() {
        // Runs from setContentView, after onPrepare has read the same extra.
        setupInfo = (SetupInfo) getIntent().getParcelableExtra("extra_setup_info");
    }

    public SetupInfo getSetupInfo() {
        return setupInfo;
    }

    /**
     * Called from the fragment's next-step button. It frees the thread and track, cancels a
     * pending louder replay, and shows the countdown screen; one CountDownFragment instance is
     * reused.
     */
    public void showCountDown() {
        releaseAudio();
        handler.removeCallbacks(raiseVolumeRunnable);
        if (countDownFragment == null) {
            countDownFragment = CountDownFragment.newInstance();
        }
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.full_slide_in_right, R.anim.full_slide_out_left)
                .replace(R.id.container, countDownFragment)
                .commit();
    }

    @Override
    protected void onPrepare() {
        setupInfo = (SetupInfo) getIntent().getParcelableExtra("extra_setup_info");
        // Re-networking ends when the device reports online (onEvent), as on the QR code screen.
        if (setupInfo != null && setupInfo.getIotId() != null) {
            ChannelDownstreamManager.getInstance().registerListeners();
            ChannelDownstreamManager.getInstance().addStatusListener(setupInfo.getIotId(), this);
        }

        // commit is asynchronous, so the fragment is attached after setContentView in onCreate has
        // created R.id.container.
        sendFragment = AcousticSendFragment.newInstance();
        getSupportFragmentManager().beginTransaction().add(R.id.container, sendFragment).commit();
    }

    /**
     * Builds the playback track for 16 kHz mono 16-bit PCM in streaming mode with the minimum
     * buffer size, which playAudio also uses as its chunk size. It does nothing while a track is
     * still initialized.
     */
    @SuppressLint("WrongConstant")
    public void initAudioTrack() {
        synchronized (audioLock) {
            int SAMPLE_RATE = 16000; // Hz
            int CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO; //单声道声道
            int SAMPLE_BITS = AudioFormat.ENCODING_PCM_16BIT;        //量化位数
            minBufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, SAMPLE_BITS);
            int STREAM_TYPE = AudioManager.STREAM_MUSIC;            // 播放音乐类型
            int MODE = AudioTrack.MODE_STREAM;                      // 播放模式

            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // An initialised track is kept, so a resume without onStop reuses it.
            if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                return;
            }
            // After release in onStop the track reports uninitialized, so it is dropped and a new
            // one is built below.
            if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
                audioTrack = null;
            }

            // From API 23 the builder sets media attributes and a fresh audio session id; older
            // releases use the stream-type constructor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setLegacyStreamType(STREAM_TYPE)
                        .build();
                AudioFormat audioFormat = new AudioFormat.Builder()
                        .setEncoding(SAMPLE_BITS)
                        .setSampleRate(SAMPLE_RATE)
                        .setChannelMask(CHANNEL_CONFIG)
                        .build();

                audioTrack = new AudioTrack.Builder()
                        .setAudioAttributes(attributes)
                        .setAudioFormat(audioFormat)
                        .setBufferSizeInBytes(minBufferSize)
                        .setTransferMode(MODE)
                        .setSessionId(am.generateAudioSessionId())
                        .build();
            } else {
                audioTrack = new AudioTrack(STREAM_TYPE, SAMPLE_RATE, CHANNEL_CONFIG, SAMPLE_BITS, minBufferSize, MODE);
            }
        }
    }

    /**
     * The isFinishing check keeps a second failure screen from opening when this screen is already
     * closing.
     */
    @Override
    protected void onBindFailed(int errCode, String errMsg) {
        super.onBindFailed(errCode, errMsg);
        if (!isFinishing()) {
            BindFailedActivity.start(this, setupInfo, errCode, errMsg);
            finish();
        }
    }

    @Override
    protected void onBindSuccess(String iotId) {
        super.onBindSuccess(iotId);
        if (!isFinishing()) {
            // A re-networking task ends here with a toast; a new device goes on to the naming
            // screen.
            if (TextUtils.equals("setup network", setupInfo.getTask())) {
                onSetupNetworkSuccess();
            } else {
                NamedDeviceActivity.start(this, iotId);
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the setup info and adds the send fragment before the layout is inflated; see
        // onPrepare.
        onPrepare();
        setContentView(R.layout.activity_acoustic_send);
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Saved before startSending or the replay raise the volume, so onStop can restore it.
        savedVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Plays the spoken prompt one second after creation and keeps its stream id for onPause.
        Completable.timer(1, TimeUnit.SECONDS).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onComplete() {
                int id = ResourceUtils.getRawId(AcousticSendActivity.this, getString(R.string.raw_send_acoustic));
                soundId = SoundPlayer.getInstance().playOrLoadSound(id);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the prompt by its id when known, otherwise the most recently played sound.
        if (soundId != 0) {
            SoundPlayer.getInstance().stopStream(soundId);
            soundId = 0;
        } else {
            SoundPlayer.getInstance().stopLastSound();
        }
        stopDiscoveryDevice();
        // Discovery was stopped just above, so the next startSending must start it again.
        initialized = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the sending flag, which startSending sets.
        sending = false;
        // The task survives pauses, so it is created only once unless encoding produced nothing.
        if (audioTask == null) {
            createAudioTask();

        }

        // Reuses a live track, or builds a new one after onStop released it.
        initAudioTrack();
        handler.postDelayed(vibrateRunnable, 10 * 1000);

        // After the first success, onPause had stopped discovery, so coming back resumes it and
        // calls startCountdown again.
        if (finishedPlaying) {
            startDiscoveryDevice();
            startCountdown(90 * 1000);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        releaseAudio();
    }

    @Override
    protected void onDestroy() {
        // onSetupNetworkSuccess may already have removed this listener; removing it again here
        // covers every other exit.
        if (setupInfo != null && setupInfo.getIotId() != null) {
            ChannelDownstreamManager.getInstance().removeStatusListener(setupInfo.getIotId(), this);
        }
        super.onDestroy();
    }

    /**
     * Stops the play thread first, so no write is running while the track is stopped and released;
     * any exception is only printed.
     */
    public void releaseAudio() {
        try {
            stopThread();
            if (null != audioTrack) {
                if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    audioTrack.stop();
                }
                if (null != audioTrack) {
                    audioTrack.release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Triggered by the fragment's button. It raises the volume the same way as
     * raiseVolumeRunnable, cancels the vibration reminder, starts discovery once per resume, and
     * starts a play thread.
     */
    public void startSending() {

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        int newVolume = (maxVolume * 4) / 5;
        if (volume < newVolume) {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        }
        handler.removeCallbacks(vibrateRunnable);
        if (!initialized) {
            startDiscoveryDevice();
            initialized = true;
        }
        sending = true;
        sendAcoustic();
    }

    /**
     * Ends a re-networking task: stops device status events, shows the success toast and closes;
     * any exception is printed.
     */
    public void onSetupNetworkSuccess() {
        try {
            AppLog.debug(TAG, "setupNetworkSuccess: ");
            ChannelDownstreamManager.getInstance().removeStatusListener(setupInfo.getIotId(), this);
            ToastHelper2.showToast(getString(R.string.network_config_success));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Discovery found the device. A re-networking task ends here; otherwise binding begins, and
     * its result arrives in onBindSuccess or onBindFailed.
     */
    @Override
    protected void onTargetDeviceFound(DeviceInfo deviceInfo) {
        super.onTargetDeviceFound(deviceInfo);
        if (TextUtils.equals("setup network", setupInfo.getTask())) {
            onSetupNetworkSuccess();
        } else {
            bindDevice(deviceInfo);
        }
    }

    @Override
    protected void onCountdownTick(int timeElapsed) {
    }

    /**
     * A single 300 ms buzz, only on devices with a vibrator; from API 26 it goes through
     * VibrationEffect.
     */
    public void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(300);
            }
        }
    }

    /**
     * The title bar's click is routed to onBackPressed.
     */
    @Override
    protected void setupTitleBar(int titleViewId) {
        View view = findViewById(titleViewId);
        if (view instanceof CommonTitleView) {
            CommonTitleView titleView = (CommonTitleView) view;
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }
}
