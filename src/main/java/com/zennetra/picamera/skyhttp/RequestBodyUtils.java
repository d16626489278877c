/*
 * Turns JSON trees, beans, collections and files into OkHttp request bodies. The JSON forms are
 * sent with the UTF-8 JSON media type. The bean and iterable forms go through a Gson built with
 * serializeNulls. The file form builds a multipart form with an octet-stream file part.
 */
package com.zennetra.picamera.skyhttp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * {RequestBody} 帮助类
 * <p>
 */
public class RequestBodyUtils {

    private static final String TAG = "RequestBodyUtils";

    public static final String JSON_TYPE = "application/json;charset=UTF-8";
    public static final String OCTET_STREAM_TYPE = "application/octet-stream";

    /**
     * 空Json 请求 body
     */
    public static RequestBody emptyJsonBody() {
        // The literal "{}" gives a body for calls that expect a JSON object but need no fields.
        return RequestBody.create(MediaType.parse(JSON_TYPE), "{}");
    }

    /**
     * JsonArray 请求 body
     */
    public static RequestBody jsonArrayBody(JsonArray array) {
        return RequestBody.create(MediaType.parse(JSON_TYPE), array.toString());
    }

    /**
     * JsonObject 请求 body
     */
    public static RequestBody jsonObjectBody(JsonObject object) {
        return RequestBody.create(MediaType.parse(JSON_TYPE), object.toString());
    }

    /**
     * Iterable To Json RequestBody
     */
    public static <T> RequestBody iterableToJsonBody(Iterable<T> iterable, Class<T> clz) {
        // serializeNulls keeps null fields in the output as key: null instead of dropping them; a
        // new Gson is built on each call.
        Gson gson = new GsonBuilder().serializeNulls().create();
        JsonArray array = new JsonArray();
        for (T item : iterable) {
            // Null items are skipped, so a list of three with one null gives a two-element array,
            // and an empty iterable gives "[]".
            if (item != null) {
                JsonElement element = gson.toJsonTree(item, clz);
                if (element != null) {
                    array.add(element);
                }
            }
        }
        return RequestBody.create(MediaType.parse(JSON_TYPE), array.toString());
    }

    /**
     * Bean To Json RequestBody
     */
    public static <T> RequestBody objectToJsonBody(T object, Class<T> clz) {
        Gson gson = new GsonBuilder().serializeNulls().create();
        return RequestBody.create(MediaType.parse(JSON_TYPE), gson.toJson(object, clz));
    }

    /**
     * multipartFile Upload 请求 body，文件不存在时返回 null
     *
     * @param params   其他表单参数
     * @param filePath 文件地址
     * @param fileKEy  文件相关键
     */
    public static RequestBody multipartFileBody(Map<String, String> params, String filePath, String fileKEy) {
        // The file is checked before it is read, and a missing path returns null, so callers must
        // check the result before sending it.
        File file = new File(filePath);
        if (file.exists()) {
            RequestBody body = RequestBody.create(MediaType.parse(OCTET_STREAM_TYPE), file);
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // The file part goes first, keyed by fileKEy and carrying the file's own name. The
            // other form fields follow in the map's iteration order.
            builder.addFormDataPart(fileKEy, file.getName(), body);
            // A null params map is allowed and yields a form with just the file part.
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
            return builder.build();
        } else {
            return null;
        }
    }
}
