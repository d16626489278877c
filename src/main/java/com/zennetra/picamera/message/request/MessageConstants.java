/*
 * Interface of shared string and int constants for message kinds, push targets and on/off flags.
 * Fields declared in an interface are implicitly public, static and final.
 */
package com.zennetra.picamera.message.request;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface MessageConstants {
    String MESSAGE_TYPE = "MESSAGE";

    String NOTICE_TYPE = "NOTICE";

    String DEVICE_TARGET = "device";

    String ANNOUNCEMENT_TARGET = "announcement";

    String SHARE_TARGET = "share";

    int FLAG_OFF = 0;

    int FLAG_ON = 1;

    /**
     * These three marker annotations have source retention and no members. The compiler discards
     * them, so they leave nothing in class files.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NoticeTypeSource {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MessageTypeSource {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface TargetSource {
    }

}
