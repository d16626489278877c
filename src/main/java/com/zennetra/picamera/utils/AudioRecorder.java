/*
 * Keeps one shared recorder; startRecord stops and waits for any earlier recording, resets the
 * byte count and starts a thread. That thread reads microphone buffers into the file and reports
 * elapsed time and loudness for each buffer. The volatile recording flag ends that loop.
 * recordedBytes is written only by the recorder thread and read by getRecordSeconds from others.
 * The listener is called without a null check, so it must be non-null.
 */
package com.zennetra.picamera.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Records the microphone into a raw PCM file (8000 Hz, mono, 16 bit), the format AudioPlayer
 * plays and the custom alarm sounds are uploaded in.
 */
public class AudioRecorder {
    private static final int SAMPLE_RATE = AudioPlayer.SAMPLE_RATE;
    private static AudioRecorder instance;
    private Thread recordThread;
    private volatile boolean recording;
    /**
     * Only the recorder thread adds to it, so the non-atomic increment has a single writer.
     */
    private volatile long recordedBytes;

    public interface RecorderListener {
        void onRecordStarted();

        void onRecordTime(double recordingTime);

        void onDecibel(double decibelResult);

        void onError(Exception e);

        void onRecordStopped();
    }

    public static synchronized AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    public synchronized void startRecord(final String path, final RecorderListener listener) {
        stopRecord();
        recording = true;
        recordedBytes = 0;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(path, listener);
            }
        }, "AudioRecorder");
        recordThread.start();
    }

    /**
     * Stops and waits until the file is closed, so getRecordSeconds is final afterwards.
     */
    public synchronized void stopRecord() {
        recording = false;
        if (recordThread != null) {
            try {
                // Waits up to two seconds for the thread to leave its loop and close the file.
                recordThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        recordThread = null;
    }

    public int getRecordSeconds() {
        // Truncates to whole seconds: 24000 bytes divided by 16000 bytes per second gives 1.
        return (int) (recordedBytes / (SAMPLE_RATE * 2));
    }

    private void record(String path, RecorderListener listener) {
        AudioRecord audioRecord = null;
        try (OutputStream out = new FileOutputStream(path)) {
            int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), 2048);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
            listener.onRecordStarted();
            byte[] buffer = new byte[bufferSize];
            while (recording) {
                // read blocks until a buffer is filled; a negative result is an error code, thrown
                // so the loop ends through onError.
                int n = audioRecord.read(buffer, 0, buffer.length);
                if (n < 0) {
                    throw new IllegalStateException("AudioRecord read error " + n);
                }
                out.write(buffer, 0, n);
                recordedBytes += n;
                listener.onRecordTime((double) recordedBytes / (SAMPLE_RATE * 2));
                listener.onDecibel(decibel(buffer, n));
            }
        } catch (Exception e) {
            listener.onError(e);
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
            }
            // Sent from finally, so it always comes last, after onError on failure and after the
            // loop on a normal stop.
            listener.onRecordStopped();
        }
    }

    // Loudness of little-endian 16 bit samples: 10 * log10 of the mean square.
    private static double decibel(byte[] buffer, int length) {
        double sum = 0;
        // A trailing odd byte is left out, since only whole samples count.
        int samples = length / 2;
        for (int i = 0; i + 1 < length; i += 2) {
            // The low byte is masked to stop sign extension, while the shifted high byte keeps the
            // sample's sign.
            short sample = (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8));
            // The int product fits, since at most 32768 squared, 1073741824, is below the int
            // limit.
            sum += sample * sample;
        }
        // Silence returns 0 instead of log10(0), which is negative infinity. A buffer where every
        // sample is 100 gives a mean square of 10000, which is 40.
        return samples == 0 || sum == 0 ? 0 : 10 * Math.log10(sum / samples);
    }
}
