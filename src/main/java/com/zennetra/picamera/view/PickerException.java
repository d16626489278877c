/*
 * Unchecked exception that carries only a message.
 */
package com.zennetra.picamera.view;

public class PickerException extends RuntimeException {

    public PickerException(String detailMessage) {
        super(detailMessage);
    }
}
