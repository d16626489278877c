/*
 * Runs one HTTP download on the calling thread. run() checks the url and md5 settings, skips the
 * network when the target already passes the md5 check, and otherwise calls attemptDownload up to
 * retryCount times. attemptDownload sends a GET with a Range header through the shared
 * OkHttpClient of NetworkTaskManager, writes the body to path plus TEMP_SUFFIX, optionally checks
 * the md5, then renames the file to path. The volatile cancelled flag, set from any thread by
 * cancel(), is polled between steps and chunks. totalSize, downloadedSize and errorMsg are updated
 * as attempts run, and CallbackAdapter maps the internal callbacks onto the public listener types.
 */
package com.sky.clientcommon.download;

import android.util.Log;

import androidx.collection.ArrayMap;

import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.CommonUtils;
import com.sky.clientcommon.NetworkTaskManager;
import com.sky.clientcommon.UrlUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Sink;

/**
 * Downloads a url into a temp file next to the target path, resuming with Range requests,
 * optionally verifying the md5sum and retrying on failure, then moves it to the target path.
 */
public class DownloadTask extends DownloadInfo implements Runnable {
    private static final String TAG = DownloadTask.class.getSimpleName();
    /**
     * Appended to path to name the partial file, so "a.apk" is written as "a.apk.tmp" until it is
     * complete and renamed.
     */
    public static final String TEMP_SUFFIX = ".tmp";

    /**
     * http request range head name
     */
    private static final String RANGE_HEADER = "Range";
    /**
     * Response header parsed by ContentRange to learn where the returned bytes start and the full
     * size of the resource.
     */
    private static final String CONTENT_RANGE_HEADER = "Content-Range";

    protected String taskName = null;
    protected String url = null;
    protected String path = null;
    protected String md5sum = null;
    /**
     * When true the temp file is discarded and each attempt starts from byte 0; only when false is
     * an existing temp file resumed and the result checked against md5sum.
     */
    protected boolean ignoreMd5sum = true;
    protected long createTime; // when new this object, update it
    /**
     * Per-chunk sleep read from a system property; the default of -1 turns throttling off.
     */
    protected final int sleepMillis = CommonUtils.getSystemPropertyInt("skyworth.appstore.downloadsleep", -1);

    protected DownloadCallback callback = null;
    protected Object tag = null;

    /**
     * Upper bound on attempts in run(), so at most three requests are made per run.
     */
    protected int retryCount = 3;
    /**
     * Volatile because cancel() is normally called from a thread other than the one executing
     * run().
     */
    protected volatile boolean cancelled = false;
    /**
     * Starts true, so isRunning() also reports true for a task that has been created but not yet
     * run; it becomes false only when run() returns.
     */
    protected boolean running = true;

    /**
     * Internal callback set; all methods are invoked on the thread executing run(). Its name
     * shadows the public DownloadCallback of this package, which is why that type is written fully
     * qualified below.
     */
    interface DownloadCallback {

        void onCancel(DownloadInfo downloadItem, String url);

        void onProgress(DownloadInfo downloadItem, String url, long downloadedSize, long totalSize);

        void onFailed(DownloadInfo downloadItem, String url, String errorMsg);

        void onSuccess(DownloadInfo downloadItem, String url, String path);

        void onStart(DownloadInfo downloadItem, String url);
    }

    /**
     * Extra events reported only when the callback also implements this interface, checked with
     * instanceof in attemptDownload and run().
     */
    interface ExtendedDownloadCallback extends DownloadCallback {

        /**
         * called when the http status code is neither 200 nor 206
         */
        void onHttpError(DownloadInfo downloadItem, String url, int statusCode, String errorMsg);

        void onFileNotFound(DownloadInfo downloadItem, String url, FileNotFoundException e);

        void onIoError(DownloadInfo downloadItem, String url, IOException e);

        void onWarning(DownloadInfo downloadItem, String url, String errorMsg);

        void onRetry(DownloadInfo downloadItem, String url, int trySendCount);
    }

    /**
     * Optional hooks detected on the callback with instanceof; onBegin and onEnd bracket the main
     * body of run().
     */
    interface DownloadLifecycleListener {

        /**
         * called once when run finishes
         */
        void onEnd(DownloadInfo downloadItem, String url);

        /**
         * called once before run starts downloading
         */
        void onBegin(DownloadInfo downloadItem, String url);
    }

    /**
     * Wraps the public listener in a CallbackAdapter so the rest of the class only sees the
     * internal interfaces.
     */
    public DownloadTask(final String taskName, final String url, final String path, final String md5sum,
            final boolean ignoreMd5sum, final long totalSize, final com.sky.clientcommon.download.DownloadCallback listener) {
        this(taskName, url, path, md5sum, ignoreMd5sum, totalSize, new CallbackAdapter(listener));
    }

    /**
     * Builds a new pending task from an existing one, reusing its callback, its current totalSize
     * (which a previous run may have filled in) and its createTime; tag and cancelled are not
     * copied.
     */
    public DownloadTask(final DownloadTask task) {
        this(task.taskName, task.url, task.path, task.md5sum, task.ignoreMd5sum, task.totalSize, task.callback);
        this.createTime = task.createTime;
    }

    /**
     * DownloadListener2 must be a subtype of the public DownloadCallback, since it is passed to
     * that adapter constructor, which then also routes the extended events to it.
     */
    public DownloadTask(final String taskName, final String url, final String path, final String md5sum, final boolean ignoreMd5sum, final long totalSize,
            final DownloadListener2 listener) {
        this(taskName, url, path, md5sum, ignoreMd5sum, totalSize, new CallbackAdapter(listener));
    }

    /**
     * Every public constructor ends here; the status starts as STATUS_PENDING and createTime is
     * set at construction.
     */
    DownloadTask(final String taskName, final String url, final String path, final String md5sum, final boolean ignoreMd5sum, final long totalSize,
            final DownloadCallback callback) {
        super(totalSize);

        // set time
        this.createTime = System.currentTimeMillis();

        // intit status
        setStatus(STATUS_PENDING);

        // copy values
        this.taskName = taskName;
        this.url = url;
        this.path = path;
        this.md5sum = md5sum;
        this.ignoreMd5sum = ignoreMd5sum;
        this.callback = callback;
    }

    /* private methods */

    private boolean isMd5Valid(final File file) {
        // Delegates the md5 and size check of the file to DownloadUtils, using the expected md5sum
        // and the current totalSize.
        return DownloadUtils.isFileValid(file.getAbsolutePath(), this.md5sum, totalSize);
    }

    private void throttle() {
        // Sleeps once per 16 KiB chunk; for example 10 ms per chunk limits the rate to roughly 1.6
        // MB per second. An interrupt is printed and reading continues.
        if (sleepMillis > 0) {
            try {
                Thread.sleep(sleepMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds an inclusive byte range ending one byte before the known size. For example firstByte
     * 1000 and lastByte 5000 give "bytes=1000-4999".
     */
    private String buildRangeHeader(final long firstByte, final long lastByte) {
        AppLog.debug(TAG, "length: " + firstByte + ", totalSize: " + lastByte);
        // With an unknown size the whole resource is requested, even if firstByte is above zero.
        if (lastByte <= 0)
            return "bytes=0-";
        return "bytes=" + firstByte + "-" + String.valueOf(lastByte - 1);
    }

    /**
     * One download attempt.
     * 
     * @return true when the file was downloaded, checked and moved to path
     */
    private boolean attemptDownload() {
        AppLog.debug(TAG, "download");
        Response response = null;
        BufferedSink fileSink = null;

        // Null when the callback lacks the extended events, so every extended call below is
        // guarded.
        final ExtendedDownloadCallback extendedCallback = (this.callback instanceof ExtendedDownloadCallback) ? (ExtendedDownloadCallback) this.callback : null;
        final File tempFile = this.getTempFile();
        // Captured before the request; a known size means the temp file is opened for appending
        // rather than truncated.
        final boolean append = this.totalSize > 0;

        try {

            Map<String, String> inHeaders = new ArrayMap<String, String>();
            // Without md5 checking, a leftover partial file cannot be trusted, so it is removed
            // and the range starts at 0; failing to remove it ends this attempt.
            if (ignoreMd5sum) {
                final long tempLength = tempFile.length();
                // 临时文件无法删除时，本次下载失败
                if (tempLength > 0 && !tempFile.delete()) {
                    final String errorMsg = "delete tempFile because ignoreMd5sum: false. tempLength: " + tempLength + ", delete tempFile: "
                            + tempFile.getAbsolutePath() + " failed., url: " + this.url;
                    Log.w(TAG, errorMsg);
                    setErrorMsg(errorMsg);

                    if (null != extendedCallback) {
                        extendedCallback.onWarning(this, this.url, errorMsg);
                    }
                    return false;
                }
                inHeaders.put(RANGE_HEADER, this.buildRangeHeader(0, this.totalSize));
            } else {
                // Resumes from the current temp length. When that length already equals totalSize,
                // the range start passes its end and a 416 reply is handled below.
                inHeaders.put(RANGE_HEADER, this.buildRangeHeader(tempFile.length(), this.totalSize)); // 限制结束range
            }
            Headers headers =Headers.of(inHeaders);
            Request request = new Request.Builder().url(this.url).headers(headers).get().build();
            NetworkTaskManager instance = NetworkTaskManager.getInstance();
            OkHttpClient httpClient = instance.getHttpClient();
            Call call = httpClient.newCall(request);
            response = call.execute();
            // A missing header leaves all positions at 0, so a plain 200 reply is treated as
            // starting at byte 0.
            final ContentRange contentRange = new ContentRange(response.header(CONTENT_RANGE_HEADER));

            final int statusCode = response.code();

            AppLog.debug(TAG, "statusCode: " + statusCode);

            // Only 200 and 206 carry a body to store; any other status ends the attempt in the
            // else branch.
            if (HttpURLConnection.HTTP_OK == statusCode || HttpURLConnection.HTTP_PARTIAL == statusCode) {
                if (cancelled) {
                    return false;
                }

                AppLog.debug(TAG, "contentLength: " + response.header("Content-Length"));

                // check downloaded temp file length against range start
                if (tempFile.length() != contentRange.firstBytePos) {
                    // The server did not resume where the temp file ends, for example a 200 reply
                    // starting at 0 while 1000 bytes are stored, so the stored bytes are dropped
                    // and the file is rewritten from the start.
                    tempFile.delete();
                }

                // check completeLength
                if (contentRange.completeLength > 0) {
                    // A size reported by the server that differs from the expected size fails the
                    // attempt and discards the partial data; an unknown expected size is filled in
                    // from the reply instead.
                    if (this.totalSize > 0 && contentRange.completeLength != this.totalSize) {
                        final String errorMsg = "download file totalSize != contentRange.complementeLength. totalSize: " + this.totalSize
                                + ", contentRange.completeLength: " + contentRange.completeLength + ", url: " + this.url;
                        Log.e(TAG, errorMsg);
                        setErrorMsg(errorMsg);
                        tempFile.delete();
                        if (null != extendedCallback) {
                            extendedCallback.onWarning(this, this.url, errorMsg);
                        }
                        return false;
                    } else {
                        this.totalSize = contentRange.completeLength;
                    }
                }

                if (append) {
                    // appendingSink creates the file again if it was just deleted, so appending
                    // still works after a reset.
                    fileSink = Okio.buffer(Okio.appendingSink(tempFile));
                } else {
                    Sink sink = Okio.sink(tempFile);
                    fileSink = Okio.buffer(sink);
                }

                
                fileSink.flush();
                // Progress counts bytes already on disk, so a resumed download reports from its
                // earlier offset.
                this.downloadedSize = tempFile.length();
                long lastNotifyTime = System.currentTimeMillis();
                // Progress is reported about every 0.5 percent or each second. For example
                // 20,000,000 bytes gives a step of 100,000; with an unknown size the step is 0 and
                // every chunk is reported.
                final long minProgress = this.totalSize / 200;
                long notifiedLen = 0;
                
                int readedLen = 0;
                byte[] tempBuffer = new byte[16384];// 1024*16 16k
                InputStream inputStream = response.body().byteStream();
                
                while(true) {
                    readedLen = inputStream.read(tempBuffer);
                    if(-1 == readedLen) {
                        break;
                    }
                    fileSink.write(tempBuffer,0,readedLen);
                    this.downloadedSize += readedLen;
                    // Cancellation is checked after each written chunk; returning keeps the
                    // partial temp file, which the finally block closes.
                    if(this.cancelled) {
                        return false;
                    }
                    notifiedLen += readedLen;
                    boolean shouldNotify = System.currentTimeMillis()-lastNotifyTime >= 1000 //每隔一秒
                            || notifiedLen >= minProgress;
                    if (shouldNotify) { // notify progress
                        lastNotifyTime = System.currentTimeMillis();
                        notifiedLen = 0;
                        this.callback.onProgress(this, this.url, this.downloadedSize, this.totalSize);
                    }
                    this.throttle();
                }

                fileSink.close();
                fileSink = null; // 已关闭，赋null，避免重复关闭

                // Only a fully written and closed file is checked, and a mismatch deletes it so
                // the next try starts over.
                if (!this.ignoreMd5sum) {
                    if (!isMd5Valid(tempFile)) {
                        final String errorMsg = "download. failed. as checkMd5sum not equal. url: " + this.url;
                        Log.w(TAG, errorMsg);
                        setErrorMsg(errorMsg);
                        tempFile.delete();
                        if (null != extendedCallback) {
                            extendedCallback.onWarning(this, this.url, errorMsg);
                        }
                        return false;
                    }
                }

                final File dstFile = new File(this.path);
                // An existing target is removed first, because renameTo may not replace an
                // existing file.
                if (dstFile.exists() && !dstFile.delete()) {
                    final String errorMsg = "download. download complete but dstFile: " + this.path + " exists. delete failed. url: " + this.url;
                    Log.w(TAG, errorMsg);
                    setErrorMsg(errorMsg);
                    if (null != extendedCallback) {
                        extendedCallback.onWarning(this, this.url, errorMsg);
                    }
                    return false;
                }

                // The rename publishes the download at path; on failure the verified temp file is
                // left in place.
                if (!tempFile.renameTo(dstFile)) {
                    final String errorMsg = "download. download rename file from \"" + tempFile.getAbsolutePath() + "\" to \"" + dstFile.getAbsolutePath()
                            + "\" failed. url: " + this.url;
                    Log.w(TAG, errorMsg);
                    setErrorMsg(errorMsg);
                    if (null != extendedCallback) {
                        extendedCallback.onWarning(this, this.url, errorMsg);
                    }
                    return false;
                }

                return true;
            } else {
                final String errorMsg = "download, download http failed. statusCode: " + statusCode + ", url: " + this.url;
                AppLog.info(TAG, errorMsg);
                setErrorMsg(errorMsg);
                if (null != extendedCallback) {
                    extendedCallback.onHttpError(this, this.url, statusCode, errorMsg);
                }

                /* delete temp file to avoid 416 when in next try. */
                if (416 == statusCode) {
                    Log.w(TAG, "download connection. status Code: " + statusCode + ", url: " + this.url);
                    if (this.totalSize <= 0) {
                        Log.w(TAG, "download http 416 totalSize <= 0 totalSize: " + this.totalSize + ", contentRange.completeLength" + contentRange.completeLength
                                + ", url: " + this.url);
                        this.totalSize = contentRange.completeLength;
                    } else {
                        final String errorMsgInner = "download http 416 Requested Range Not Satisfiable. totalSize: " + this.totalSize
                                + ", contentRange.completeLength" + contentRange.completeLength + ", url: " + this.url;
                        if (null != extendedCallback) {
                            extendedCallback.onHttpError(this, this.url, statusCode, errorMsgInner);
                        }
                    }

                    if (!tempFile.delete()) {
                        Log.e(TAG, "download delete tempFile: \"" + tempFile.getAbsolutePath() + "\", failed.");
                    }
                }
                return false;
            }

        } catch (FileNotFoundException e) {
            // Caught before IOException because it is a subclass and gets its own callback.
            final String errorMsg = "download file. exception" + e.getClass().getName() + " error: " + e.getMessage() + ", url: " + this.url;
            Log.w(TAG, errorMsg);
            setErrorMsg(errorMsg);
            e.printStackTrace();
            if (null != extendedCallback) {
                extendedCallback.onFileNotFound(this, this.url, e);
            }

            return false;
        } catch (IOException e) {
            Log.w(TAG, "download file." + e.getClass().getName() + " error: " + e.getMessage() + ", url: " + this.url);
            // The error text keeps the exception class name, since getMessage() may be null.
            setErrorMsg(e.getClass().getName() + ", message: " + e.getMessage());
            e.printStackTrace();
            if (null != extendedCallback) {
                extendedCallback.onIoError(this, this.url, e);
            }

            return false;
        } finally {
            // Runs on every return path, so the response and any sink still open are closed; the
            // sink is null here once closed normally.
            CommonUtils.closeQuietly(response);
            CommonUtils.closeQuietly(fileSink);
        }
    }

    /* public methods */

    public void cancel() {
        // Only sets the flag; run() and attemptDownload notice it at their next check, and an HTTP
        // call already in progress is not aborted by this method.
        cancelled = true;
    }

    protected File getTempFile() {
        // Always derived from path, so a later task for the same path finds and resumes the same
        // partial file.
        return new File(this.path + DownloadTask.TEMP_SUFFIX);
    }

    public DownloadCallback getCallback() {
        return this.callback;
    }

    @Override
    public void run() {
        // A task cancelled before start reports onCancel without onBegin, onStart or onEnd.
        if (cancelled) {
            Log.w(TAG, "download file. cancel before start. url: " + this.url);
            this.running = false;
            this.callback.onCancel(this, this.url);
            return;
        }

        DownloadLifecycleListener lifecycleListener = null;
        if (this.callback instanceof DownloadLifecycleListener) {
            lifecycleListener = (DownloadLifecycleListener) this.callback;
            // Called before the try, so onEnd in finally pairs with every onBegin, including the
            // early returns and any exception thrown by a callback.
            lifecycleListener.onBegin(this, this.url);
        }

        try {
            // onStart precedes validation, so an invalid url or md5sum is reported as onFailed
            // after onStart.
            this.callback.onStart(this, this.url);

            /* check url */
            if (!UrlUtils.isValidUrl(this.url)) {
                this.callback.onFailed(this, this.url, "invalid url: " + this.url);
                return;
            }

            // check md5sum
            if (!ignoreMd5sum && CommonUtils.isBlank(this.md5sum)) {
                // md5 checking was requested but there is nothing to compare against, so the task
                // fails without any request.
                final String errorMsg = "md5sum[" + this.md5sum + "] invalid when ignoreMd5sum == false, url: " + this.url;
                this.callback.onFailed(this, this.url, errorMsg);
                return;
            }

            /* check dest file */
            if (!ignoreMd5sum && isMd5Valid(new File(this.path))) {
                // A target that already matches the md5 is reported as success with no network
                // access.
                Log.w(TAG, "file already download complete. url: " + this.url);
                this.callback.onSuccess(this, this.url, this.path);
                return;
            }

            // Stops early on cancellation; with retryCount 3 the attempts are numbered 0, 1 and 2.
            for (int tryCount = 0; !cancelled && tryCount < retryCount; ++tryCount) {
                // onRetry is also sent before the first attempt, with 0.
                if (this.callback instanceof ExtendedDownloadCallback) {
                    ((ExtendedDownloadCallback) this.callback).onRetry(this, this.url, tryCount);
                }

                // Stores the attempt's result in the inherited success field, which the reporting
                // step below reads.
                if (this.success = attemptDownload()) {
                    break;
                }
                
                if(!cancelled){
                    Log.w(TAG, "download file failed times: " + String.valueOf(tryCount + 1) + ", try download again. url: " + this.url);
                }
            }

            /* handle error or completed */
            if (cancelled) {
                // Cancellation takes priority: if cancel() was set before this check, onCancel is
                // reported even when the last attempt succeeded.
                Log.w(TAG, "download file. cancel. url: " + this.url);
                this.callback.onCancel(this, this.url);
            } else {
                if (this.success) {
                    // Clears the message left by failed earlier attempts so a success carries no
                    // stale error.
                    setErrorMsg("");
                    this.callback.onSuccess(this, this.url, this.path);
                } else {
                    // Reports the error message of the last failed attempt only.
                    this.callback.onFailed(this, this.url, this.errorMsg);
                }
            }
        } finally {
            // Cleared in finally so isRunning() becomes false on every exit from the try.
            this.running = false;

            if (null != lifecycleListener) {
                lifecycleListener.onEnd(this, this.url);
            }
        }
    }

    public Object getTag() {
        return this.tag;
    }

    public String getPath() {
        return path;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getUrl() {
        return url;
    }

    public boolean isRunning() {
        return this.running;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Parsed form of a Content-Range header, expected as unit, a space, then a range or "*", a
     * slash and a length or "*".
     */
    static class ContentRange {
        public String unit;
        public long firstBytePos; // if contain '*', set 0
        public long lastBytePos; // if contain '*', set 0
        public long completeLength;
        public boolean unknownCompleteLength = false;
        public String otherResp;

        ContentRange() {
        }

        ContentRange(final String orgContentRange) {
            // With a blank header every field keeps its default: positions and length 0, unit
            // null.
            if (CommonUtils.isBlank(orgContentRange)) {
                return;
            }

            final String contentRange = orgContentRange.trim();
            int index;
            index = contentRange.indexOf(' ');
            // The text before the first space is the unit, for example "bytes" in "bytes
            // 200-999/5000".
            this.unit = contentRange.substring(0, index);

            String firstPart = contentRange.substring(index).trim();
            index = firstPart.indexOf('/');
            // Without a slash the rest of the header is kept raw in otherResp and the length is
            // marked unknown.
            if (-1 == index) {
                this.otherResp = firstPart;
                unknownCompleteLength = true;
                return;
            }

            String secondPart = firstPart.substring(index + 1).trim();
            firstPart = firstPart.substring(0, index).trim();

            if (!firstPart.contains("*")) {
                index = firstPart.indexOf('-');
                // "200-999" gives first 200 and last 999; an open range "200-" leaves last at 0.
                this.firstBytePos = Long.parseLong(firstPart.substring(0, index));
                if (index != firstPart.length() - 1) {
                    this.lastBytePos = Long.parseLong(firstPart.substring(index + 1));
                }
            }

            unknownCompleteLength = secondPart.contains("*");
            if (!unknownCompleteLength) {
                this.completeLength = Long.parseLong(secondPart);
            }
        }

        @Override
        public String toString() {
            return "unit: " + this.unit + ", first: " + this.firstBytePos + ", last: " + this.lastBytePos + ", completeLength: "
                    + this.completeLength + ", unknowCompleteLength: " + this.unknownCompleteLength + ", otherResp: " + this.otherResp;
        }
    }

    // Forwards task callbacks to a DownloadCallback, and the extended ones to a DownloadListener2 when given one
    private static class CallbackAdapter implements ExtendedDownloadCallback {
        /**
         * May be null, in which case every forwarded call is a no-op.
         */
        protected com.sky.clientcommon.download.DownloadCallback listener;
        protected DownloadListener2 extendedListener;

        public CallbackAdapter(final com.sky.clientcommon.download.DownloadCallback listener) {
            this.listener = listener;

            // The same object doubles as the extended listener when it implements
            // DownloadListener2; otherwise extended events are dropped.
            if (this.listener instanceof DownloadListener2) {
                this.extendedListener = (DownloadListener2) this.listener;
            }
        }

        @Override
        public void onHttpError(DownloadInfo downloadItem, String url, int statusCode, String errorMsg) {
            if (null != this.extendedListener) {
                this.extendedListener.onFailed(url, statusCode, errorMsg);
            }
        }

        @Override
        public void onFileNotFound(DownloadInfo downloadItem, String url, FileNotFoundException e) {
            if (null != this.extendedListener) {
                this.extendedListener.onFileNotFound(url, e);
            }
        }

        @Override
        public void onIoError(DownloadInfo downloadItem, String url, IOException e) {
            if (null != this.extendedListener) {
                this.extendedListener.onIoError(url, e);
            }
        }

        @Override
        public void onWarning(DownloadInfo downloadItem, String url, String errorMsg) {
            if (null != this.extendedListener) {
                // A warning is passed to the extended listener's onSuccess with the error message
                // as its second argument.
                this.extendedListener.onSuccess(url, errorMsg);
            }
        }

        @Override
        public void onRetry(DownloadInfo downloadItem, String url, int trySendCount) {
            if (null != this.extendedListener) {
                // The retry number is passed to the extended listener's onProgress as its second
                // argument.
                this.extendedListener.onProgress(url, trySendCount);
            }
        }

        @Override
        public void onCancel(DownloadInfo downloadItem, String url) {
            if (null != this.listener) {
                this.listener.onCancel(url);
            }
        }

        @Override
        public void onProgress(DownloadInfo downloadItem, String url, long downloadedSize, long totalSize) {
            if (null != this.listener) {
                this.listener.onProgress(url, downloadedSize, totalSize);
            }
        }

        @Override
        public void onFailed(DownloadInfo downloadItem, String url, String errorMsg) {
            if (null != this.listener) {
                this.listener.onFailed(url, errorMsg);
            }
        }

        @Override
        public void onSuccess(DownloadInfo downloadItem, String url, String path) {
            if (null != this.listener) {
                // Internal success is reported to the public listener as onComplete with the final
                // path.
                this.listener.onComplete(url, path);
            }
        }

        @Override
        public void onStart(DownloadInfo downloadItem, String url) {
            if (null != this.listener) {
                this.listener.onStart(url);
            }
        }
    }
}
