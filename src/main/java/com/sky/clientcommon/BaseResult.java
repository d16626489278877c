/*
 * Holds the outcome of one BaseHttpRequest: the alive flag that cancellation clears, the HTTP
 * code, a server status code and a message. Subclasses do the parsing through parseResponse and
 * the optional doExtraJob, while BaseHttpRequest writes httpCode and message during send and reads
 * alive between attempts.
 */
package com.sky.clientcommon;

import android.content.Context;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * <p/>
 * <B>Description:</B>
 * <p/>
 * not thread safe
 */
public abstract class BaseResult {
    // 请求是否仍然有效
    protected boolean alive;
    // 从服务器获取的状态码，默认为-1
    protected int statusCode;
    // 消息
    protected String message;
    // http库本身的response通用code
    protected int httpCode;
    protected Context context;
    protected String logTag = getClass().getSimpleName();

    /**
     * 解析服务器返回的数据流
     */
    protected abstract boolean parseResponse(InputStream inputStream) throws Exception;

    /**
     * Starts alive, with both codes at -1 until values are received.
     */
    public BaseResult(Context context) {
        this.context = context.getApplicationContext();
        this.alive = true;
        this.statusCode = -1;
        this.httpCode = -1;
    }

    /**
     * Runs only after a successful parse, and returning false makes send report failure.
     */
    protected boolean doExtraJob() {
        return true;
    }

    protected void parseMessage(XmlPullParser xmlPullParser) throws Exception {
        message = xmlPullParser.nextText();
    }

    /**
     * Although protected, it is reachable from BaseHttpRequest because both classes share a
     * package.
     */
    protected boolean isAlive() {
        return alive;
    }

    public String getMessage() {
        return message;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Records the code and always returns false.
     */
    protected boolean parseHttpCode(int code) throws Exception {
        httpCode = code;
        return false;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAlive(boolean alive) {
        this.alive = alive;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
