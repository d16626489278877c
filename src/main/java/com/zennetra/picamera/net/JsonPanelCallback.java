/*
 * Turns the SDK's onComplete result into a PanelResponse and hands it to the subclass through
 * dispatchResponse. onComplete routes to handleSuccess or handleFailure. Each reduces the result
 * object to a JSON string, stores it as raw content and runs five parse steps in a fixed order:
 * code, id, message, localizedMsg, data. The steps share one ParsedJsonState, so the string is
 * parsed at most once and a failed parse is not retried. Subclasses supply dispatchResponse and
 * runOnUiThread and may override shouldParseCode or shouldParseData to skip those steps.
 */
package com.zennetra.picamera.net;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.cmp.core.base.CmpError;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tools.AError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.DebugUtils;

public abstract class JsonPanelCallback implements IPanelCallback {
    private static final String TAG = "BasePanelCallback";

    /**
     * Memo shared by the parse steps of one response: parsed true with a null rootObject means the
     * parse already failed, so the remaining steps stop at once; parsed true with an object means
     * reuse that object.
     */
    static class ParsedJsonState {
        JsonObject rootObject;
        boolean parsed;

        public JsonObject getRootObject() {
            return rootObject;
        }

        public boolean isParsed() {
            return parsed;
        }

        public void setParsed(boolean parsed) {
            this.parsed = parsed;
        }

        public void setRootObject(JsonObject rootObject) {
            this.rootObject = rootObject;
        }
    }

    /**
     * Returns the root object or null; null comes back for empty input, for valid JSON whose top
     * level is not an object such as "[1]" or "null", and for malformed text, each with a warning.
     * The do/while(false) lets the empty check break straight to the return.
     */
    private JsonObject parseRootJson(String json) {
        JsonObject rootObject = null;

        do {
            if (TextUtils.isEmpty(json)) {
                String errorMsg = "parseRootJson parse failed. json is empty or null";
                AppLog.warn(TAG, errorMsg);
                break;
            }

            try {
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(json);
                if (element.isJsonObject()) {
                    rootObject = element.getAsJsonObject();
                } else {
                    String errorMsg = "parseRootJson parse failed. rootElement is not JsonObject." +
                            " json --> " + json;
                    AppLog.warn(TAG, errorMsg);
                }
            } catch (JsonSyntaxException e) {
                String errorMsg = "parseRootJson parse failed. JsonSyntaxException message: " +
                        e.getMessage() + ", json --> " + json;
                AppLog.warn(TAG, errorMsg);
                e.printStackTrace();
            }
        } while (false);

        return rootObject;
    }

    /**
     * handleFailure also uses this key to build the JSON for a CmpError, so the writing and
     * reading sides agree on the name.
     */
    private static final String KEY_CODE = "code";

    /**
     * Runs first, so it normally does the one parse. If shouldParseCode returns false, it
     * returns before parsing and parseId does the parse instead. code must be a JSON number: a
     * string "200" is rejected and code keeps its default of 0.
     */
    private void parseCode(String json, ParsedJsonState state, PanelResponse response) {
        do {
            if (!shouldParseCode()) {
                break;
            }

            JsonObject rootObject;
            if (state.isParsed()) {
                if (null == state.getRootObject()) {
                    String errorMsg = "handleCheckCode200 json already parse failed not need to parse again.";
                    AppLog.error(TAG, errorMsg);
                    break;
                } else {
                    rootObject = state.getRootObject();
                }
            } else {
                rootObject = parseRootJson(json);
                // Marked parsed before the null check so a failure is recorded and later steps do
                // not parse the same text again.
                state.setParsed(true);
                if (null == rootObject) {
                    String errorMsg = "handleCheckCode200 parse json failed.";
                    AppLog.error(TAG, errorMsg);
                    break;
                }
                state.setRootObject(rootObject);
            }

            // A missing key, or a value such as true, null or an object, leaves code at 0 with a
            // warning; {"code":200} sets 200.
            JsonElement codeElement = rootObject.get(KEY_CODE);
            if (codeElement == null) {
                String errorMsg = "handleCheckCode200 isCheckJsonCode200() is true. But parse json 'code' failed." +
                        " json 'code' not exists.";
                AppLog.warn(TAG, errorMsg);
                break;
            } else if (!codeElement.isJsonPrimitive() || !codeElement.getAsJsonPrimitive().isNumber()) {
                String errorMsg = "handleCheckCode200 isCheckJsonCode200() is true. But parse json 'code' failed." +
                        " codeElement --> " + codeElement.toString();
                AppLog.warn(TAG, errorMsg);
                break;
            } else {
                response.setCode(codeElement.getAsInt());
            }
        } while (false);
    }

    /**
     * Returning false skips parseCode entirely, leaving code at 0 and moving the single JSON parse
     * to parseId.
     */
    public boolean shouldParseCode() {
        return true;
    }

    private static final String KEY_ID = "id";

    /**
     * Runs second and has no gate, so when code parsing is skipped this is where the text is
     * parsed. Only a JSON string is accepted: {"id":"42"} sets id, while {"id":42} is rejected and
     * id stays null.
     */
    private void parseId(String json, ParsedJsonState state, PanelResponse response) {
        do {
            JsonObject rootObject;
            if (state.isParsed()) {
                if (null == state.getRootObject()) {
                    String errorMsg = "handleId json already parse failed not need to parse again.";
                    AppLog.error(TAG, errorMsg);
                    break;
                } else {
                    rootObject = state.getRootObject();
                }
            } else {
                rootObject = parseRootJson(json);
                state.setParsed(true);
                if (null == rootObject) {
                    String errorMsg = "handleId parse json failed.";
                    AppLog.error(TAG, errorMsg);
                    break;
                }
                state.setRootObject(rootObject);
            }

            JsonElement element = rootObject.get(KEY_ID);
            if (element == null) {
                String errorMsg = "handleId get json element of 'id' failed. not exits 'id'.";
                AppLog.warn(TAG, errorMsg);
                break;
            } else if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
                String errorMsg = "handleId parse json 'id' failed. idElement --> " + element.toString();
                AppLog.warn(TAG, errorMsg);
                break;
            } else {
                response.setId(element.getAsString());
            }
        } while (false);
    }

    private static final String KEY_MESSAGE = "message";

    /**
     * Same pattern as parseId for the message key; a non-string message, even a number, leaves
     * message null.
     */
    private void parseMessage(String json, ParsedJsonState state, PanelResponse response) {
        do {
            JsonObject rootObject;
            if (state.isParsed()) {
                if (null == state.getRootObject()) {
                    String errorMsg = "handleMessage json already parse failed not need to parse again.";
                    AppLog.error(TAG, errorMsg);
                    break;
                } else {
                    rootObject = state.getRootObject();
                }
            } else {
                rootObject = parseRootJson(json);
                state.setParsed(true);
                if (null == rootObject) {
                    String errorMsg = "handleMessage parse json failed.";
                    AppLog.error(TAG, errorMsg);
                    break;
                }
                state.setRootObject(rootObject);
            }

            JsonElement element = rootObject.get(KEY_MESSAGE);
            if (element == null) {
                String errorMsg = "handleMessage get json element of 'message' failed. not exits 'message'.";
                AppLog.warn(TAG, errorMsg);
                break;
            } else if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
                String errorMsg = "handleMessage parse json 'message' failed. messageElement --> " + element.toString();
                AppLog.warn(TAG, errorMsg);
                break;
            } else {
                response.setMessage(element.getAsString());
            }
        } while (false);
    }

    private static final String KEY_LOCALIZED_MSG = "localizedMsg";

    /**
     * Reads localizedMsg the same way; it is independent of message, so a response can carry
     * either, both or neither.
     */
    private void parseLocalizedMsg(String json, ParsedJsonState state, PanelResponse response) {
        do {
            JsonObject rootObject;
            if (state.isParsed()) {
                if (null == state.getRootObject()) {
                    String errorMsg = "handleLocalizedMsg json already parse failed not need to parse again.";
                    AppLog.error(TAG, errorMsg);
                    break;
                } else {
                    rootObject = state.getRootObject();
                }
            } else {
                rootObject = parseRootJson(json);
                state.setParsed(true);
                if (null == rootObject) {
                    String errorMsg = "handleLocalizedMsg parse json failed.";
                    AppLog.error(TAG, errorMsg);
                    break;
                }
                state.setRootObject(rootObject);
            }

            JsonElement element = rootObject.get(KEY_LOCALIZED_MSG);
            if (element == null) {
                String errorMsg = "handleLocalizedMsg get json element of 'localizedMsg' failed. not exits 'localizedMsg'.";
                AppLog.warn(TAG, errorMsg);
                break;
            } else if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isString()) {
                String errorMsg = "handleLocalizedMsg parse json 'localizedMsg' failed. localizedMsgElement --> " + element.toString();
                AppLog.warn(TAG, errorMsg);
                break;
            } else {
                response.setLocalizedMsg(element.getAsString());
            }
        } while (false);
    }

    private static final String KEY_DATA = "data";

    /**
     * Hook that gates parseData: returning false leaves dataElement null.
     */
    public boolean shouldParseData() {
        return true;
    }

    /**
     * Unlike the other steps, accepts any element type for data: an object, array or primitive is
     * stored as is, and an explicit "data": null is stored as Gson's JsonNull, not Java null. Only
     * a missing key leaves dataElement null.
     */
    private void parseData(String json, ParsedJsonState state, PanelResponse response) {
        do {
            if (!shouldParseData()) {
                break;
            }

            JsonObject rootObject;
            if (state.isParsed()) {
                if (null == state.getRootObject()) {
                    String errorMsg = "handleParseDataElement json already parse failed not need to parse again.";
                    AppLog.error(TAG, errorMsg);
                    break;
                } else {
                    rootObject = state.getRootObject();
                }
            } else {
                rootObject = parseRootJson(json);
                state.setParsed(true);
                if (null == rootObject) {
                    String errorMsg = "handleParseDataElement parse json failed.";
                    AppLog.error(TAG, errorMsg);
                    break;
                }
                state.setRootObject(rootObject);
            }

            JsonElement dataElement = rootObject.get(KEY_DATA);
            if (null != dataElement) {
                response.setDataElement(dataElement);
            } else {
                String warnMsg = "handleParseDataElement isCheckJsonCode200() is true. But parse json 'data' failed." +
                        " json 'data' element is not exists. json --> " + json;
                AppLog.warn(TAG, warnMsg);
            }
        } while (false);
    }

    public abstract boolean runOnUiThread();

    /**
     * Builds a response with success false. The result object becomes JSON text in three ways: a
     * String is used as is, a fastjson JSONObject is serialized, and a CmpError is rewritten as
     * {"code": ..., "message": ...} so parseCode and parseMessage can fill those fields. Any other
     * type, including AError and null, leaves the text null.
     */
    private void handleFailure(Object respObject) {
        PanelResponse response = new PanelResponse();
        response.setSuccess(false);

        // A CmpError adds an empty warning line before the general one; an AError adds nothing.
        if (respObject instanceof CmpError) {
            String warnMsg = "";
            AppLog.warn(TAG, warnMsg);
        } else if (respObject instanceof AError) {
            // nothing extra is logged for an AError
        }

        // Logged on every failure, with the class name of respObject or "null".
        String typeWarnMsg = "handleSuccessIsFALSE not match type. respObject: " +
                (respObject != null ? respObject.getClass().getName() : "null");
        AppLog.warn(TAG, typeWarnMsg);

        do {
            String responseString = null;
            if (respObject instanceof String) {
                responseString = (String) respObject;
            } else if (respObject instanceof JSONObject) {
                responseString = ((JSONObject) respObject).toJSONString();
            } else if (respObject instanceof CmpError) {
                CmpError cmpError = (CmpError) respObject;
                JSONObject errorObject = new JSONObject();
                // Example: a CmpError whose code serializes as the number 404 gives code 404 after
                // parseCode; a code that is not a JSON number is rejected there and stays 0.
                errorObject.put(KEY_CODE, cmpError.getCode());
                errorObject.put(KEY_MESSAGE, cmpError.getMsg());
                responseString = errorObject.toJSONString();
            } else {
                String warnMsg = "handleSuccessIsFALSE failed. not match respObject: " +
                        (respObject != null ? respObject.getClass().getName() : "null");
                AppLog.warn(TAG, warnMsg);
            }

            // Empty or unmatched input still yields a dispatched response: rawContent "{}", the
            // fixed message, code 0, and no parse steps run.
            if (TextUtils.isEmpty(responseString)) {
                response.setRawContent("{}");
                response.setMessage("parse json failed. json is empty");
                break;
            } else {
                response.setRawContent(responseString);
            }

            // A fresh state per response keeps one reply's parsed tree out of the next; the call
            // order matters because whichever step runs first does the parse.
            ParsedJsonState state = new ParsedJsonState();
            parseCode(responseString, state, response);
            parseId(responseString, state, response);
            parseMessage(responseString, state, response);
            parseLocalizedMsg(responseString, state, response);
            parseData(responseString, state, response);
        } while (false);

        dispatchResponse(response);
    }

    /**
     * Mirrors handleFailure with success true, but converts only String and fastjson JSONObject; a
     * CmpError or any other type gets the "{}" fallback. success reflects only the SDK's
     * completion flag and code is not compared with SUCCESS_CODE here, so a completed call
     * carrying code 500 is still dispatched with success true.
     */
    private void handleSuccess(Object respObject) {
        PanelResponse response = new PanelResponse();
        response.setSuccess(true);

        String responseString = null;
        if (respObject instanceof String) {
            responseString = (String) respObject;
        } else if (respObject instanceof JSONObject) {
            responseString = ((JSONObject) respObject).toJSONString();
        } else {
            String warnMsg = "handleSuccessIsTRUE failed. not match respObject: " +
                    (respObject != null ? respObject.getClass().getName() : "null");
            AppLog.warn(TAG, warnMsg);
        }

        do {
            if (TextUtils.isEmpty(responseString)) {
                response.setRawContent("{}");
                response.setMessage("parse json failed. json is empty");
                break;
            } else {
                response.setRawContent(responseString);
            }

            ParsedJsonState state = new ParsedJsonState();

            parseCode(responseString, state, response);
            parseId(responseString, state, response);
            parseMessage(responseString, state, response);
            parseLocalizedMsg(responseString, state, response);
            parseData(responseString, state, response);
        } while (false);

        dispatchResponse(response);
    }

    /**
     * Final, so subclasses cannot replace this routing. Each call ends in one dispatchResponse
     * call, made on the thread that called onComplete, since nothing here switches threads.
     */
    @Override
    public final void onComplete(boolean isComplete, Object o) {
        AppLog.debug(TAG, "onComplete, isComplete," + isComplete + ", " + DebugUtils.objectToString(o));
        if (isComplete) {
            handleSuccess(o);
        } else {
            handleFailure(o);
        }
    }

    /**
     * The response is created fresh for each onComplete call and is never null, so a subclass may
     * keep it without it being reused.
     */
    public abstract void dispatchResponse(@NonNull PanelResponse response);
}
