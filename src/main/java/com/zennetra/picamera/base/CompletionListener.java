/*
 * Single callback signalled when an operation has finished, with no result passed.
 */
package com.zennetra.picamera.base;

public interface CompletionListener {
    void onComplete();
}
