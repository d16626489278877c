package com.zennetra.picamera.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.aliyun.iotx.linkvisual.media.audio.AudioParams;
import com.aliyun.iotx.linkvisual.media.audio.LiveIntercomException;
import com.aliyun.iotx.linkvisual.media.audio.LiveIntercomV2;
import com.aliyun.iotx.linkvisual.media.audio.listener.LiveIntercomV2Listener;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.device.validation.DeviceTypeChecks;
import com.zennetra.picamera.device.validation.ValidationLog;

import java.util.Map;

/**
 * Helper class for managing speaker (talk) functionality for Ali cameras.
 * Handles live intercom, talk sessions, and audio level monitoring.
 */
public class AliSpeakerHelper {
        /** Log tag for debugging */
    private static final String LOG_TAG = "AliSpeakerHelper";

        /** Message ID for stopping caller (push-to-talk) */
    private static final int STOP_SPEAKING_MSG = 10000;

        /** Message ID for stopping call */
    private static final int STOP_PHONE_CALL_MSG = 10001;

        /** Delay before executing stop command (milliseconds) */
    private static final int STOP_DELAY_MS = 300;

        /** State: Idle (no active talk) */
    public static final int STATE_IDLE = 0;

        /** State: Speaking (caller) */
    public static final int STATE_SPEAKING = 1;

        /** State: Phone call mode */
    public static final int STATE_PHONE_CALL = 2;

    /** Audio level listener for monitoring recording levels */
    public interface AudioLevelListener {
        /**
         * Called when audio level changes.
         *
         * @param levelDb Audio level in decibels (dB)
         */
        void onLevel(double levelDb);
    }

    /** State change listener for talk events */
    public interface SpeakerStateListener {
        /**
         * Called when talk is stopped.
         *
         * @param state Current talk state
         */
        void onStopped(int state);

        /**
         * Called when the talk channel is ready.
         *
         * @param state Current talk state
         */
        void onReady(int state);

        /**
         * Called when talk is started.
         *
         * @param state Current talk state
         */
        void onStarted(int state);

        /**
         * Called when a talk error occurs.
         *
         * @param state     Current reported state
         * @param errorCode Error code
         * @param errorMessageResId String resource of error message
         */
        void onError2(int state, int errorCode, int errorMessageResId);
    }

    /** Current camera information */
    private CameraInfo cameraInfo = null;

    /** Current audio helper */
    private AliLivePlayerHelper audioController = null;

    /** Live intercom V2 instance */
    private LiveIntercomV2 intercom = null;

    /** Camera talk controller for API calls */
    private CameraSettingsClient talkController;

    /** Device ID of the current camera */
    private String deviceId = "";

    /** Flag indicating if audio channel is prepared for speaking */
    private boolean speakerPrepared = false;

    /** Current talk state (see STATE_* constants) */
    private int state = STATE_IDLE;

    /** Temporary state used for mode switching */
    private int requestedMode = STATE_IDLE;

    /** Number of audio frames recorded in current session */
    private long recordedFrames = 0;

    /** State change listener */
    private SpeakerStateListener stateListener = null;

    /** Audio level listener */
    private AudioLevelListener levelListener = null;

    /** Handler for delayed stop commands */
    private Handler handler;

    /** Mapping of error codes to string resources */
    private Map<Integer, Integer> errorMessages;

    /**
     * Initializes error messages mapping.
     */
    private void initErrorMessages() {
        // Maps intercom error codes to message strings for onError2. Only 1 to 3, 5 to 9 and 16
        // are mapped, and the map stays empty until init runs.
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

    /**
     * Calculates decibel level from raw audio buffer.
     * Converts the mean of the squared samples to dB.
     *
     * @param buffer Audio buffer data
     * @param offset Start offset in buffer
     * @param length Number of samples from offset, also used as the divisor
     * @return Audio level in decibels, or 0 if length is 0
     */
    private double calculateDbLevel(byte[] buffer, int offset, int length) {
        if (length == 0)
            return 0.0;	// Silence

        // The loop runs over length samples from offset, and the divisor is length. For example,
        // offset 0, length 4, samples 10, -10, 10, -10 give power 400; 400/4 = 100, so 20 dB.
        int power = 0;  // Sum of squared samples

        // Calculate sum of squares
        for (int i = offset; i < offset + length; i++) {
            // Bytes are signed, so each square is 0 to 16384. A non-empty all-zero buffer gives
            // log10(0), which is negative infinity.
            power += buffer[i] * buffer[i];
        }

        // Convert to dB: 10 * log10(power / length)
        return 10.0 * Math.log10((double) power / (double) length);
    }

    /**
     * Initializes the speaker helper for a camera.
     * Sets up live intercom with appropriate audio parameters based on device type.
     *
     * @param helper Audio controller instance
     */
    public void init(AliLivePlayerHelper helper) {
        // Must run after the constructor and before any start or stop call. It creates the
        // intercom, fills errorMessages and sets audioController, which startSpeaking and
        // stopSpeaking dereference directly.
        this.audioController = helper;
        Context ctx = App.getInstance().getApplicationContext();
        BaseIotDevice device = DeviceFactory.createDevice(cameraInfo);
        // Create intercom with device-specific audio parameters
        if (DeviceTypeChecks.isCameraSettingsClient(device)) {
            // Alarm devices and unmatched devices use the 16K params, and doorbells the 8K ones.
            // All use SingleTalk mode.
            intercom = new LiveIntercomV2(ctx, deviceId, LiveIntercomV2.LiveIntercomMode.SingleTalk, AudioParams.AUDIOPARAM_MONO_16K_G711A);
        } else if (DeviceTypeChecks.isCommonDevice(device)) {
            intercom = new LiveIntercomV2(ctx, deviceId, LiveIntercomV2.LiveIntercomMode.SingleTalk, AudioParams.AUDIOPARAM_MONO_8K_G711A);
        } else {
            intercom = new LiveIntercomV2(ctx, deviceId, LiveIntercomV2.LiveIntercomMode.SingleTalk, AudioParams.AUDIOPARAM_MONO_16K_G711A);
            ValidationLog.logDeviceMismatch(LOG_TAG, device, "AliSpeakerHelper init");
        }
        intercom.setLiveIntercomV2Listener(intercomListener);

        initErrorMessages();
    }

    /** Live intercom listener for recording and talk events */
    private LiveIntercomV2Listener intercomListener = new LiveIntercomV2Listener() {
        /**
         * Called when microphone recording starts.
         */
        @Override
        public void onRecordStart() {
            AppLog.debug(LOG_TAG, "onRecordStart");
        }

        /**
         * Called when talk channel is ready.
         */
        @Override
        public void onTalkReady() {
            AppLog.debug(LOG_TAG, "onTalkReady1:" + speakerPrepared);
            AppLog.debug(LOG_TAG, "onTalkReady, state:" + state);

            // In phone call mode, the device voice call is requested only once the talk channel
            // reports ready.
            if (state == STATE_PHONE_CALL) {
                // Start the device voice call once the talk channel is ready
                startTalkSession();
            }
            
            // speakerPrepared is set whenever the channel is ready. stopSpeaking and
            // stopPhoneCall keep deferring until it is true or the state is idle.
            speakerPrepared = true;
            if (stateListener != null) {
                // Listener callbacks go through the main-looper handler, so they run on the main
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (stateListener != null) {
                            stateListener.onReady(state);
                        }
                    }
                });
            }
        }

        /**
         * Called when error occurs during recording or live intercom.
         *
         * @param e Exception with error code and message
         */
        @Override
        public void onError(LiveIntercomException e) {
            AppLog.info(LOG_TAG, "LiveIntercomV2Listener onError:" + e.toString() + ", code:" + e.getCode());
            e.printStackTrace();

            handleIntercomError(e);
        }

        /**
         * Called when recording ends.
         */
        @Override
        public void onRecordEnd() {
            AppLog.debug(LOG_TAG, "onRecordEnd:" + state);

            // Acts only when the last requested mode was a phone call. Push-to-talk cleanup is
            // done by stopSpeaking.
            if (requestedMode == STATE_PHONE_CALL) {
                resetRecordedFrames();

                if (audioController != null) {
                    audioController.restoreMuteAfterUnmute();
                }
                state = STATE_IDLE;
                speakerPrepared = false;

                if (stateListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the listener may be set to null before the
                            // posted runnable runs.
                            if (stateListener != null) {
                                stateListener.onStopped(STATE_PHONE_CALL);
                            }
                        }
                    });
                }
            }
        }

        /**
         * Called when audio buffer is received from microphone.
         * Calculates and reports audio level.
         *
         * @param buffer Audio data buffer
         * @param offset Start offset in buffer
         * @param length Buffer length
         */
        @Override
        public void onRecordBufferReceived(byte[] buffer, int offset, int length) {
            double value = calculateDbLevel(buffer, offset, length);
            if (levelListener != null) {
                levelListener.onLevel(value);
            }
        }
    };

    /**
     * Sets the audio level listener.
     * The listener will be called with audio levels during recording.
     *
     * @param listener Audio level callback
     */
    public void setLevelListener(AudioLevelListener listener) {
        this.levelListener = listener;
    }

    /**
     * Sets the talk state change listener.
     * The listener will be called when talk state changes.
     *
     * @param listener State change callback
     */
    public void setStateListener(SpeakerStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * Gets the current talk state.
     *
     * @return Current state (STATE_IDLE, STATE_SPEAKING, or STATE_PHONE_CALL)
     */
    public int getState() {
        return state;
    }

    /**
     * Gets the recorded frames count.
     *
     * @return Number of recorded frames
     */
    public long getRecordedFrames() {
        return recordedFrames;
    }

    /**
     * Increments the recorded frames count.
     */
    public void incrementFrames() {
        recordedFrames += 1;
    }

    /**
     * Resets the recorded frames count.
     */
    public void resetRecordedFrames() {
        recordedFrames = 0;
    }

    /**
     * Handles errors from the live intercom.
     * Reports error to listener and resets state.
     *
     * @param e Exception object
     */
    private void handleIntercomError(LiveIntercomException e) {
        AppLog.error(LOG_TAG, "handleLiveIntercomError, state:" + state + "，tmpState：" + requestedMode + ",isSpeakPrepared:" + speakerPrepared);
        resetRecordedFrames();
        AppLog.debug(LOG_TAG, "invoke liveIntercom.stop()");

        // Report the error to the listener
        if (stateListener != null) {
            // Reports requestedMode with error code -1, and the message resource is looked up by
            // the intercom's code when the runnable runs.
            final LiveIntercomException sE = e;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (stateListener != null) {
                        Integer resId = errorMessages.get(sE.getCode());
                        stateListener.onError2(requestedMode, -1, resId != null ? resId : R.string.live_intercom_request_failed);
                    }
                }
            });
        }

        // The device voice call is started from onTalkReady, so it is stopped only if the channel
        // became ready during a phone call.
        if (speakerPrepared && requestedMode == STATE_PHONE_CALL) {
             stopTalkSession();       // Stop device voice call
        }

        // Reset
        speakerPrepared = false;
        // requestedMode is left unchanged here, so the posted onError2 still reports the mode that
        // failed.
        state = STATE_IDLE;
    }

    /**
     * Starts the voice call on the device.
     */
    private void startTalkSession() {
        // The client is created on first use and shared with stopTalkSession. Responses are
        // ignored.
        if (talkController == null) {
            talkController = new CameraSettingsClient(cameraInfo.getProductKey(), deviceId);
        }

        talkController.startIpcVoiceCall(new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }
            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
            }
        });
    }

    /**
     * Stops the voice call on the device.
     */
    public void stopTalkSession() {
        if (talkController == null) {
            talkController = new CameraSettingsClient(cameraInfo.getProductKey(), deviceId);
        }

        talkController.stopIpcVoiceCall(new JsonPanelCallback() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }
            @Override
            public void dispatchResponse(@NonNull PanelResponse response) {
            }
        });
    }

    public void setSelectedIndex(int selectedIndex) {

        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {

        return selectedIndex;
    }

    private int selectedIndex = 0;

    /**
     * Checks if speaker is prepared for speaking.
     * @return true if speaker is prepared, false otherwise
     */
    public boolean isSpeakPrepared(){
        return speakerPrepared;
    }

    public boolean isActive(){
        return state == STATE_PHONE_CALL || state == STATE_SPEAKING;
    }

    /**
     * Starts speaking (push-to-talk mode).
     * Enables microphone recording to talk to the camera.
     */
    public void startSpeaking() {

        AppLog.debug(LOG_TAG, "startSpeaking, state:"+state+",prepare:"+speakerPrepared);

        if (state != STATE_IDLE) {
            // Ignore start request if already not idle (call in progress or speaking)
            return;
        }

        // Push-to-talk sets the intercom mute to true, unlike a phone call. The player mute set
        // here is undone by restoreMuteAfterMute in stopSpeaking.
        intercom.start();
        intercom.setMute(true);
        audioController.muteTemporarily();
        speakerPrepared = false;
        // Cleared until onTalkReady fires, so a stop issued before then is deferred.
        state = STATE_SPEAKING;
        requestedMode = STATE_SPEAKING;

        if (stateListener != null) {
            // Called synchronously here, whereas startPhoneCall posts onStarted.
            stateListener.onStarted(STATE_SPEAKING);
        }
    }

    /**
     * Starts phone call mode.
     * Enables two-way audio for conversation.
     */
    public void startPhoneCall() {

        AppLog.debug(LOG_TAG, "startPhoneCall, state:"+state+",prepare:"+speakerPrepared);

        // There is no idle check, so a call started while speaking overrides the current state.
        intercom.start();
        intercom.setMute(false);
        state = STATE_PHONE_CALL;
        requestedMode = STATE_PHONE_CALL;
        speakerPrepared = false;

        if (stateListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (stateListener != null) {
                        stateListener.onStarted(STATE_PHONE_CALL);
                    }
                }
            });

        }
    }

    /**
     * Stops talking session.
     * Handles both speaking and phone call modes with delay if needed.
     */
    public void stop() {

        AppLog.error(LOG_TAG, "stop:"+state);

        // Every state other than speaking, idle included, goes through stopPhoneCall.
        if (state == STATE_SPEAKING) {
            stopSpeaking();
        } else {
            stopPhoneCall();
        }
    }

    /**
     * Stops speaking mode.
     * Restores mute state and resets audio channel.
     */
    public void stopSpeaking() {

        AppLog.debug(LOG_TAG, "stopSpeaking, state:"+state+",prepare:"+speakerPrepared);

        // Stops now if already idle or the channel is ready. Otherwise it retries every 300 ms
        // until onTalkReady or an error makes one of these true.
        if (state == STATE_IDLE || speakerPrepared) {
            intercom.stop();
            audioController.restoreMuteAfterMute();
            state = STATE_IDLE;
            speakerPrepared = false;

            if (stateListener != null) {
                stateListener.onStopped(STATE_SPEAKING);
            }
        } else {
            // Removing first keeps at most one pending stop message, however often stop is called.
            handler.removeMessages(STOP_SPEAKING_MSG);
            handler.sendEmptyMessageDelayed(STOP_SPEAKING_MSG, STOP_DELAY_MS);
        }
    }

    /**
     * Stops phone call mode.
     * Stops the device voice call and resets audio state.
     */
    public void stopPhoneCall() {

        AppLog.debug(LOG_TAG, "stopPhoneCall, state:"+state+",prepare:"+speakerPrepared);

        if (state == STATE_IDLE || speakerPrepared) {
            intercom.stop();

            // Only phone call mode starts the device voice call, so only that mode stops it.
            if (state == STATE_PHONE_CALL) {
                // Stop device voice call
                stopTalkSession();
            }

            resetRecordedFrames();

            if (audioController != null) {
                audioController.restoreMuteAfterUnmute();
            }
            state = STATE_IDLE;
            requestedMode = STATE_IDLE;
            speakerPrepared = false;

            if (stateListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (stateListener != null) {
                            stateListener.onStopped(STATE_PHONE_CALL);
                        }
                    }
                });
            }
        } else {
            handler.removeMessages(STOP_PHONE_CALL_MSG);
            handler.sendEmptyMessageDelayed(STOP_PHONE_CALL_MSG, STOP_DELAY_MS);
        }
    }

    /**
     * Releases all resources.
     * Removes pending messages and releases LiveIntercomV2.
     */
    public void release() {
        // Pending delayed stops are dropped so they cannot run against the released intercom. The
        // start and stop methods must not be called after release.
        handler.removeMessages(STOP_SPEAKING_MSG);
        handler.removeMessages(STOP_PHONE_CALL_MSG);
        intercom.release();
        intercom = null;
        audioController = null;
    }

    /**
     * Constructor.
     * Initializes stop message handler.
     *
     * @param cameraInfo Camera information
     */
    public AliSpeakerHelper(CameraInfo cameraInfo) {

        this.errorMessages = new ArrayMap();
        // Main-looper handler, so delayed stops and posted listener callbacks run on the main
        // thread.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case STOP_SPEAKING_MSG:
                        stopSpeaking();
                        break;
                    case STOP_PHONE_CALL_MSG:
                        stopPhoneCall();
                        break;
                }
            }
        };
        this.cameraInfo = cameraInfo;

        // Initialize deviceId from camera info
        if (cameraInfo.getAliDevice() != null && cameraInfo.getAliDevice().getDeviceId() != null) {
            // deviceId stays empty when the camera has no Ali device or no device id.
            deviceId = cameraInfo.getAliDevice().getDeviceId();
        }
    }
}
