/*
 * Helpers for interceptors that need a response's JSON code. readBody copies out the text of a
 * successful 200 response without consuming the body, and parseCode pulls a numeric top-level
 * "code" from that text. Most failures come back as an empty string or null rather than as
 * exceptions.
 */
package com.zennetra.picamera.skyhttp.interceptor;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.AppLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

/**
 * Reads a response body and its numeric "code" field.
 */
public class ResponseParser {
    private final static String TAG = "ResponseParser";

    /**
     * Returns the code only when it is a JSON number. For example, {"code":401} gives 401, while
     * {"code":"401"}, a missing code, a non-object root, or text that raises JsonSyntaxException
     * all give null.
     */
    public static Integer parseCode(String content) {
        JsonParser parser = new JsonParser();
        try {
            JsonElement jsonElement = parser.parse(content);
            if (jsonElement.isJsonObject()) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                JsonElement code = jsonObject.get("code");
                if ((code != null) && (code.isJsonPrimitive() && code.getAsJsonPrimitive().isNumber())) {
                    return code.getAsInt();
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A non-2xx response returns "" without touching the body, and so does a 2xx other than 200,
     * such as 204.
     */
    public static String readBody(Response response) throws IOException {
        if (!response.isSuccessful()) {
            return "";
        }

        if (response.code() != HttpURLConnection.HTTP_OK) {
            return "";
        }

        // peekBody copies the bytes into a separate buffer, so the caller can still read the
        // original body. The MAX_VALUE limit means the whole body is copied.
        ResponseBody responseBody = response.peekBody(Integer.MAX_VALUE);
        String contentEncoding = response.header("Content-Encoding");

        BufferedSource bufferedSource = null;
        String content = "";
        try {
            // The body is unzipped only when Content-Encoding is exactly gzip after trimming; any
            // other value is read as raw bytes. If GZIPInputStream finds no gzip header, it throws
            // IOException outside the inner catch, and that exception reaches the caller.
            bufferedSource = Okio.buffer((contentEncoding != null && "gzip".equals(contentEncoding.trim())) ? Okio.source(new GZIPInputStream(responseBody.byteStream())) : Okio.source(responseBody.byteStream()));
            try {
                content = bufferedSource.readUtf8();
            } catch (IOException e) {
                AppLog.info(TAG, "peekBodyContent error:" + e);
                e.printStackTrace();
            }
        } finally {
            if (null != bufferedSource) {
                bufferedSource.close();
            }
        }
        return content;
    }
}
