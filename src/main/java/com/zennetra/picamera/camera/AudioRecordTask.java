/*
 * Records mono 16-bit PCM from the voice-communication microphone source on whichever thread runs
 * it, until stopRecording clears the shared flag. Each read chunk is passed to the listener along
 * with a rough loudness value. When the loop ends, the recorder is released and every byte
 * captured is handed over as one array through onRecordEnd.
 */
package com.zennetra.picamera.camera;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.sky.clientcommon.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class AudioRecordTask implements Runnable {

    private static final String TAG = AudioRecordTask.class.getSimpleName();

    /**
     * Guards the recording flag: stopRecording writes it and the loop reads it once per iteration.
     */
    private Object lock = new Object();

    //-- 是否继续录音
    private volatile boolean recording = true;

    //-- 录音回调
    private AudioRecordListener listener = null;

    public AudioRecordTask(AudioRecordListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("all")
    private double computeVolumeDb(byte[] data, int len) {
        if (len == 0) {
            return 0;
        }

        int sum = 0;

        for (int i = 0; i < len; i++) {
            sum += data[i] * data[i];
        }

        double r = (double) (sum) / len;

        return 10 * Math.log10(r);
    }

    public void stopRecording() {
        // The loop only sees this after its current read returns, so stopping can lag by up to one
        // buffer.
        synchronized (lock) {
            recording = false;
        }
    }

    @Override
    @SuppressWarnings("all")
    public void run() {
        AudioRecord audioRecord = null;

        int[] rates = {16000, 44100, 48000};

        int sampleRate = 0;
        int bufferSize = 0;
        // Uses the first rate whose minimum buffer size is positive; if none is positive, the loop
        // ends on 48000 with that size.
        for (int rate : rates) {
            bufferSize = AudioRecord.getMinBufferSize(rate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

            sampleRate = rate;

            if (bufferSize > 0) {
                break;
            }
        }

        AppLog.debug(TAG, "init audio record: rate: " + sampleRate + ", size: " + bufferSize);

        int channelConfig = AudioFormat.CHANNEL_IN_MONO; //单声道
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT; //量化位数
        int audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;

        audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);

        byte[] buffer = new byte[bufferSize];

        ByteArrayOutputStream dataOutput = new ByteArrayOutputStream();

        try {
            audioRecord.startRecording();

            //-- 同步标记, 开始记录音频数据
            boolean isRecording;

            synchronized (lock) {
                isRecording = recording;
            }

            while (isRecording) {

                int len = audioRecord.read(buffer, 0, buffer.length);

                if (len > 0) {
                    // Keeps a copy for onRecordEnd, because the buffer passed to onAudioData is
                    // overwritten by the next read.
                    dataOutput.write(buffer, 0, len);
                    listener.onAudioData(this, buffer, 0, len, sampleRate, channelConfig, audioFormat);
                } else if (len < 0) {
                    AppLog.debug(TAG, "error. error code: " + len);

                    //出错
                    break;
                }

                AppLog.debug(TAG, "len: " + len);

                double db = computeVolumeDb(buffer, len);
                listener.onVolume(this, db);

                //-- 同步标记, 得到下次循环时是否应该停止录音.
                synchronized (lock) {
                    isRecording = recording;
                }
            }

            audioRecord.stop();
        } finally {
            // Runs even when reading throws; onRecordEnd is reached only when the loop exits
            // normally.
            audioRecord.release();
        }

        // Leaves the flag false after the run, so a later stopRecording call changes nothing.
        synchronized (lock) {
            recording = false;
        }

        byte[] bytes = dataOutput.toByteArray();
        listener.onRecordEnd(this, bytes);
        try {
            dataOutput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface AudioRecordListener {
        void onAudioData(AudioRecordTask task,
                         byte[] data, int offset, int len,
                         int sampleRate, int channelConfig, int audioFormat);

        void onVolume(AudioRecordTask task, double volume);

        void onRecordEnd(AudioRecordTask task, byte[] voice);
    }
}
