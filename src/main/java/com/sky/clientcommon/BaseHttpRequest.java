/*
 * Runs HTTP calls through the OkHttp client from NetworkTaskManager. Subclasses supply the method,
 * base URL, query parameters, headers and any POST body, and a BaseResult subclass parses the
 * response. send checks the URL and connectivity, rebuilds the headers and urlSegments maps from
 * the common and user maps, then calls doRequest up to getMaxRetries times until an attempt
 * succeeds or the result stops being alive, and finally runs doExtraJob. The BaseResult is shared
 * state: cancel clears its alive flag, and the HTTP code and messages are written into it.
 */
package com.sky.clientcommon;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * <p/>
 * <B>Description:</B>
 * http请求基类
 * <p/>
 */
public abstract class BaseHttpRequest {
    protected final String logTag = getClass().getSimpleName();

    protected Context context;
    // 当前已重试的次数
    private int retryCount;
    // 最终的完整的请求URL
    private String finalUrl;
    // 请求的参数，URLEncoder编码
    protected ArrayMap<String, String> urlSegments = new ArrayMap<String, String>();
    // 请求的头部参数
    protected ArrayMap<String, String> headers = new ArrayMap<String, String>();
    // 请求的结果类
    protected BaseResult result;

    public enum HttpMethod {
        GET,
        POST
    }

    /**
     * Keeps the application context rather than the caller's. A null result is refused at once,
     * because cancel, isAlive and every send path use it.
     */
    public BaseHttpRequest(Context context, BaseResult result) {
        this.context = context.getApplicationContext();
        if (null == result) {
            throw new NullPointerException("BaseResult must not be null !!!");
        }
        this.result = result;
    }

    // 取消http请求
    public void cancel() {
        // Only clears the shared flag. The send loop then starts no further attempts, and a
        // response that arrives afterwards is discarded by the alive check in doRequest.
        result.setAlive(false);
    }

    public boolean execute2() {
        return send();
    }

    // 发送http请求
    public boolean send() {
        // 首先校验url
        if (!UrlUtils.isHttpUrl(getUrl())) {
            Log.w(logTag, "send http request failed. invalid http url: " + getUrl());
            return false;
        } else if (!UrlUtils.isNetworkConnected(context)) {
            Log.w(logTag, "send http request failed. NetworkConnected: false, url: " + getUrl());
            return false;
        }
        boolean result = false;
        try {
            // 填充请求头和URL参数
            headers.clear();
            urlSegments.clear();
            if (!fillHeaders(headers) || !fillUrlSegments(urlSegments)) {
                return false;
            }
            // Attempts continue while none has succeeded, the result is alive, and fewer than
            // getMaxRetries have run. The default of 1 allows at most one try, and 3 would allow i
            // = 0, 1, 2.
            for(int i = 0;
                !result && isAlive() && i < getMaxRetries();
                i++){
                if (i > 0) {
                    Log.w(logTag, "send http request failed. try again. times: " + i + ", url: " + getUrl()
                            + ", finalUrl: " + finalUrl);
                }
                // retryCount holds the zero-based index of the latest attempt.
                this.retryCount = i;
                result = doRequest();
            }
            if (result) {
                // 执行额外的工作，比如图片下载到本地，json解析等
                if (!this.result.doExtraJob()) {
                    result = false;
                    Log.e(logTag, "doExtraJob failed. status code: " + this.result.getStatusCode()
                            + ", message: " + this.result.getMessage());
                }
            }
        } catch (Exception e) {
            // Exceptions from filling the maps, from the attempts or from doExtraJob end here.
            // httpCode is set to 0, which differs from both the initial -1 and real HTTP statuses.
            AppLog.info(logTag, "send. exception: " + e.getClass().getName() + ", message: " + e.getMessage());
            e.printStackTrace();
            this.result.setMessage("send. " + e.getClass().getName() + " message: " + e.getMessage());
            this.result.setHttpCode(0);
            return false;
        } catch (Throwable t) {
            // 其他错误不向上抛出
            return result;
        }
        return result;
    }

    private boolean doRequest() {
        // fillParams already URL-encoded the segments, so addEncodedQueryParameter adds them
        // without encoding a second time. Example: value " a b " is trimmed to "a b", stored as
        // "a+b" and sent as a+b.
        HttpUrl httpUrl = HttpUrl.parse(getUrl());
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        for (Map.Entry<String, String> entry : urlSegments.entrySet()) {
            // 添加已编码的url参数
            urlBuilder.addEncodedQueryParameter(entry.getKey(), entry.getValue());
        }

        httpUrl = urlBuilder.build();
        // Headers.of receives the same URL-encoded names and values that fillParams produced.
        Request request = buildRequest(httpUrl, Headers.of(headers));
        if (null == request) {
            Log.w(logTag, "http request failed. url: " + getUrl() + ", httpUrl: " + httpUrl);
            return false;
        }
        Response response = null;
        try {
            // execute is synchronous, so send blocks the calling thread for each attempt.
            response = NetworkTaskManager.getInstance().getHttpClient().newCall(request).execute();

            // 设置最终的完整的url
            finalUrl = httpUrl.toString();
            AppLog.debug(logTag, "finalUrl: " + finalUrl + ", httpServerCode: " + response.code());

            result.setHttpCode(response.code());
            // A request cancelled while the call was running counts as failed even on a 200
            // response. This also ends the retry loop.
            if (!isAlive()) {
                AppLog.debug(logTag, "isAlive: false, url: " + getUrl() + ", finalUrl: " + finalUrl);
                return false;
            }
            // Any status other than 200, including other 2xx codes, fails the attempt. The message
            // becomes the body text, or "null" when there is no body.
            if (HttpURLConnection.HTTP_OK != result.getHttpCode()) {
                String errorMessage = "null";
                if (response.body() != null) {
                    errorMessage = response.body().string();
                }
                result.setMessage(errorMessage);
                Log.w(logTag, "http request. url: " + getUrl() + ", finalUrl: " + finalUrl
                        + ", server message: " + response.message() + ", body: " + errorMessage);
                return false;
            }
            // always use InputStream instead of string(response.body().string())
            // 否则服务器返回的数据过大会出现OOM
            if (result.parseResponse(response.body().byteStream())) {
                return true;
            } else {
                AppLog.error(logTag, "parseResponse failed. url: " + getUrl() + ", finalUrl: " + finalUrl
                        + ", status code: " + result.getStatusCode() + ", message: " + result.getMessage());
                return false;
            }
        } catch (SocketTimeoutException e) {
            // Timeouts, other I/O failures and any other exception are recorded the same way and
            // fail only this attempt, so the loop in send may retry.
            result.setMessage("http request failed. " + e.getClass().getName() + " message: " + e.getMessage());
            Log.w(logTag, "http request failed. exception: " + e.getClass().getName() + ", message: " + e.getMessage()
                    + ", url: " + getUrl() + ", finalUrl: " + finalUrl);
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            result.setMessage("http request failed. " + e.getClass().getName() + " message: " + e.getMessage());
            Log.w(logTag, "http request failed. exception: " + e.getClass().getName() + ", message: " + e.getMessage()
                    + ", url: " + getUrl() + ", finalUrl: " + finalUrl);
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            result.setMessage("http request failed. " + e.getClass().getName() + " message: " + e.getMessage());
            Log.w(logTag, "http request failed. exception: " + e.getClass().getName() + ", message: " + e.getMessage()
                    + ", url: " + getUrl() + ", finalUrl: " + finalUrl);
            e.printStackTrace();
            return false;
        } finally {
            // 关闭响应
            CommonUtils.closeQuietly(response);
        }
    }

    private boolean isGzipEncoded(HttpURLConnection connection) {
        String encoding = connection.getHeaderField("Content-Encoding");
        if (null == encoding) {
            return false;
        } else if (encoding.contains("gzip")) {
            return true;
        }
        return false;
    }

    // 请求是否仍然有效
    public boolean isAlive() {
        return result.isAlive();
    }

    //使用模板方法模式构建构建请求，该方法必须重写
    protected abstract HttpMethod getHttpMethod();

    //只有在请求方法为POST时才去实现，否则默认为null
    protected RequestBody createRequestBody() {
        // POST subclasses must override this, because a null body makes buildRequest return null
        // and the attempt fail.
        return null;
    }

    //获取baseURL，构建时会添加参数组成最终的URL
    protected abstract String getUrl();

    /**
     * May return null, which fillParams treats as no segments.
     */
    protected abstract ArrayMap<String, String> getUserUrlSegments();

    /**
     * Common segments are added before user ones, and a key repeated across the two maps fails the
     * send.
     */
    protected ArrayMap<String, String> getCommonUrlSegments() {
        return new ArrayMap<String, String>();
    }

    protected ArrayMap<String, String> getCommonHeaders() {
        return new ArrayMap<String, String>();
    }

    /**
     * May return null, which fillParams treats as no headers.
     */
    protected abstract ArrayMap<String, String> getUserHeaders();

    public String getFinalUrl() {
        return finalUrl;
    }

    public BaseResult getResult() {
        return result;
    }

    // 最大请求次数
    protected int getMaxRetries() {
        // Counts total attempts per send, not extra retries, so 1 means no retry.
        return 1;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Common headers go first. The first conflict stops filling and leaves the map partly filled,
     * and send then gives up.
     */
    private boolean fillHeaders(ArrayMap<String, String> headersParam) {
        if (!fillParams(headersParam, getCommonHeaders(), "fillRequestHeaders common headers.")) {
            return false;
        }
        if (!fillParams(headersParam, getUserHeaders(), "fillRequestHeaders user headers.")) {
            return false;
        }
        return true;
    }

    private boolean fillUrlSegments(ArrayMap<String, String> urlSegmentsParam) {
        if (!fillParams(urlSegmentsParam, getCommonUrlSegments(), "fillRequestUrlSegments common segments.")) {
            return false;
        }
        if (!fillParams(urlSegmentsParam, getUserUrlSegments(), "fillRequestUrlSegments user segments.")) {
            return false;
        }
        return true;
    }

    // 构造Request对象
    private Request buildRequest(HttpUrl httpUrl, Headers headers) {
        // Only GET and POST are handled. Any other value, a null method included, is logged and
        // yields null.
        Request.Builder builder = new Request.Builder()
                .url(httpUrl)
                .headers(headers);
        Request request = null;
        if (HttpMethod.GET == getHttpMethod()) {
            request = builder.get()
                    .build();
        } else if (HttpMethod.POST == getHttpMethod()) {
            RequestBody requestBody = createRequestBody();
            if (null != requestBody) {
                request = builder.post(requestBody)
                        .build();
            } else {
                Log.w(logTag, "generate request. post http. but post body is null, url: " + getUrl());
                return null;
            }
        } else {
            Log.w(logTag, "generate request. no match http method: " + getHttpMethod());
            return null;
        }
        return request;
    }

    /**
     * Each entry is trimmed and skipped with a warning when CommonUtils.isBlank reports the key or
     * value blank. It is rejected when its key is already present, and otherwise stored
     * URLEncoder-encoded as UTF-8. Example: key " page " with value "1 2" is stored as page mapped
     * to 1+2.
     */
    private boolean fillParams(ArrayMap<String, String> destMap, ArrayMap<String, String> sourceMap, String methodTag) {
        // key或value为空的参数会被忽略
        // 如果sourceMap为null则返回true
        if (null == sourceMap) {
            Log.w(logTag, methodTag + " url: " + getUrl() + ", sourceMap is null and return true.");
            return true;
        }
        // 编码并检查是否有冲突并去除首尾空白字符
        try {
            for (Map.Entry<String, String> entry : sourceMap.entrySet()) {
                String key = trimText("entry.getKey()", entry.getKey());
                String value = trimText("entry.getValue()", entry.getValue());
                // 过滤空的参数
                if (CommonUtils.isBlank(key) || CommonUtils.isBlank(value)) {
                    Log.w(logTag, methodTag + " url: " + getUrl() + ". user url parameter invalid parameter. key: " +
                            key + ", value: " + value);
                } else {
                    // 检查是否有冲突
                    if (destMap.containsKey(key)) {
                        Log.e(logTag, methodTag + " url: " + getUrl() + ", conflict key: " + key);
                        return false;
                    }
                    // 数据编码
                    String encodeKey = URLEncoder.encode(key, "UTF-8");
                    String encodeValue = URLEncoder.encode(value, "UTF-8");
                    AppLog.debug(logTag, methodTag + "  , key: " + key + ", value: " + value + ", encodeKey: " + encodeKey
                            + ", encodeValue: " + encodeValue);
                    destMap.put(encodeKey, encodeValue);
                }
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(logTag, methodTag + " url: " + getUrl() + ", UnsupportedEncodingException.");
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // 去除空格并打印出原来的字符串
    private String trimText(String textName, String text) {
        // null需要特殊处理
        if (null == text) {
            // A null key or value becomes an empty string before the blank check.
            Log.w(logTag, "trim() textName: " + textName + ", text: [null], newText[" + "" + "]");
            return "";
        }
        String newText = text.trim();
        // Logs only when trimming changed the text.
        if (!TextUtils.equals(newText, text)) {
            Log.w(logTag, "trim() textName: " + textName + ", text: [" + text + "], newText[" + newText + "]");
        }
        return newText;
    }
}
