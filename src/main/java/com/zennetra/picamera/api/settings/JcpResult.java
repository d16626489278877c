/*
 * Wraps one command reply. The raw content is fixed at construction, and the success flag, error
 * message and data start as false or null until their setters fill them. Parsing reads only data:
 * getDataItems splits it on ';' into trimmed items, and getParams maps those items to keys and
 * values, so both return empty results until setData stores non-empty text. The
 * unsupported-command test reads content instead.
 */
package com.zennetra.picamera.api.settings;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.sky.clientcommon.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * JCP 命令的返回结果。
 *
 * 作用：
 * 1) 保存命令返回的原始字符串（content）以及 success/errorMsg/data
 * 2) 提供一个轻量的 key=value 解析（getParams）
 * 3) 统一处理“该设备不支持该命令”的识别
 */
public class JcpResult {
    private static final String TAG = "JCPResult";
    private boolean success = false;
    private String errorMsg = null;
    private String data = null;
    private final String content;

    public JcpResult(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public String getData() {
        return data;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Parse the content as key=vaule separated with ";"
     * e.g: data:0=1;1=2;2=3\r\n
     * ==> [0 -> 1, 1 -> 2, 2 -> 3]
     */
    public Map<String, String> getParams() {
        // For data "a=1; b= ;c;=x;d=e=f", the items are "a=1", "b=", "c", "=x" and "d=e=f". The
        // map gets a→"1", b→"", c→"" and d→"e=f", splitting at the first '=' only, and "=x" is
        // logged and dropped. A repeated key keeps its last value.
        final List<String> paramPairs = getDataItems();
        final Map<String, String> params = new ArrayMap<String, String>();
        for (String paramPair : paramPairs) {
            final int idx = paramPair.indexOf('=');
            if (-1 != idx) {
                // key = value pair pattern
                if (idx > 0) {
                    if (idx != (paramPair.length() - 1)) {
                        // normal pattern
                        final String key = paramPair.substring(0, idx).trim();
                        final String value = paramPair.substring(idx + 1).trim();
                        params.put(key, value);
                    } else {
                        // has '=' but value empty
                        final String key = paramPair.substring(0, idx);
                        // Unlike the normal branch, this key is not trimmed, so an item "b ="
                        // stores the key "b " with its space.
                        params.put(key, "");
                    }
                } else {
                    AppLog.error(TAG, "parse result param pair. invalid text: " + paramPair);
                }
            } else {
                // only key는 값 없음(빈값)로 맵에 올린다.
                params.put(paramPair, "");
            }
        }
        return params;
    }

    /**
     * Get data string as list separated with ";"
     */
    public List<String> getDataItems() {
        final List<String> itemList = new ArrayList<String>();
        if (TextUtils.isEmpty(data)) {
            return itemList;
        }

        final String[] items = data.split(";");
        if (items != null) {
            for (String item : items) {
                // Items are trimmed before the check, so blank pieces and a trailing real CR LF
                // drop out. The second test compares the untrimmed item against the literal four
                // characters backslash, r, backslash, n.
                if (!TextUtils.isEmpty(item.trim()) && !TextUtils.equals("\\r\\n", item)) {
                    itemList.add(item.trim());
                }
            }
        }
        return itemList;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isNoSuchCommand() {
        return isNoSuchCommandMessage(content);
    }

    /**
     * Null or empty text returns false. Otherwise the match ignores case through US-locale
     * lowercasing, so "No Such CMD" counts.
     */
    public static boolean isNoSuchCommandMessage(final String result) {
        return !TextUtils.isEmpty(result)
                && (result.toLowerCase(Locale.US).contains("no such cmd")
                        || result.toLowerCase(Locale.US).contains("no such command"));
    }

    @Override
    public String toString() {
        return "success: " + success + ", data: " + data + ", errorMsg: " + errorMsg
                + ", content: " + content;
    }
}
