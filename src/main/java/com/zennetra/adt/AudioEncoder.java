package com.zennetra.adt;

import java.nio.charset.StandardCharsets;

/**
 * Acoustic Wi-Fi setup: turns a text into sound the camera listens for, as 16-bit little-endian
 * mono PCM at 16 kHz (for AudioTrack). The frame is the UTF-8 text's length, its bytes and a
 * CRC-8 of both; each byte goes out as two 4-bit symbols, high nibble first, each symbol a
 * 60 ms tone of 1000 + 250 * value Hz. A 120 ms start tone (5500 Hz) leads the frame and a
 * 120 ms end tone (6000 Hz) closes it. Tones ramp in and out over 5 ms to avoid clicks.
 */
public class AudioEncoder {
    private static final int SAMPLE_RATE = 16000;
    private static final int SYMBOL_SAMPLES = SAMPLE_RATE * 60 / 1000;
    private static final int MARK_SAMPLES = SAMPLE_RATE * 120 / 1000;
    private static final int RAMP_SAMPLES = SAMPLE_RATE * 5 / 1000;
    private static final double AMPLITUDE = 0.8 * Short.MAX_VALUE;

    /** Returns the PCM bytes, or null for an empty text or one longer than 255 bytes. */
    public byte[] encode(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        if (data.length > 255) {
            return null;
        }
        byte[] frame = new byte[data.length + 2];
        frame[0] = (byte) data.length;
        System.arraycopy(data, 0, frame, 1, data.length);
        frame[frame.length - 1] = crc8(frame, frame.length - 1);

        int samples = 2 * MARK_SAMPLES + frame.length * 2 * SYMBOL_SAMPLES;
        byte[] pcm = new byte[samples * 2];
        int pos = tone(pcm, 0, 5500, MARK_SAMPLES);
        for (byte b : frame) {
            pos = tone(pcm, pos, 1000 + 250 * ((b >> 4) & 0x0f), SYMBOL_SAMPLES);
            pos = tone(pcm, pos, 1000 + 250 * (b & 0x0f), SYMBOL_SAMPLES);
        }
        tone(pcm, pos, 6000, MARK_SAMPLES);
        return pcm;
    }

    private static int tone(byte[] pcm, int sample, int hz, int count) {
        for (int i = 0; i < count; i++) {
            double ramp = Math.min(1.0, Math.min(i, count - 1 - i) / (double) RAMP_SAMPLES);
            short v = (short) (AMPLITUDE * ramp * Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE));
            int at = (sample + i) * 2;
            pcm[at] = (byte) v;
            pcm[at + 1] = (byte) (v >> 8);
        }
        return sample + count;
    }

    /** CRC-8 with polynomial 0x07. */
    private static byte crc8(byte[] bytes, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= bytes[i] & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xff : (crc << 1) & 0xff;
            }
        }
        return (byte) crc;
    }
}
