/*
 * Records up to about ten seconds of microphone audio into a temporary AMR-WB file, lets the user
 * play it back, and copies it to the path set through setSavePath when the user confirms. Clicks
 * on the record button move through three states: PRERECORDED, RECORDING and COMPLETE. Starting a
 * recording launches two self-repeating WeakHandler messages: one counts down once per second, the
 * other passes the recorder's peak amplitude to the waveform view every 200 ms. Both loops end in
 * stopRecording, which releases the recorder and removes both messages. onStop and hiding the
 * fragment also go through stopRecording.
 */
package com.zennetra.picamera.setting;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sky.clientcommon.WeakHandler;
import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.view.BaseDialogFragment;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class SoundRecordDialog extends BaseDialogFragment implements View.OnClickListener, WeakHandler.MessageListener {
    private static final String TAG = "SoundRecordDialog";

    /**
     * Decides what a record click does: PRERECORDED starts recording, RECORDING stops it, COMPLETE
     * does nothing because showRecordedButtons has already hidden the button.
     */
    private enum RecordState {
        PRERECORDED, RECORDING, COMPLETE
    };

    private RecordState state = RecordState.PRERECORDED;

    /**
     * Created in onCreate with this fragment as listener, so both message loops come back through
     * handleMessage; it is null before onCreate, which stopRecording checks for.
     */
    private WeakHandler handler;

    private SoundRecordLineWaveView waveView;
    private TextView recordButton;
    private TextView auditionButton;
    private TextView confirmButton;

    private TextView hintView;

    /**
     * Non-null only while a recording is set up or running; it is nulled after every release, and
     * the amplitude loop reads it, so that loop must be cancelled whenever the recorder is
     * released.
     */
    private MediaRecorder recorder;
    private MediaPlayer player;

    // used to store record sound with the specified path
    private String savePath;

    // used to store record sound temporarily
    public String recordFilePath;

    /**
     * Seconds shown in the hint; startRecording resets it to 10 and each countdown tick decrements
     * it.
     */
    private int countdown = 10;

    private static final int MSG_COUNTDOWN = 1001;
    private static final int MSG_AMPLITUDE = 1002;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new WeakHandler(this);
        state = RecordState.PRERECORDED;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding stops any recording in progress; showing again resets the state to PRERECORDED so
        // the next record click starts a new take.
        if (hidden) {
            stopRecording();
        } else {
            state = RecordState.PRERECORDED;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopRecording();
        // Releases the player here so playback started with the audition button does not outlive
        // the dialog.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_record_sound;
    }

    @Override
    protected void initContentView(View rootView) {
        recordButton = rootView.findViewById(R.id.view_record);
        auditionButton = rootView.findViewById(R.id.view_audition);
        confirmButton = rootView.findViewById(R.id.view_confirm);
        hintView = rootView.findViewById(R.id.view_hint);
        waveView = rootView.findViewById(R.id.view_sound_wave);

        recordButton.setOnClickListener(this);
        auditionButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void onRecordButtonClick() {
        switch (state) {
            case PRERECORDED:
                // Only a PERMISSION_GRANTED result starts recording; any other result leaves the
                // state and the UI unchanged.
                int result = PermissionUtils.requestPermission(requireActivity(), Manifest.permission.RECORD_AUDIO);
                if (result == PackageManager.PERMISSION_GRANTED) {
                    startRecording();
                    // startRecording nulls the recorder when prepare or start fails, so the UI
                    // stays in its pre-recording form.
                    if (recorder == null) {
                        break;
                    }
                    waveView.setVisibility(View.VISIBLE);
                    recordButton.setText(getString(R.string.video_stop_record));
                    state = RecordState.RECORDING;
                    // Both loops fire at once; each then reschedules itself until stopRecording
                    // removes its messages.
                    handler.sendEmptyMessage(MSG_COUNTDOWN);
                    handler.sendEmptyMessage(MSG_AMPLITUDE);
                }
                break;
            case RECORDING:
                stopRecording();
                state = RecordState.COMPLETE;
                showRecordedButtons();
                break;
            case COMPLETE:
                break;
        }
    }

    private void onCountdownTick() {
        // countdown-- displays the value before decrementing. Ticks at 0, 1, ..., 9 s show "10 s"
        // down to "1 s", and after the "1 s" tick countdown is 0, so recording ends about nine
        // seconds after it starts.
        hintView.setText(String.format(Locale.getDefault(), "%d s", countdown--));
        if (countdown > 0) {
            handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
        } else {
            stopRecording();
            handler.removeMessages(MSG_AMPLITUDE);
            hintView.setText("");
            state = RecordState.COMPLETE;
            showRecordedButtons();
        }
    }

    private void updateWaveform() {
        // getMaxAmplitude returns the peak since the previous call, so each 200 ms poll reports
        // the loudest sample of that window.
        waveView.updateAmplitude(recorder.getMaxAmplitude());
        handler.sendEmptyMessageDelayed(MSG_AMPLITUDE, 200);
    }

    private void startRecording() {
        // A recorder left from an earlier take is reset and reused instead of being allocated
        // again.
        if (recorder == null) {
            recorder = new MediaRecorder();
        } else {
            recorder.reset();
        }
        // MediaRecorder needs this order: audio source, then output format, then encoder, then
        // output file, then prepare and start.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
        // setSavePath must be called before the first record click; otherwise this exception is
        // thrown out of the click handler.
        if (savePath == null) {
            throw new IllegalStateException("The save path of recorded sound can not be null");
        }

        // The temp file is created once and then reused, so each new recording overwrites the
        // previous take.
        if (recordFilePath == null) {
            try {
                recordFilePath = File.createTempFile("temp_record_sound", "amr").getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        recorder.setOutputFile(recordFilePath);
        try {
            recorder.prepare();
            countdown = 10;
            recorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }

    private void stopRecording() {
        if (recorder != null) {
            try {
                // stop throws a RuntimeException when no valid audio was captured, for example
                // right after start; the recorder is still released below.
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
        // Removing both messages ends the countdown and amplitude loops, so neither one reaches
        // the released recorder.
        if (handler != null) {
            handler.removeMessages(MSG_COUNTDOWN);
            handler.removeMessages(MSG_AMPLITUDE);
        }
    }

    private void showRecordedButtons() {
        recordButton.setVisibility(View.GONE);
        auditionButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
    }

    private void playRecording() {
        if (player == null) {
            player = new MediaPlayer();
        }
        try {
            // reset puts the reused player back in its idle state, so setDataSource is accepted on
            // every replay.
            player.reset();
            player.setDataSource(recordFilePath);
            // prepare blocks until the file is ready; only IOException is caught.
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveRecording() {
        File recordFile = new File(recordFilePath);
        try {
            // The dialog closes only after the copy succeeds; after an IOException it stays open
            // and the temp file is kept.
            FileUtils.copyFile(recordFile, new File(savePath));
            dismiss();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case MSG_COUNTDOWN:
                onCountdownTick();
                break;
            case MSG_AMPLITUDE:
                updateWaveform();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_record:
                onRecordButtonClick();
                break;
            case R.id.view_audition:
                playRecording();
                break;
            case R.id.view_confirm:
                saveRecording();
                break;
        }
    }
}
