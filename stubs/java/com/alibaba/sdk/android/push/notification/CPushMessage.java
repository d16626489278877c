// Stand-in for the cloud push SDK's message.
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {
    private String messageId;
    private String appId;
    private String title;
    private String content;
    private String traceInfo;

    public CPushMessage(String messageId, String appId, String title, String content, String traceInfo) {
        this.messageId = messageId;
        this.appId = appId;
        this.title = title;
        this.content = content;
        this.traceInfo = traceInfo;
    }

    /** The id the push channel (TaobaoRegister) knows the message by. */
    public static String to(CPushMessage message) {
        return message == null ? null : message.messageId;
    }

    public String getMessageId() { return messageId; }
    public String getAppId() { return appId; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getTraceInfo() { return traceInfo; }
}
