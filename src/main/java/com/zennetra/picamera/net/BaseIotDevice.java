/*
 * Wraps one cloud-connected camera, identified by deviceId, and talks to it in three ways:
 * property writes and service calls through a PanelDevice on the cloud-only channel, API requests
 * sent with RequestSender, and blocking helpers built on BlockingResult. Every panel call first
 * checks whether the PanelDevice is initialised; if it is not, the call initialises it and issues
 * the request from the init callback. Raw panel results pass through dispatchCallback to a
 * JsonPanelCallback, and typed results pass through deliverResult to an ObjectPanelCallback. Both
 * honour the callback's runOnUiThread choice by posting to the shared main-thread handler. The
 * synchronous methods park the caller until a response callback fills and signals a waiter. Parsed
 * property snapshots are merged with defaults read from an asset named by a DefaultProperty
 * annotation.
 */
package com.zennetra.picamera.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.data.PanelMethodExtraData;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.zennetra.picamera.App;
import com.zennetra.picamera.annotation.DefaultProperty;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.api.settings.JcpUtils;
import com.zennetra.picamera.api.settings.ResultBeanBase;
import com.zennetra.picamera.api.storage.MonthRecordQueryRequest;
import com.zennetra.picamera.api.storage.RecordQueryRequest;
import com.zennetra.picamera.apirequest.ThingInfoGetRequest;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.bean.DeviceInfo2;
import com.zennetra.picamera.bean.alarm.MonthRecord;
import com.zennetra.picamera.bean.alarm.RecordListPage;
import com.zennetra.picamera.cloudvideo.CloudRecordFlags;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.PropertyValueException;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.net.device.CameraSettingsClient;
import com.zennetra.picamera.query.BaseResponse;
import com.zennetra.picamera.query.RecordListResponse;
import com.zennetra.picamera.utils.LockPool;
import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.DebugUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okio.BufferedSource;
import okio.Okio;

/**
 * Concrete devices implement createPropertyValue, getDeviceStatus and getDeviceConfig. They may
 * also carry a DefaultProperty annotation naming the asset whose defaults are merged into fetched
 * properties. An annotation on any superclass below Object is also found.
 */
public abstract class BaseIotDevice {


    /**
     * Called once for every parse, and again as the fallback when the default asset fails to load.
     * Because callers fill the returned object in place, it is expected to return a new, unfilled
     * instance each time.
     */
    abstract protected BasePropertyValue createPropertyValue();

    /**
     * Created once in the constructor and initialised lazily. setProperties, invokeService and
     * getPropertiesSync each check isInit before using it.
     */
    protected PanelDevice panelDevice;

    /**
     * Channel options passed to the PanelDevice constructor and alongside every property, service
     * and get call. The constructor builds them as cloud-only.
     */
    protected PanelMethodExtraData extraData;

    protected String productKey;
    /**
     * Holds the id given to the constructor. It is the iotId placed in every request and the key
     * used to look up the CameraInfo in app state.
     */
    protected String deviceId;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread. deliverResult and
     * dispatchCallback use it whenever a callback's runOnUiThread returns true.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The second argument, though named productId, becomes both deviceId and the PanelDevice's id.
     * productKey is only stored.
     */
    public BaseIotDevice(String productKey ,String productId){
        this.productKey = productKey;
        this.deviceId = productId;

        //默认使用云通道
        extraData = new PanelMethodExtraData(TmpEnum.ChannelStrategy.CLOUD_CHANNEL_ONLY);

        panelDevice = new PanelDevice(productId, extraData);
    }

    //region callback util method

    private final void dispatchCallback(final JsonPanelCallback jpcb,final boolean success,final Object data){
        // A null callback is logged and the result dropped, so setProperties, invokeService and
        // uploadLog tolerate a null callback.
        if(jpcb == null){
            AppLog.info("BaseIOTDevice", "BasePanelCallback is null");
            return;
        }

        // When runOnUiThread returns true, the callback runs on the main thread through handler.
        // When it returns false, the callback runs on the thread that delivered the panel result.
        if(jpcb.runOnUiThread()){
            // success and data are captured as final values, so the posted callback sees exactly
            // what arrived even though it runs later on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    jpcb.onComplete(success, data);
                }
            });
        }else{
            jpcb.onComplete(success, data);
        }
    }

    /**
     * runOnUiThread picks the thread. True posts onResult to the main thread; false calls it at
     * once on the current thread. cb must not be null, because it is not checked here.
     */
    protected <T> void deliverResult(final ObjectPanelCallback<T> cb, final TypedPanelResponse<T> resp){
        if(cb.runOnUiThread()){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onResult(resp);
                }
            });
        }else{
            cb.onResult(resp);
        }
    }

    /**
     * Formats every field of an IoTResult on one line for logging, and returns the text null for a
     * null result. rawData bytes are decoded with the platform default charset; a missing array
     * prints as rawData: null.
     */
    public static final <U> String  describeResult(IoTResult<U> res){
        if(null == res){
            return "null";
        }else{
            StringBuilder builder = new StringBuilder();

            builder.append("code: ").append(res.getCode()).append(", ");
            builder.append("id: ").append(res.getId()).append(", ");
            builder.append("message: ").append(res.getMessage()).append(", ");
            builder.append("localizedMsg: ").append(res.getLocalizedMsg()).append(", ");

            byte[] rawData = res.getRawData();
            if(null != rawData){
                builder.append("rawData: ").append(new String(rawData));
            }else{
                builder.append("rawData: null");
            }
            return builder.toString();
        }
    }


    //endregion

    //region default property related.

    private BasePropertyValue loadDefaultProperties(){
        // v is created before the file is read so the parse fills this instance. When loading
        // fails, a second, separate empty instance is returned instead.
        final BasePropertyValue v = createPropertyValue();
        BufferedSource bs  = null;


        // Empty when no class in the hierarchy carries DefaultProperty.
        final String fileName = getDefaultAssetName();

        TextUtils.isEmpty(fileName);

        try {
            // Synchronising on the object LockPool returns for this file name makes threads that
            // get the same lock read and parse the asset one at a time.
            synchronized (LockPool.getInstance().getLock(fileName)) {
                // The asset is read whole as a UTF-8 string through Okio. It must hold a JSON
                // object at the top level for parseFields to receive it.
                bs = Okio.buffer(Okio.source(App.getInstance().getAssets().open(fileName)));
                String fileString = bs.readUtf8();
                v.parseFields(new JsonParser().parse(fileString).getAsJsonObject());
                v.checkPrediction(fileName);  //标记加载过默认的属性文件。
            }
            return v;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PropertyValueException e) {
            e.printStackTrace();
        } finally {
            // bs stays null when opening the asset fails, so only a stream that was actually
            // opened is closed. A close failure is only logged.
            if (null != bs) {
                try {
                    bs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return createPropertyValue();
    }

    private String getDefaultAssetName(){
        Class c = this.getClass();

        // Walks from the runtime class upward, stops before Object, and returns the asset of the
        // first annotated class. For example, if a subclass has no annotation and its parent is
        // annotated with asset a.json, a.json is returned.
        while (Object.class != c){
            DefaultProperty defaultProperty = (DefaultProperty) c.getAnnotation(DefaultProperty.class);
            if(null != defaultProperty){
                return defaultProperty.asset();
            }else{
                c = c.getSuperclass();
            }
        }

        return "";
    }

    //endregion

    //region properties getter

    public abstract PanelBase getDeviceStatus();

    public abstract PanelBase getDeviceConfig();

    //endregion

    //region properties setter

    public void setStreamVideoQuality(int value, final JsonPanelCallback cb){
        // Sends a single-item property write of StreamVideoQuality for this device; the value is
        // passed through unchecked. The outcome reaches cb as described for setProperties.
        ItemsRequest req = new ItemsRequest();
        req.setIotId(deviceId);
        req.putInt("StreamVideoQuality", value);
        setProperties(req.toJsonString(), cb);
    }

    public void setMtu(int value, final JsonPanelCallback cb){
        // The same single-item write as setStreamVideoQuality, using the MTU key.
        ItemsRequest req = new ItemsRequest();
        req.setIotId(this.deviceId);
        req.putInt("MTU", value);
        setProperties(req.toJsonString(), cb);
    }

    /**
     * script is a property-set JSON string like the one ItemsRequest builds. The panel's result
     * object is converted to its string form, or to an empty string when it is null, before
     * dispatchCallback routes it to cb on the thread cb asks for.
     */
    protected final void setProperties(final String script, final JsonPanelCallback cb){
        final IPanelCallback icb = new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                String result = "";
                if (null != o) {
                    result = o.toString();
                }

                dispatchCallback(cb,b,result);
            }
        };

        // The isInit check and the call or init that follows run under this object's monitor, the
        // same lock invokeService takes. When the device is not yet initialised, the write is sent
        // from the init callback. A failed init reports false with an empty string to cb and sends
        // nothing.
        synchronized (this){
            if(panelDevice.isInit()){
                panelDevice.setProperties(script,icb,extraData);
            }else{
                panelDevice.init(App.getInstance().getApplicationContext(), new IPanelCallback() {
                    @Override
                    public void onComplete(boolean b, Object o) {
                        //初始化成功
                        if(b){
                            panelDevice.setProperties(script,icb, extraData);
                        }else{
                            //失败
                            dispatchCallback(cb,false,"");
                        }
                    }
                });
            }
        }
    }

    //endregion

    //region commands

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Exposes the main-looper handler so callers can post onto the same queue used for callback
     * delivery.
     */
    public Handler getHandler(){
        return handler;
    }

    /**
     * An inner class rather than a static one, so it can call the enclosing device's
     * createPropertyValue and loadDefaultProperties. It runs on the shared executor, off the
     * thread that delivered the panel result, and turns the raw property reply into the waiter's
     * value.
     */
    class PropertiesSyncTask implements Runnable {
        private boolean success;
        private Object payload;
        private BlockingResult<BasePropertyValue> waiter;

        public PropertiesSyncTask(boolean success, Object payload, BlockingResult<BasePropertyValue> waiter) {
            this.success = success;
            this.payload = payload;
            this.waiter = waiter;
        }

        @Override
        public void run() {
            if (success) {
                if (payload != null) {
                    final String json;
                    // The payload may arrive as a String or as another object; in both cases its
                    // string form is parsed.
                    if (payload instanceof String) {
                        json = (String)payload;
                    } else {
                        json = payload.toString();
                    }

                    AppLog.debug("BaseIOTDevice","json --> " + json);

                    try {
                        JsonElement jp = new JsonParser().parse(json);

                        if(null != jp && jp.isJsonObject()){
                            JsonElement je_code = jp.getAsJsonObject().get("code");
                            JsonElement je_data = jp.getAsJsonObject().get("data");

                            // A snapshot is accepted only when the top-level code is 200 and data
                            // is a JSON object. For example, code 200 with an object under data
                            // sets a value, while code 500 or an array under data leaves the value
                            // unset.
                            if(null != je_code && je_code.getAsInt() == 200
                                    && null != je_data && je_data.isJsonObject()){

                                final BasePropertyValue v = createPropertyValue();
                                // A false return only logs a warning. The partly parsed value is
                                // still completed with defaults and handed to the waiter.
                                boolean res = v.parseFields(je_data.getAsJsonObject());
                                AppLog.debug("BaseIOTDevice", "getPropertiesSync resParse: " + res);
                                if(!res){
                                    Log.w("BaseIOTDevice","getPropertiesSync parse BasePropertyValue failed.");
                                }
                                // Defaults from the DefaultProperty asset are merged in through
                                // fillPredictValue. The asset is read again for each snapshot.
                                v.fillPredictValue(loadDefaultProperties());
                                waiter.setValue(v);

                            }else{
                                Log.w("BaseIOTDevice","getPropertiesSync failed. not fine json element of data. , json --> " + json);
                            }
                        }

                    } catch (JsonSyntaxException e) {
                        Log.w("BaseIOTDevice","getPropertiesSync failed. JsonSyntaxElement. json --> " + json);
                        e.printStackTrace();
                    }
                } else {
                    Log.w("BaseIOTDevice", "getPropertiesSync failed data is null");
                }
            } else {        // 调用getProperties()可能出现
                Log.w("BaseIOTDevice", "getPropertiesSync failed. bSuc: " + success  + ". " +
                        "data --> " + DebugUtils.objectToString(payload));
            }

            // Every path that reaches this point marks the waiter ready and wakes
            // getPropertiesSync. Only the accepted-snapshot path has set a value, so the other
            // paths make it return null.
            waiter.setReady(true);
            waiter.signal();
        }
    }

    /**
     * Blocks the calling thread until the snapshot task or a failed init signals the waiter, then
     * returns the parsed properties or null. The panel callback does no parsing itself; it hands
     * the result to the shared executor.
     */
    public final BasePropertyValue getPropertiesSync() {
        final BlockingResult<BasePropertyValue> waiter = new  BlockingResult<>();
        final IPanelCallback callback = new IPanelCallback() {
            @Override
            public void onComplete(boolean bSuc,Object value) {
                executor.execute(new PropertiesSyncTask(bSuc, value, waiter));
            }
        };

        if(panelDevice.isInit()){
            panelDevice.getProperties(callback,extraData);
        }else{
            // If init fails, the waiter is released without a value, so the method returns null
            // without ever asking for properties.
            panelDevice.init(App.getInstance().getApplicationContext(), new IPanelCallback() {
                @Override
                public void onComplete(boolean b, Object o) {
                    if(b){
                        panelDevice.getProperties(callback,extraData);
                    }else{
                        waiter.setReady(true);
                        waiter.signal();
                    }
                }
            });
        }


        // The null check skips the wait when a value is already present by the time the request
        // call returns.
        if(null == waiter.getValue()){
            waiter.await();
        }

        return waiter.getValue();
    }

    /**
     * Fetches thing info for this device and records its status and firmware version on the
     * matching CameraInfo, if app state holds one. The lookup happens once, before the request is
     * sent.
     */
    public void syncDeviceState(final CameraSettingsClient.ActionListener listener) {
        final CameraInfo cameraInfo = App.getInstance().getAppState().getCameraById(deviceId);


        RequestSender<ThingInfoGetRequest, DeviceInfo2> sender = new RequestSender<>();

        ThingInfoGetRequest request = new ThingInfoGetRequest();
        request.setIotId(deviceId);

        sender.setRequestInfo(request)
                .send(new RequestCallback<ThingInfoGetRequest, DeviceInfo2>() {
                    @Override
                    public void onTimeout(ApiRequest<ThingInfoGetRequest> request) {

                    }

                    @Override
                    public boolean runOnUiThread() {
                        //如果是扩展接口，也让回复直接给甩主线程去
                        return (listener instanceof CameraSettingsClient.ExtendedActionListener);
                    }

                    @Override
                    public void onFailure(ApiRequest<ThingInfoGetRequest> request, Exception e) {
                        // On a failed request the device state is set to 3, and the listener gets
                        // onDone rather than onResult.
                        if(null != cameraInfo){
                            cameraInfo.getAliDevice().setDeviceState(3);
                        }

                        listener.onDone();
                    }

                    @Override

                    public void onResponse(ApiRequest<ThingInfoGetRequest> request, IoTResult<DeviceInfo2> ioTResult) {

                        // These defaults match the failure path: any code other than 200 gives
                        // state 3 and a null version. Both are written to CameraInfo, and the
                        // state is passed to onResult. For example, code 200 with status 1 sets
                        // state 1 and stores the reported firmware version.
                        int nDevState = 3;
                        String version = null;
                        if (200 == ioTResult.getCode()) {
                            nDevState = ioTResult.getData().getStatus();
                            version = ioTResult.getData().getFirmwareVersion();
                        }
                        if(null != cameraInfo){
                            cameraInfo.getAliDevice().setDeviceState(nDevState);
                            cameraInfo.getAliDevice().setVersion(version);
                        }
                        listener.onResult(nDevState);
                    }

                    @Override
                    public Class<DeviceInfo2> getDataType() {
                        return DeviceInfo2.class;
                    }

                });
    }
    //endregion

    //region service commands

    private static ExecutorService executor = Executors.newCachedThreadPool();



    /**
     * Sends script as the jcpParams string of a DataServicesByJCP service call and converts the
     * reply into a TypedPanelResponse of String. The panel code, raw content and both messages are
     * copied before any check, so every outcome carries them.
     */
    protected final void invokeJcpCommand(String script,final ObjectPanelCallback<String> cb){

        final RpcRequest r = new RpcRequest();
        r.setIotId(deviceId);
        r.setIdentifier("DataServicesByJCP");
        r.putString("jcpParams", script);

        invokeService(r.toJsonString(), new JsonPanelCallback() {
            @Override
            public void dispatchResponse(@NonNull PanelResponse panelResponse) {
                TypedPanelResponse<String> r = new TypedPanelResponse<String>();
                r.setCode(panelResponse.getCode());
                r.setRawContent(panelResponse.getRawContent());
                r.setMessage(panelResponse.getMessage());
                r.setLocalizedMsg(panelResponse.getLocalizedMsg());

                final String message;
                // Success requires code 200, an object under data, and a primitive under
                // data.result. For example, a result of abc yields data abc. A missing result, or
                // data that is not an object, yields success false with a message naming the
                // missing part.
                if(200 != panelResponse.getCode()){
                    message = "code is not 200";
                    AppLog.error("BaseIOTDevice" , "invokeJCPCommand " + message);
                    r.setSuccess(false);
                    r.setParseSuccess(false);
                }else{
                    JsonElement je_data = panelResponse.getDataElement();
                    if(null != je_data && je_data.isJsonObject()){
                        JsonElement result = je_data.getAsJsonObject().get("result");
                        if(null != result && result.isJsonPrimitive()){
                            String script = result.getAsString();
                            r.setData(script);
                            r.setSuccess(true);
                            r.setParseSuccess(true);
                            message = "success";
                        }else{
                            message = "count not found 'result' from json --> " + panelResponse.getRawContent();
                            AppLog.error("BaseIOTDevice" , "invokeJCPCommand " + message);
                            r.setSuccess(false);
                            r.setParseSuccess(false);
                        }
                    }else{
                        message = "count not found root 'data' from json --> " + panelResponse.getRawContent();
                        AppLog.error("BaseIOTDevice" , "invokeJCPCommand " + message);
                        r.setSuccess(false);
                        r.setParseSuccess(false);
                    }
                }

                r.setParseDataMessage(message);
                // cb chooses the delivery thread. This inner callback's false runOnUiThread keeps
                // the parsing on the thread that received the panel result.
                deliverResult(cb,r);
            }

            @Override
            public boolean runOnUiThread() {
                return false;
            }
        });
    }

    /**
     * The inner callback asks for no thread hop, so the conversion runs wherever invokeJcpCommand
     * delivers. The final delivery thread is decided by jcpResultCb's own runOnUiThread.
     */
    protected final void invokeJcpCommandParsed(String script,final ResultBeanBase jcpResultCb){
        ObjectPanelCallback<String> cb = new ObjectPanelCallback<String>() {
            @Override
            public Class<?> getType() {
                return String.class;
            }

            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<String> resp) {
                TypedPanelResponse<JcpResult> r = new TypedPanelResponse<>();

                // A failed request is reported with code -1, whatever the original code was. The
                // underlying message, localized message and parse message are kept.
                if (!resp.isSuccess()) {
                    //1. 请求失败
                    r.setCode(-1);
                    r.setSuccess(false);
                    r.setParseSuccess(false);
                    r.setMessage(resp.getMessage());
                    r.setLocalizedMsg(resp.getLocalizedMsg());
                    r.setParseDataMessage(resp.getParseDataMessage());

                    deliverResult(jcpResultCb, r);
                    Log.w("BaseIOTDevice", "invokeJCPCommand request failed failed.");
                } else {
                    //2. 请求成功
                    JcpResult jr = JcpUtils.parseResult(resp.getData());
                    Log.w("BaseIOTDevice", "invokeJCPCommand parse JCPResult success.");
                    r.setCode(resp.getCode());
                    r.setData(jr);
                    r.setSuccess(true);
                    r.setParseSuccess(true);
                    r.setMessage(resp.getMessage());
                    r.setLocalizedMsg(resp.getLocalizedMsg());
                    r.setParseDataMessage("success");

                    deliverResult(jcpResultCb, r);
                }
            }
        };

        invokeJcpCommand(script,cb);
    }

    /**
     * Sends skScriptStr as SkParams of an SkDataService call and deserialises SkResult into T with
     * Gson. T is read from the generic superclass of cb's class, so cb must be an instance of a
     * class that extends a parameterised type with T as its first type argument. Each response
     * path calls deliverResult exactly once.
     */
    public <T> void invokeSkCommand(final String skScriptStr, final ObjectPanelCallback<T> cb) {
        RpcRequest request = new RpcRequest();
        request.setIotId(deviceId);
        request.setIdentifier("SkDataService");
        request.putString("SkParams",  skScriptStr);

        invokeService(request.toJsonString(), new JsonPanelCallback() {
            @Override
            public void dispatchResponse(PanelResponse panelResponse) {
                TypedPanelResponse<T> result = new TypedPanelResponse<>();
                result.setCode(panelResponse.getCode ());
                result.setRawContent(panelResponse.getRawContent ());
                result.setMessage(panelResponse.getMessage ());
                result.setLocalizedMsg(panelResponse.getLocalizedMsg ());

                String message;
                if (200 != panelResponse.getCode()) {
                    message = "code is not 200";
                    AppLog.error("BaseIOTDevice" , "invokeSKCommand " + message);
                    result.setSuccess(false);
                    result.setParseSuccess(false);
                    result.setParseDataMessage(message);
                    deliverResult(cb, result);
                } else {
                    JsonElement je_data = panelResponse.getDataElement();
                    if (je_data != null && je_data.isJsonObject()) {
                        JsonElement je_skscript = je_data.getAsJsonObject().get("SkResult");

                        // SkResult may be a JSON object, which is parsed directly, or a string
                        // holding JSON, which the else branch parses. For example, an object with
                        // field a maps straight onto T, and the same text wrapped in a JSON string
                        // maps after being read as a string.
                        if(je_skscript != null && je_skscript.isJsonObject()){
                            Gson gson = new GsonBuilder().serializeNulls().create();
                            try {
                                //Get Genericity
                                Type superClass = cb.getClass().getGenericSuperclass();
                                Type [] params = ((ParameterizedType) superClass).getActualTypeArguments();
                                if(params == null || params.length < 1){
                                    message = "get param Genericity failed";
                                    AppLog.error("BaseIOTDevice" , "invokeSKCommand " + message);
                                    result.setSuccess(false);
                                    result.setParseSuccess(false);
                                    result.setParseDataMessage(message);
                                    deliverResult(cb, result);
                                }else{
                                    T namedObject = gson.fromJson(je_skscript, params[0]);
                                    result.setData(namedObject);
                                    result.setSuccess(true);
                                    result.setParseSuccess(true);
                                    message = "success";
                                    result.setParseDataMessage(message);
                                    deliverResult(cb, result);
                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                                message = "parse by gson error:" + e.toString();
                                AppLog.error("BaseIOTDevice" , "invokeSKCommand " + message);
                                result.setSuccess(false);
                                result.setParseSuccess(false);
                                result.setParseDataMessage(message);
                                deliverResult(cb, result);
                            }
                        }else{
                            if(je_skscript != null) {
                                String skScript = je_skscript.getAsString();
                                if(skScript.length() > 0){
                                    //Get Genericity
                                    Type superClass = cb.getClass().getGenericSuperclass();
                                    Type [] params = ((ParameterizedType) superClass).getActualTypeArguments();
                                    if(params!=null && params.length > 0){
                                        Gson gson = new GsonBuilder().serializeNulls().create();
                                        try {
                                            T namedObject = gson.fromJson(skScript, params[0]);
                                            result.setData(namedObject);
                                            result.setSuccess(true);
                                            result.setParseSuccess(true);
                                            message = "success";
                                            result.setParseDataMessage(message);
                                            deliverResult(cb, result);
                                            // Returning here stops the code below from delivering
                                            // a second, failed response for the same call.
                                            return;
                                        } catch (JsonSyntaxException e) {
                                            message = "parse by gson error:" + e.toString();
                                            AppLog.error("BaseIOTDevice" , "invokeSKCommand " + message);
                                        }
                                    }
                                }
                            }

                            // Reached when SkResult is missing or an empty string, when T cannot
                            // be read, or when the string fails to parse. A Gson error is logged
                            // first, but the message delivered is this not-found one.
                            message = "count not found 'SkResult' from json --> " + panelResponse.getRawContent();
                            AppLog.error("BaseIOTDevice" , "invokeSKCommand " + message);
                            result.setSuccess(false);
                            result.setParseSuccess(false);
                            result.setParseDataMessage(message);
                            deliverResult(cb, result);
                        }

                    } else{
                        message = "count not found root 'data' from json --> " + panelResponse.getRawContent();
                        AppLog.error("BaseIOTDevice" , "invokeSKCommand " + message);
                        result.setSuccess(false);
                        result.setParseSuccess(false);
                        result.setParseDataMessage(message);
                        deliverResult(cb, result);
                    }
                }
            }

            @Override
            public boolean runOnUiThread () {
                return false;
            }
        });
    }

    /**
     * Issues an RPC script through the panel, with the same init-on-demand order and locking as
     * setProperties. The result's string form, or an empty string, reaches cb through
     * dispatchCallback.
     */
    protected void invokeService(final String script, final JsonPanelCallback cb){
        final IPanelCallback icb = new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                String result = "";
                if (null != o) {
                    result = o.toString();
                }

                dispatchCallback(cb,b,result);
            }
        };

        synchronized (this){
            if(panelDevice.isInit()){
                panelDevice.invokeService(script,icb,extraData);
            }else{
                panelDevice.init(App.getInstance().getApplicationContext(), new IPanelCallback() {
                    @Override
                    public void onComplete(boolean b, Object o) {
                        //初始化成功
                        if(b){
                            panelDevice.invokeService(script,icb, extraData);
                        }else{
                            //失败
                            dispatchCallback(cb,false,"");
                        }
                    }
                });
            }
        }
    }
    //endregion

    //region  special commands

    public void uploadLog(String phoneNumber, JsonPanelCallback cb){
        // Sends an UploadLog service call carrying phoneNumber as PhoneNumber. cb receives the raw
        // panel result unchanged.
        final RpcRequest r = new RpcRequest();
        r.setIdentifier("UploadLog");
        r.setIotId(deviceId);
        r.putString("PhoneNumber",phoneNumber);

        invokeService(r.toJsonString(),cb);
    }

    /**
     * Asks the cloud record API for the month's record flags. onFailure calls cb.onResult directly
     * with an empty response, bypassing deliverResult. That call ignores runOnUiThread and runs
     * on the failure thread.
     */
    public void queryCloudMonthRecord(@NonNull final String month, final ObjectPanelCallback<MonthRecord> cb) {
        AppLog.debug("BaseIOTDevice","month: " + month);
        MonthRecordQueryRequest request = new MonthRecordQueryRequest();
        request.setIotId(deviceId);
        request.setMonth(month);
        RequestSender<MonthRecordQueryRequest, CloudRecordFlags> sender = new RequestSender<>();

        sender.setRequestInfo(request).send(new RequestCallback<MonthRecordQueryRequest, CloudRecordFlags>() {
            @Override
            public void onTimeout(ApiRequest<MonthRecordQueryRequest> request) {

            }

            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onFailure(ApiRequest<MonthRecordQueryRequest> request, Exception e) {
                TypedPanelResponse<MonthRecord> r = new TypedPanelResponse<MonthRecord>();

                cb.onResult(r);
            }

            @Override
            public void onResponse(ApiRequest<MonthRecordQueryRequest> request, IoTResult<CloudRecordFlags> response) {
                final TypedPanelResponse<MonthRecord> r = new TypedPanelResponse<MonthRecord>();
                r.setCode(response.getCode());
                r.setMessage(response.getMessage());
                r.setLocalizedMsg(response.getLocalizedMsg());

                // The response counts as a success only when the code is 200 and recordFlags is
                // non-empty. Otherwise the code and messages are still copied, and for the two
                // code-200 failures the parse message names the cause.
                if (response.getCode() != 200) {
                    Log.w("BaseIOTDevice", "queryCloudMonthRecord month: "
                            + month + ", response failed. code: " + response.getCode()
                            + ", localizedMessage: " + response.getLocalizedMsg() + ", message: " + response.getMessage());
                } else {    //code为200
                    if (response.getData() == null) {
                        Log.w("BaseIOTDevice", "queryCloudMonthRecord month: "
                                + month + ", response failed, response.getData(): null. code: " + response.getCode()
                                + ", localizedMessage: " + response.getLocalizedMsg() + ", message: " + response.getMessage());
                        r.setParseDataMessage("response.getData(): null");
                    } else if (TextUtils.isEmpty(response.getData().getRecordFlags())) {
                        Log.w("BaseIOTDevice", "queryCloudMonthRecord month: "
                                + month + ", response failed, recordFlags is empty string. code: " + response.getCode()
                                + ", localizedMessage: " + response.getLocalizedMsg() + ", message: " + response.getMessage());
                        r.setParseDataMessage("recordFlags is empty string");
                    } else {
                        String recordFlags = response.getData().getRecordFlags();
                        // The flags string is also split into one char per entry, in the same
                        // order. For example, flags 0110 become the array 0, 1, 1, 0.
                        char [] mask = recordFlags.toCharArray();
                        MonthRecord monthRecord = new MonthRecord(month);
                        monthRecord.setRecordFlags(recordFlags);
                        monthRecord.setRecordFlagsArray(mask);

                        r.setSuccess(true);
                        r.setParseDataMessage("success");
                        r.setParseSuccess(true);
                        r.setData(monthRecord);
                    }
                }
                deliverResult(cb, r);
            }

            @Override
            public Class<CloudRecordFlags> getDataType() {
                return CloudRecordFlags.class;
            }
        });
    }

    /**
     * 分页查询录像文件列表
     * @param beginTimestampMillSec 开始时间
     * @param endTimestampMillSec 结束时间
     * @param type 类型
     * @param pageStart 分页起始
     * @param querySize 每页大小
     * @return 封装的结果数据
     */
    public BaseResponse<RecordListPage> queryRecordListPage(long beginTimestampMillSec, long endTimestampMillSec, int type, int pageStart, int querySize) {
        // 毫秒数转化为秒数
        long beginSec = beginTimestampMillSec / 1000;
        long endSec = endTimestampMillSec / 1000;
        AppLog.debug("BaseIOTDevice","beginTimeSec: " + beginSec + ", endTimeSec: " + endSec
                + ", recordType: " + type + ", pageStart: " + pageStart + ", pageSize: " + querySize);
        RecordQueryRequest request = new RecordQueryRequest();
        request.setIotId(deviceId);
        // Integer division truncates, so 1999 ms becomes 1 s. The seconds are then narrowed to int
        // for the request.
        request.setBeginTime((int)beginSec);
        request.setEndTime((int)endSec);
        request.setRecordType(type);
        request.setPageStart(pageStart);
        request.setPageSize(querySize);
        request.setNeedSnapshot(true);
        
        // Blocks until one of the three request callbacks stores a response and signals. Timeout
        // and failure set only the messages, and success is set only in onResponse, where it is
        // true exactly for code 200.
        final BlockingResult<BaseResponse<RecordListPage>> waiter = new BlockingResult<>();
        RequestSender<RecordQueryRequest, RecordListPage> sender = new RequestSender<>();
        sender.setRequestInfo(request)
                .send(new RequestCallback<RecordQueryRequest, RecordListPage>() {
                    @Override
                    public void onTimeout(ApiRequest<RecordQueryRequest> request) {
                        BaseResponse response = new BaseResponse();
                        response.setMessage("timeout");
                        response.setLocalizedMsg("timeout");
                        waiter.setValue(response);
                        waiter.setReady(true);
                        waiter.signal();
                    }

                    @Override
                    public boolean runOnUiThread() {
                        return false;
                    }

                    @Override
                    public void onFailure(ApiRequest<RecordQueryRequest> request, Exception e) {
                        AppLog.debug("BaseIOTDevice","error: " + e.getMessage());
                        BaseResponse response = new BaseResponse();
                        response.setMessage(e.getMessage());
                        response.setLocalizedMsg(e.getLocalizedMessage());
                        waiter.setValue(response);
                        waiter.setReady(true);
                        waiter.signal();
                    }

                    @Override
                    public void onResponse(ApiRequest<RecordQueryRequest> request, IoTResult<RecordListPage> response) {
                        AppLog.debug("BaseIOTDevice","onResponse, getCode: " + response.getCode()
                                + ", message: " + response.getMessage());
                        if (200 == response.getCode() && null != response.getData() && null != response.getData().getRecordFiles()) {
                            AppLog.debug("BaseIOTDevice", "list size: " + response.getData().getRecordFiles().size());
                        }
                        BaseResponse<RecordListPage> result = new BaseResponse();
                        result.setCode(response.getCode());
                        result.setData(response.getData());
                        result.setMessage(response.getMessage());
                        // Success means code 200. Data is passed through as received, even when it
                        // is null.
                        result.setSuccess(200 == response.getCode());
                        result.setLocalizedMsg(response.getLocalizedMsg());
                        waiter.setValue(result);
                        waiter.setReady(true);
                        waiter.signal();
                    }

                    @Override
                    public Class<RecordListPage> getDataType() {
                        return RecordListPage.class;
                    }
                });

        if (null == waiter.getValue()) {
            waiter.await();
        }

        return waiter.getValue();
    }

    /**
     * Fetches a month's record flags through the QueryMonthRecord service, not the cloud record
     * API that queryCloudMonthRecord uses. The response starts as a copy of the panel response;
     * parseSuccess and data are set only when data.RecordFlags is a JSON string.
     */
    public void queryMonthRecord(final String month, final ObjectPanelCallback<MonthRecord> cb) {
        RpcRequest r = new RpcRequest();
        r.setIotId(deviceId);
        r.setIdentifier("QueryMonthRecord");
        r.putString("Month", month);


        invokeService(r.toJsonString(), new JsonPanelCallback() {

            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse panelResponse) {
                TypedPanelResponse<MonthRecord> r = new TypedPanelResponse<>();
                r.copyFrom(panelResponse);

                if (200 != panelResponse.getCode()) {
                    Log.w("BaseIOTDevice", "queryPVRMonthRecord month: "
                            + month + ", response failed. code: " + panelResponse.getCode()
                            + ", localizedMessage: " + panelResponse.getLocalizedMsg() + ", message: " + panelResponse.getMessage());
                } else {
                    if (panelResponse.getDataElement() == null) {
                        Log.w("BaseIOTDevice", "queryPVRMonthRecord month: " + month + ", data is not exists");
                        r.setParseDataMessage("data is not exists");
                    } else if(!panelResponse.getDataElement().isJsonObject()){
                        Log.w("BaseIOTDevice","queryPVRMonthRecord month: " + month + ", data not json Object");
                        r.setParseDataMessage("data is not json Object");
                    } else {
                        JsonElement je_recordFlags = panelResponse.getDataElement().getAsJsonObject().get("RecordFlags");

                        if(null == je_recordFlags){
                            r.setParseDataMessage("'RecordFlags' is not exists");
                        } else if(!je_recordFlags.isJsonPrimitive()
                                || !je_recordFlags.getAsJsonPrimitive().isString()){
                            r.setParseDataMessage("'RecordFlags' is value is null");
                        }else {
                            String recordFlags = je_recordFlags.getAsString();
                            char [] mask = recordFlags.toCharArray();
                            MonthRecord monthRecord = new MonthRecord(month);
                            monthRecord.setRecordFlags(recordFlags);
                            monthRecord.setRecordFlagsArray(mask);

                            r.setParseDataMessage("success");
                            r.setParseSuccess(true);
                            r.setData(monthRecord);
                        }
                    }
                }

                deliverResult(cb, r);
            }
        });
    }

    /**
     * 查询录像文件列表，会自动多次查询，直到返回所有指定时间段的项目
     * @param beginTimestampMillSec 开始时间
     * @param endTimestampMillSec 结束时间
     * @param type 类型
     */
    public BaseResponse<RecordListResponse> queryRecordListAllSync(long beginTimestampMillSec, long endTimestampMillSec, int type) {
        AppLog.debug("BaseIOTDevice" , "queryPVRRecordListSync beginTimeMillSec: "
                + beginTimestampMillSec + ", endTimeMillSec: " + endTimestampMillSec + ", type: " + type);
        // Pages are fetched ten at a time. A page with fewer than ten records, or any failed page,
        // ends the loop.
        int querySize = 10;
        List<RecordListResponse.Record> recordVideoInfoList = new ArrayList<>();
        BaseResponse<RecordListResponse> response = null;
        do {
            response = queryRecordListPageSync(beginTimestampMillSec, endTimestampMillSec, type, querySize);
            if (response.isSuccess() && null != response.getData() && null != response.getData().getRecords()) {
                // 把当前分页数据加入总数据列表中
                List<RecordListResponse.Record> list = response.getData().getRecords();
                AppLog.debug("BaseIOTDevice" , "recordVideoInfoList size: "
                        + recordVideoInfoList.size());
                recordVideoInfoList.addAll(list);
                // 设置查询的开始时间
                if (list.size() > 0) {
                    // Records come back sorted by end time, so the next page starts one second
                    // after the latest end time seen, converted back to milliseconds. For example,
                    // a page whose records end at 400 s and 500 s moves the begin time to 501000
                    // ms.
                    beginTimestampMillSec = Math.max(list.get(list.size() - 1).getEndTime() * 1000L, list.get(0).getEndTime() * 1000L) + 1000L;
                }
            }
        } while (response.isSuccess() && null != response.getData() && null != response.getData().getRecords() && querySize <= response.getData().getRecords().size());
        // 构建合并后的录像文件列表数据对象
        BaseResponse<RecordListResponse> result = new BaseResponse<>(response);
        RecordListResponse recordVideoInfo = new RecordListResponse();
        AppLog.debug("BaseIOTDevice","##recordVideoInfoList size: " + recordVideoInfoList.size());
        recordVideoInfo.setRecords(recordVideoInfoList);
        result.setData(recordVideoInfo);

        return result;
    }

    /**
     * 同步查询分页录像文件列表
     */
    public BaseResponse<RecordListResponse> queryRecordListPageSync(long beginTimestampMillSec, long endTimestampMillSec, int type, int querySize) {
        AppLog.debug("BaseIOTDevice" , "queryPVRRecordListSync beginTimeMillSec: "
                + beginTimestampMillSec + ", endTimeMillSec: " + endTimestampMillSec + ", type: " + type + ", querySize: " + querySize);

        // Blocks on the QueryRecordList service call, then reparses the raw content itself instead
        // of relying on the callback's parsed fields.
        final BlockingResult<PanelResponse> waiter = new BlockingResult<>();

        RpcRequest r = new RpcRequest();
        r.setIotId(deviceId);
        r.setIdentifier("QueryRecordList");

        // Times are sent in whole seconds, truncated by integer division.
        r.putLong("BeginTime", beginTimestampMillSec / 1000);
        r.putLong("EndTime", endTimestampMillSec / 1000);
        r.putInt("Type", type);
        r.putInt("QuerySize", querySize);

        invokeService(r.toJsonString(), new JsonPanelCallback() {

            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse panelResponse) {
                AppLog.debug("BaseIOTDevice","onResponse, response --> " + panelResponse);

                panelResponse.getCode();

                waiter.setValue(panelResponse);
                waiter.setReady(true);
                waiter.signal();
            }
        });

        if (null == waiter.getValue()) {
            waiter.await();
        }

        final BaseResponse<RecordListResponse> result = new BaseResponse<>();
        PanelResponse panelResponse = waiter.getValue();
        result.setCode(panelResponse.getCode());
        result.setLocalizedMsg(panelResponse.getLocalizedMsg());
        result.setMessage(panelResponse.getMessage());

        // Each early return below leaves success unset. Only a code-200 reply whose data object
        // holds RecordList reaches setSuccess(true).
        if (TextUtils.isEmpty(panelResponse.getRawContent())) {
            return result;
        }

        JsonParser parser = new JsonParser();
        try {
            JsonElement je_root = parser.parse(panelResponse.getRawContent());
            if (!je_root.isJsonObject()) {
                return result;
            }

            int code = -1;
            JsonObject root = je_root.getAsJsonObject();
            JsonElement je_code = root.get("code");
            // A numeric top-level code replaces the one copied from panelResponse. When that code
            // is absent, the local code stays at -1 and the reply is treated as failed.
            if (null != je_code && je_code.isJsonPrimitive() && je_code.getAsJsonPrimitive().isNumber()) {
                code = je_code.getAsInt();
                result.setCode(code);
            }
            // For example, a reply with code 401 and a string localizedMsg returns that message
            // with success unset. A non-string localizedMsg keeps the panel's own message.
            if ( 200 != code ) {
                JsonElement je_localizedMsg = root.get("localizedMsg");
                if (null != je_localizedMsg && je_localizedMsg.isJsonPrimitive() && je_localizedMsg.getAsJsonPrimitive().isString()) {
                    String localizedMsg = je_localizedMsg.getAsString();
                    result.setLocalizedMsg(localizedMsg);
                }

                return result;
            }
            JsonElement je_data = root.get("data");
            if (null == je_data || !je_data.isJsonObject()) {
                return result;
            }

            JsonObject data = je_data.getAsJsonObject();
            // A data object without RecordList also returns with success unset, even when the code
            // is 200.
            if (!data.has("RecordList")) {
                return result;
            }
            Gson gson = new GsonBuilder().serializeNulls().create();
            // Gson maps the whole data object onto RecordListResponse.
            RecordListResponse recordVideoInfo = gson.fromJson(data, RecordListResponse.class);
            if (null != recordVideoInfo && null != recordVideoInfo.getRecords()) {
                // Sorting in ascending order of end time lets queryRecordListAllSync treat the
                // last record as the newest.
                Collections.sort(recordVideoInfo.getRecords(), recordTimeComparator);
            }
            result.setSuccess(true);
            result.setData(recordVideoInfo);

            return result;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Orders records by end time, earliest first.
     */
    private Comparator<RecordListResponse.Record> recordTimeComparator = new Comparator<RecordListResponse.Record>() {
        @Override
        public int compare(RecordListResponse.Record item1, RecordListResponse.Record item2) {
            return (int)(item1.getEndTime() - item2.getEndTime());
        }
    };

    /**
     * Sends a Reboot service call and blocks until the reply arrives. Returns true only for a
     * non-null response with code 200.
     */
    public boolean reboot() {
        final BlockingResult<PanelResponse> waiter = new BlockingResult<>();

        RpcRequest r = new RpcRequest();
        r.setIdentifier("Reboot");
        r.setIotId(deviceId);

        invokeService(r.toJsonString(),  new JsonPanelCallback() {

            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse panelResponse) {
                AppLog.debug("BaseIOTDevice","onSuccess: " + panelResponse);

                waiter.setValue(panelResponse);
                waiter.setReady(true);
                waiter.signal();
            }
        });

        if (null == waiter.getValue()) {
            waiter.await();
        }

        PanelResponse panelResponse = waiter.getValue();
        return null != panelResponse && panelResponse.getCode() == 200;
    }
    //endregion
}
