/*
 * Keeps one shared player whose play call first stops the previous playback, then streams the file
 * into an AudioTrack on a new thread. The volatile playing flag is the only link between stop and
 * the read loop. Listener callbacks run on that player thread, not the caller's. Durations come
 * from byte counts at 16000 bytes per second.
 */
package com.zennetra.picamera.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Plays the alarm-sound files (raw PCM, 8000 Hz, mono, 16 bit) one at a time; a new play stops
 * the one before. Times given to the listener are in seconds.
 */
public class AudioPlayer {
    public static final int SAMPLE_RATE = 8000;
    /**
     * 8000 samples per second times 2 bytes per 16 bit mono sample gives 16000; a 48000 byte file
     * therefore reports 3.0 seconds.
     */
    private static final int BYTES_PER_SECOND = SAMPLE_RATE * 2;
    private static AudioPlayer instance;
    private Thread playThread;
    private volatile boolean playing;

    public interface PlayerListener {
        void onStart(double duration);

        void onProgress(double current, double total, boolean isFinished);

        void onError(Exception e);
    }

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    public synchronized void play(final String path, final PlayerListener listener) {
        stop();
        playing = true;
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                playFile(path, listener);
            }
        }, "AudioPlayer");
        playThread.start();
    }

    public synchronized void stop() {
        playing = false;
        // The join is skipped when stop runs on the player thread itself, for example from a
        // listener callback, where joining would only stall for the timeout.
        if (playThread != null && playThread != Thread.currentThread()) {
            try {
                // Waits at most one second for the old thread to finish its current write and
                // release its track.
                playThread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        playThread = null;
    }

    private void playFile(String path, PlayerListener listener) {
        AudioTrack track = null;
        try (InputStream in = new FileInputStream(path)) {
            double total = (double) new File(path).length() / BYTES_PER_SECOND;
            // A floor of 2048 bytes; the same size is used for the track buffer and for each file
            // read.
            int bufferSize = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), 2048);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            track.play();
            if (listener != null) {
                listener.onStart(total);
            }
            byte[] buffer = new byte[bufferSize];
            long played = 0;
            // playing is checked before every read, so a stop takes effect within one buffer; read
            // returns -1 at the end of the file.
            for (int n; playing && (n = in.read(buffer)) > 0; ) {
                track.write(buffer, 0, n);
                played += n;
                if (listener != null) {
                    listener.onProgress((double) played / BYTES_PER_SECOND, total, false);
                }
            }
            // The final isFinished callback comes both at the end of the file and after a stop,
            // with played showing how far it got.
            if (listener != null) {
                listener.onProgress((double) played / BYTES_PER_SECOND, total, true);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
        } finally {
            // The track is stopped and released even after an error.
            if (track != null) {
                track.stop();
                track.release();
            }
        }
    }
}
