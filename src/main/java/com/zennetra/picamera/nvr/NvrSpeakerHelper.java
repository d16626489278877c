/*
 * Runs two-way audio for one camera through a LiveIntercomV2 session, in either a speaking mode or
 * a phone-call mode. Speaking sets the intercom's mute on and mutes the player helper for a while.
 * A phone call sets the intercom's mute off and unmutes the helper for a while. initIntercom must
 * run first, because it creates the session and stores the helper. The intercom listener sets
 * speakPrepared on talk-ready, and a stop requested before that is retried every 300 ms on a
 * main-looper Handler. Phone-call and error callbacks are posted to the main thread, while
 * startSpeaking and stopSpeaking call the listener on the caller's thread.
 */
package com.zennetra.picamera.nvr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.ArrayMap;

import com.aliyun.iotx.linkvisual.media.audio.AudioParams;
import com.aliyun.iotx.linkvisual.media.audio.LiveIntercomException;
import com.aliyun.iotx.linkvisual.media.audio.LiveIntercomV2;
import com.aliyun.iotx.linkvisual.media.audio.listener.LiveIntercomV2Listener;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.AliLivePlayerHelper;

import java.util.Map;

public class NvrSpeakerHelper {
    private static final int MSG_STOP_SPEAKING = 10000;
    private static final int MSG_STOP_PHONE_CALL = 10001;
    /**
     * Wait in milliseconds before a stop that came before talk-ready is tried again.
     */
    private static final int STOP_DELAY_MS = 300;
    private static final String TAG = "AliNVRSpeakerHelper";
    public static final int STATE_IDLE = 0;
    public static final int STATE_SPEAKING = 1;
    public static final int STATE_PHONE_CALL = 2;
    private boolean speakPrepared = false;
    private int state = STATE_IDLE;//0 idle, 1 speaking, 2.Phone call
    /**
     * Mode of the last started session. handleIntercomError leaves it unchanged, so onRecordEnd
     * and the error report still know which mode ran after state has gone idle.
     */
    private int tmpState = STATE_IDLE;
    private CameraInfo deviceInfo = null;
    private SpeakerStateListener stateListener = null;
    private AudioLevelListener audioLevelListener = null;
    private LiveIntercomV2 intercom = null;
    private AliLivePlayerHelper cameraController = null;
    private String deviceId = "";

    /**
     * Raised by callers through incrementSentFrames; set back to zero when a phone call stops,
     * when a phone call's recording ends, and on intercom errors.
     */
    private long sentFrames = 0;
    /**
     * Main-looper handler that carries the delayed stop retries and the posted listener callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_STOP_SPEAKING:
                    stopSpeaking();
                    break;
                case MSG_STOP_PHONE_CALL:
                    stopPhoneCall();
                    break;
                default:
                    break;
            }
        }
    };
    private int talkMode = 0;

    /**
     * Intercom error codes mapped to string resources by initErrorMessages; a code with no entry
     * falls back to the request-failed message.
     */
    private Map<Integer, Integer> errorMessages = new ArrayMap<>();

    public interface SpeakerStateListener {
        void onStopped(int state);

        void onStarted(int state);

        void onReady(int state);

        void onError(int talkMode, int errorType, int errorMessageResId);
    }

    public interface AudioLevelListener {
        void onLevel(double level);
    }

    public NvrSpeakerHelper(CameraInfo info) {
        deviceInfo = info;
        if (info.getAliDevice() != null && info.getAliDevice().getDeviceId() != null)
            deviceId = info.getAliDevice().getDeviceId();
    }

    // Level of the recorded buffer in dB.
    private double calculateLevel(byte[] data, int offset, int length) {
        // An empty buffer returns 0, which avoids dividing by zero.
        if (length == 0) {
            return 0.0;
        }
        int sum = 0;
        for (int i = offset; i < offset + length; i++) {
            sum += data[i] * data[i];
        }
        // Mean of the squared signed bytes, in decibels. For example, four bytes of 10 give a sum
        // of 400 and a mean of 100, and 10*log10(100) = 20. An all-zero buffer gives log10(0),
        // which is negative infinity.
        return 10.0 * Math.log10((double) sum / length);
    }

    private void handleIntercomError(LiveIntercomException error) {
        AppLog.error(TAG, "handleLiveIntercomError, state:" + state + "，tmpState：" + tmpState + ",isSpeakPrepared:" + speakPrepared);
        resetSentFrames();
        AppLog.debug(TAG, "invoke liveIntercom.stop()");
        // The listener is captured before posting, so a later setStateListener does not change who
        // receives this error.
        final SpeakerStateListener listener = stateListener;
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Integer resId = errorMessages.get(error.getCode());
                    // Reports the failed mode from tmpState, -1 as the error type, and the mapped
                    // message.
                    listener.onError(tmpState, -1, resId != null ? resId : R.string.live_intercom_request_failed);
                }
            });
        } else {
            AppLog.warn(TAG, "stateChangedListener is null:" + this.toString());
        }

        // Only the local flags are reset here; tmpState keeps the failed mode for onRecordEnd.
        speakPrepared = false;
        state = STATE_IDLE;
    }

    private void initErrorMessages() {
        errorMessages.put(1, R.string.invalid_audio_param);
        errorMessages.put(2, R.string.live_intercom_request_failed);
        errorMessages.put(3, R.string.connection_stream_failed);
        errorMessages.put(5, R.string.send_stream_data_failed);
        errorMessages.put(6, R.string.receiver_stream_data_failed);
        errorMessages.put(7, R.string.init_record_failed);
        errorMessages.put(8, R.string.start_record_failed);
        errorMessages.put(9, R.string.read_record_buffer_failed);
        errorMessages.put(16, R.string.init_audio_player_failed);
    }

    public void setAudioLevelListener(AudioLevelListener listener) {
        audioLevelListener = listener;
    }

    public void setStateListener(SpeakerStateListener stateChangedListener) {
        stateListener = stateChangedListener;
    }

    public void setTalkMode(int mode) {
        this.talkMode = mode;
    }

    /**
     * Unlike startSpeaking, this starts whatever the current state is. speakPrepared is cleared so
     * that a stop waits for the next onTalkReady.
     */
    public void startPhoneCall() {
        AppLog.debug(TAG, "startPhoneCall, state:" + state + ",prepare:" + speakPrepared);
        intercom.start();
        intercom.setMute(false);
        state = STATE_PHONE_CALL;
        tmpState = STATE_PHONE_CALL;
        speakPrepared = false;
        if (cameraController != null)
            cameraController.unmuteTemporarily();
        final SpeakerStateListener listener = stateListener;
        if (listener != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStarted(STATE_PHONE_CALL);
                }
            });
    }

    public void startSpeaking() {
        AppLog.debug(TAG, "startSpeaking, state:" + state + ",prepare:" + speakPrepared);
        // Starts only from idle; a call while speaking or during a phone call is ignored.
        if (state != STATE_IDLE) {
            return;
        }

        intercom.start();
        intercom.setMute(true);
        // The helper is used without a null check, so initIntercom must have been given one.
        cameraController.muteTemporarily();

        speakPrepared = false;
        state = STATE_SPEAKING;
        tmpState = STATE_SPEAKING;
        if (stateListener != null)
            stateListener.onStarted(STATE_SPEAKING);
    }

    /**
     * Once the first stop succeeds, state is idle, so the second one also stops the intercom and
     * reports onStopped for its own mode.
     */
    public void stopTalking() {
        stopSpeaking();
        stopPhoneCall();
    }

    public void stopPhoneCall() {
        AppLog.debug(TAG, "stopPhoneCall, state:" + state + ",prepare:" + speakPrepared);
        // Stops at once when idle or after talk-ready. While a session is still connecting, it
        // schedules itself again, and removing the old message first keeps at most one retry
        // pending.
        if (state == STATE_IDLE || speakPrepared) {
            intercom.stop();
            resetSentFrames();
            if (cameraController != null)
                cameraController.restoreMuteAfterUnmute();

            state = STATE_IDLE;
            tmpState = STATE_IDLE;
            speakPrepared = false;
            // The listener is taken now: the page may clear it before the posted call runs.
            final SpeakerStateListener listener = stateListener;
            if (listener != null)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStopped(STATE_PHONE_CALL);
                    }
                });
        } else {
            // Talk not ready yet, retry later
            handler.removeMessages(MSG_STOP_PHONE_CALL);
            handler.sendEmptyMessageDelayed(MSG_STOP_PHONE_CALL, STOP_DELAY_MS);
        }
    }

    public void stopSpeaking() {
        AppLog.debug(TAG, "stopSpeaking, state:" + state + ",prepare:" + speakPrepared);
        // Follows the same rule as stopPhoneCall, but tmpState and sentFrames are kept and the
        // listener is called directly.
        if (state == STATE_IDLE || speakPrepared) {
            intercom.stop();
            cameraController.restoreMuteAfterMute();

            state = STATE_IDLE;
            speakPrepared = false;
            if (stateListener != null)
                stateListener.onStopped(STATE_SPEAKING);
        } else {
            // Talk not ready yet, retry later
            handler.removeMessages(MSG_STOP_SPEAKING);
            handler.sendEmptyMessageDelayed(MSG_STOP_SPEAKING, STOP_DELAY_MS);
        }
    }

    public long getSentFrames() {
        return sentFrames;
    }

    public int getTalkMode() {
        return talkMode;
    }

    public int getState() {
        return state;
    }

    public void incrementSentFrames() {
        sentFrames++;
    }

    /**
     * Creates a single-talk session for this device's id with mono 8 kHz G.711A audio parameters,
     * then registers intercomListener. Must run before any start, stop or release.
     */
    public void initIntercom(AliLivePlayerHelper helper) {
        cameraController = helper;
        Context context = App.getInstance().getApplicationContext();
        intercom = new LiveIntercomV2(context, deviceId, LiveIntercomV2.LiveIntercomMode.SingleTalk, AudioParams.AUDIOPARAM_MONO_8K_G711A);
        intercom.setLiveIntercomV2Listener(intercomListener);
        initErrorMessages();
    }

    public boolean isPhoneCallPending() {
        // True from startPhoneCall until the next onTalkReady.
        return isPhoneCalling() && !isSpeakPrepared();
    }

    public boolean isPhoneCalling() {
        return state == STATE_PHONE_CALL;
    }

    public boolean isSpeakPrepared() {
        return speakPrepared;
    }

    public boolean isActive() {
        return state == STATE_PHONE_CALL || state == STATE_SPEAKING;
    }

    /**
     * Pending stop retries are removed first so none runs against the released session.
     * initIntercom is needed before the helper is used again.
     */
    public void release() {
        handler.removeMessages(MSG_STOP_SPEAKING);
        handler.removeMessages(MSG_STOP_PHONE_CALL);
        intercom.release();
        intercom = null;

        cameraController = null;
    }

    public void resetSentFrames() {
        sentFrames = 0;
    }

    private LiveIntercomV2Listener intercomListener = new LiveIntercomV2Listener() {
        @Override
        public void onError(LiveIntercomException error) {
            AppLog.info(TAG, "LiveIntercomV2Listener onError:" + error.toString() + ", code:"
                    + error.getCode());
            error.printStackTrace();
            handleIntercomError(error);
        }

        @Override
        public void onRecordBufferReceived(byte[] bytes, int offset, int length) {
            // Called for each recorded buffer; the level goes to the listener directly, not
            // through the handler.
            double level = calculateLevel(bytes, offset, length);
            if (audioLevelListener != null)
                audioLevelListener.onLevel(level);
        }

        @Override
        public void onRecordEnd() {
            AppLog.debug(TAG, "onRecordEnd:" + state);
            // Only the phone-call mode is finished here. tmpState is used because state may
            // already be idle after an intercom error.
            if (tmpState == STATE_PHONE_CALL) {
                resetSentFrames();
                if (cameraController != null)
                    cameraController.restoreMuteAfterUnmute();

                state = STATE_IDLE;
                speakPrepared = false;
                final SpeakerStateListener listener = stateListener;
                if (listener != null)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStopped(STATE_PHONE_CALL);
                        }
                    });
            }
        }

        @Override
        public void onRecordStart() {
            AppLog.debug(TAG, "onRecordStart");
        }

        @Override
        public void onTalkReady() {
            AppLog.debug(TAG, "onTalkReady1:" + speakPrepared);
            // After this, a stop or a pending stop retry ends the session instead of rescheduling.
            speakPrepared = true;
            final SpeakerStateListener listener = stateListener;
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // state is read when the posted runnable runs, so it reflects any change
                        // made in the meantime.
                        listener.onReady(state);
                    }
                });
            } else {
                AppLog.debug(TAG, "stateChangedListener is null");
            }
        }
    };
}
