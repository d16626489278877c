/*
 * Wraps a camera's text command protocol. Each method builds a command line such as "vicfg -act
 * list" or "mdmbcfg -act set ..." and sends it through the inherited invokeJcpCommandParsed or
 * invokeJcpCommand; two helpers send it instead as a DataServicesByJCP service request. Read
 * methods take the reply's key-value params and fill a typed bean with JcpUtils.fillObject. They
 * wrap that bean in a TypedPanelResponse whose parse flag says whether filling worked. Most set
 * methods hand the raw JcpResult reply to the caller's callback unchanged. A few methods block the
 * calling thread on a BlockingResult until the reply arrives and then return a plain value. The
 * class adds only its log tag as a field, and the constructor points the inherited handler at the
 * one from IoTRequestUtils.
 */
package com.zennetra.picamera.net.device;

import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.annotation.DefaultProperty;
import com.zennetra.picamera.api.encoder.AlarmInfo;
import com.zennetra.picamera.api.encoder.AudioConfigInfo;
import com.zennetra.picamera.api.encoder.AudioSwitchConfig;
import com.zennetra.picamera.api.encoder.BasicDetectConfig;
import com.zennetra.picamera.api.encoder.DetectConfig;
import com.zennetra.picamera.api.encoder.DeviceInfo2;
import com.zennetra.picamera.api.encoder.DiskInfo;
import com.zennetra.picamera.api.encoder.DnsConfig;
import com.zennetra.picamera.api.encoder.EncodeConfig;
import com.zennetra.picamera.api.encoder.ImageConfig;
import com.zennetra.picamera.api.encoder.IrSwitchConfig;
import com.zennetra.picamera.api.encoder.LightConfig;
import com.zennetra.picamera.api.encoder.MaskRegion;
import com.zennetra.picamera.api.encoder.MotionAreaConfig;
import com.zennetra.picamera.api.encoder.MotionConfig;
import com.zennetra.picamera.api.encoder.NetworkConfig;
import com.zennetra.picamera.api.encoder.OsdConfig;
import com.zennetra.picamera.api.encoder.SoundEnableConfig;
import com.zennetra.picamera.api.encoder.SoundSwitchConfig;
import com.zennetra.picamera.api.encoder.SpeakerSwitchConfig;
import com.zennetra.picamera.api.encoder.StreamConfigs;
import com.zennetra.picamera.api.encoder.TimeConfig;
import com.zennetra.picamera.api.settings.CommandArgs;
import com.zennetra.picamera.api.settings.JcpResult;
import com.zennetra.picamera.api.settings.JcpUtils;
import com.zennetra.picamera.api.settings.ResultBeanBase;
import com.zennetra.picamera.data.capacity.BasePropertyValue;
import com.zennetra.picamera.data.capacity.DeviceProperties;
import com.zennetra.picamera.bean.alarm.TimePeriod;
import com.zennetra.picamera.iotrequest.IoTRequestUtils;
import com.zennetra.picamera.net.BlockingResult;
import com.zennetra.picamera.net.ItemsRequest;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.ObjectPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.RpcRequest;
import com.zennetra.picamera.net.TypedPanelResponse;
import com.zennetra.picamera.query.BaseResponse;
import com.zennetra.picamera.query.RecordListResponse;
import com.zennetra.picamera.settings.device.MotionDetectConfig;
import com.zennetra.picamera.settings.device.MovingTracker;
import com.zennetra.picamera.settings.device.NightFaceModeConfig;
import com.zennetra.picamera.settings.device.SubDeviceInfo;
import com.zennetra.picamera.settings.device.VideoConfig;
import com.zennetra.picamera.settings.device.WeekSchedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every request method puts its arguments into the command text with String.format or CommandArgs,
 * exactly as given. Callers must therefore pass values already in the form the device accepts,
 * because nothing here checks or converts them. setAdminPassword is the one exception and checks
 * its argument before sending.
 */
@DefaultProperty(asset = "predict_property/common_skyworth.json")
public class CommonDevice extends CommonIpcDevice {
    /**
     * Log tag shared by the AppLog and android.util.Log calls in this class, including the calls
     * inside the anonymous callbacks.
     */
    private final static String TAG = "CommonDevice_JCO";

    public CommonDevice(String productKey, String deviceId) {
        super(productKey, deviceId);

        // Runs after super(productKey, deviceId), so it overwrites whatever the superclass
        // constructor stored in the inherited handler with the handler returned by
        // IoTRequestUtils' getMainHandler.
        handler = IoTRequestUtils.getHandlerHelper().getMainHandler();
    }

    /**
     * The properties this device reports are named as in its default asset (StorageStatus,
     * StatusLightSwitch, ShutdownSwitch...), which DeviceProperties holds; its settings screens read
     * them as such.
     */
    @Override
    protected BasePropertyValue createPropertyValue() {
        return new DeviceProperties();
    }

    /**
     * Each of the six zoom methods sends one fixed pelcod20ctrl type 1 command through
     * sendSyncCommand. Each blocks until the reply arrives and returns true only for code 200.
     * They differ only in the -cmd number: 10, 11 and 12 for the doubling in, out and stop calls,
     * and 13, 14 and 15 for focal in, out and stop.
     */
    @Override
    public boolean zoomDoublingIn() {
        return sendSyncCommand("pelcod20ctrl -type 1 -cmd 10");
    }

    @Override
    public boolean zoomDoublingOut() {
        return sendSyncCommand("pelcod20ctrl -type 1 -cmd 11");
    }

    @Override
    public boolean zoomDoublingStop() {
        return sendSyncCommand("pelcod20ctrl -type 1 -cmd 12");
    }

    /**
     * The command number for focal out is 14 and for focal in is 13, so the order of the methods
     * here does not follow the command numbers.
     */
    @Override
    public boolean zoomFocalOut() {
        return sendSyncCommand("pelcod20ctrl -type 1 -cmd 14");
    }

    @Override
    public boolean zoomFocalIn() {
        return sendSyncCommand("pelcod20ctrl -type 1 -cmd 13");
    }

    @Override
    public boolean zoomFocalStop() {
        return sendSyncCommand("pelcod20ctrl -type 1 -cmd 15");
    }

    /**
     * The type argument is ignored, and the superclass query always receives 99 whatever the
     * caller passes. Callers therefore cannot narrow the record query by type through this
     * override; the start and end times pass through unchanged.
     */
    @Override
    public BaseResponse<RecordListResponse> queryRecordListAllSync(long startTime, long endTime, int type) {
        return super.queryRecordListAllSync(startTime, endTime, 99);
    }

    /**
     * 发送命令并阻塞等待结果，不解析data字段，返回码为200时返回true
     */
    private boolean sendSyncCommand(String command) {
        // This slot is shared between this thread and the callback. onResult stores the reply and
        // signals, and the code below waits only if no value has arrived yet.
        final BlockingResult<PanelResponse> result = new BlockingResult<PanelResponse>();
        invokeJcpCommandParsed(command, new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                // The wrapper does not ask for UI-thread delivery, because its only job is to
                // store the reply for the blocked caller.
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> out) {
                // The value is stored before ready and signal, so a waiter that wakes on the
                // signal always finds the reply in place.
                result.setValue(out);
                result.setReady(true);
                result.signal();
            }
        });

        // The value is read once before waiting, so if the callback has already run, the method
        // returns without calling await.
        PanelResponse response = result.getValue();
        if (response == null) {
            result.await();
            response = result.getValue();
        }

        // A missing reply and any code other than 200 both give false; a reply that arrives with
        // code 500, for example, returns false. The data field of the reply is never looked at.
        return response != null && response.getCode() == 200;
    }


    /**
     * Fills a new IrSwitchConfig from the reply params and returns null when fillObject reports
     * failure, so a caller can tell a failed parse from a partly filled bean. getIrCfg and
     * setIrSwitchLux both use it.
     */
    private IrSwitchConfig parseIrCfg(JcpResult rst) {
        Map<String, String> map = rst.getParams();
        IrSwitchConfig config = new IrSwitchConfig();
        boolean succ = JcpUtils.fillObject(config, IrSwitchConfig.class, map);
        return succ ? config : null;
    }

    /**
     * Lists the IR settings and delivers them as an IrSwitchConfig through deliverResult. The
     * wrapper's runOnUiThread answers false instead of passing on out's answer.
     */
    @Deprecated
    public final void getIrCfg(final ObjectPanelCallback<IrSwitchConfig> out) {
        invokeJcpCommandParsed("ircfg -act list", new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                TypedPanelResponse<IrSwitchConfig> resp = new TypedPanelResponse<IrSwitchConfig>();
                // copyFrom takes over the raw response's fields before any data is set, so out
                // receives the code and message of a failed reply even when the data stays null.
                resp.copyFrom(result);

                JcpResult rst = result.getData();
                // A missing or unsuccessful JcpResult skips parsing entirely, which leaves both
                // the data and the parse flag as copyFrom or the new response left them.
                if (rst != null && rst.isSuccess()) {
                    final IrSwitchConfig config = parseIrCfg(rst);
                    resp.setData(config);
                    resp.setParseSuccess(config != null);
                }

                deliverResult(out, resp);
            }
        });
    }


    /**
     * These five synchronous pelcod20ctrl type 1 commands take fixed arguments. Commands 1 and 2
     * carry 50 in -data2, commands 3 and 4 carry it in -data1, and command 9 has no data. Each one
     * blocks in sendSyncCommand and returns true only for a code 200 reply.
     */
    public final boolean sendPelcoCmd2Data50() {
        return sendSyncCommand("pelcod20ctrl -type 1 -cmd 2 -data2 50");
    }

    public final boolean sendPelcoCmd3Data50() {
        return sendSyncCommand("pelcod20ctrl -type 1 -cmd 3 -data1 50");
    }

    public final boolean sendPelcoCmd4Data50() {
        return sendSyncCommand("pelcod20ctrl -type 1 -cmd 4 -data1 50");
    }

    public final boolean sendPelcoCmd1Data50() {
        return sendSyncCommand("pelcod20ctrl -type 1 -cmd 1 -data2 50");
    }

    public final boolean sendPelcoCmd9() {
        return sendSyncCommand("pelcod20ctrl -type 1 -cmd 9");
    }

    /**
     * Type 2 commands reply asynchronously to out. data2 is formatted with %d and packet is
     * inserted with %s as given, so the packet has to be a single word the device's command line
     * accepts; with data2 5 and packet AB the text ends "-data2 5 -packet AB".
     */
    public final void sendPelcoPacket(
            int data2,
            String packet,
            ResultBeanBase out) {
        invokeJcpCommandParsed(
                String.format("pelcod20ctrl -type 2 -cmd 1 -data2 %d -packet %s", data2, packet),
                out);
    }


    /**
     * The asynchronous type 2 command 3 sends data2 as a decimal integer, and out receives the
     * parsed JcpResult with no extra handling.
     */
    public final void sendPelcoCmd3(
            int data2,
            ResultBeanBase out) {
        invokeJcpCommandParsed(String.format("pelcod20ctrl -type 2 -cmd 3 -data2 %d", data2), out);
    }

    /**
     * Same as sendPelcoCmd3 but with -cmd 2; the reply goes straight to out.
     */
    public final void sendPelcoCmd2(int data2,
                                    ResultBeanBase out) {
        invokeJcpCommandParsed(String.format("pelcod20ctrl -type 2 -cmd 2 -data2 %d", data2), out);
    }

    /**
     * Sends sysctrl set with -cmd 2 and passes the parsed reply to out unchanged.
     */
    public final void sendSysCtrlCmd2(ResultBeanBase out) {
        invokeJcpCommandParsed("sysctrl -act set -cmd 2", out);
    }

    /**
     * Sends sysctrl set with -cmd 0 and passes the parsed reply to out unchanged.
     */
    public final void sendSysCtrlCmd0(ResultBeanBase out) {
        invokeJcpCommandParsed("sysctrl -act set -cmd 0", out);
    }

    // 通过 DataServicesByJCP 服务同步发送命令，阻塞等待响应
    @Deprecated
    private PanelResponse sendSyncJcpCommand(String jcpCommand) {
        final BlockingResult<PanelResponse> result = new BlockingResult<PanelResponse>();
        // Unlike invokeJcpCommandParsed, this path wraps the command in an RPC request to the
        // DataServicesByJCP service for this deviceId. The command text travels under the
        // jcpParams key, and the caller reads the raw reply content itself.
        RpcRequest request = new RpcRequest();
        request.setIdentifier("DataServicesByJCP");
        request.setIotId(deviceId);
        request.putString("jcpParams", jcpCommand);
        invokeService(request.toJsonString(), new JsonPanelCallback() {

            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void dispatchResponse(@NonNull PanelResponse resp) {
                // The whole response is logged at debug level before it is stored.
                AppLog.debug(TAG, "onSuccess: " + resp);
                result.setValue(resp);
                result.setReady(true);
                result.signal();
            }
        });

        // As in sendSyncCommand, the method waits only when the callback has not yet stored a
        // value.
        PanelResponse response = result.getValue();
        if (response == null) {
            result.await();
            response = result.getValue();
        }

        // The response is returned whatever its code, and it can be null, so the two callers check
        // both null and code 200 before reading it.
        return response;
    }

    /**
     * Blocks on the ca2mdcfg list request and reads the sounden value from the raw reply text with
     * JcpUtils.getResultValue. It returns -1 when the reply is missing, is not code 200, or has an
     * empty sounden value; otherwise it returns that value as an integer, so a reply with sounden
     * 1 gives 1.
     */
    public int getSoundEnable() {
        PanelResponse response = sendSyncJcpCommand("ca2mdcfg -act list");
        if (response != null && response.getCode() == 200) {
            String val = JcpUtils.getResultValue("sounden", response.getRawContent());
            if (TextUtils.isEmpty(val)) {
                return -1;
            }
            return Integer.valueOf(val);
        }
        return -1;
    }

    /**
     * Sends -sounden 1 when on is true and 0 when false, so setSoundEnable(true) sends "ca2mdcfg
     * -act set -sounden 1". It returns the sounden value read back from the reply, or -1 under the
     * same conditions as getSoundEnable.
     */
    public final int setSoundEnable(boolean on) {
        PanelResponse response = sendSyncJcpCommand("ca2mdcfg -act set -sounden " + (on ? 1 : 0));
        if (response != null && response.getCode() == 200) {
            String val = JcpUtils.getResultValue("sounden", response.getRawContent());
            if (TextUtils.isEmpty(val)) {
                return -1;
            }
            return Integer.valueOf(val);
        }
        return -1;
    }

    /**
     * Writes the ImageFlipState property through setProperties instead of sending a command line.
     * state is sent as given, and the JSON reply goes to out.
     */
    @Deprecated
    public final void setImageFlipState(int state, JsonPanelCallback out) {
        ItemsRequest request = new ItemsRequest();
        request.setIotId(deviceId);
        request.putInt("ImageFlipState", state);
        setProperties(request.toJsonString(), out);
    }


    /**
     * Uses the unparsed invokeJcpCommand, so out receives the reply as a String and does its own
     * parsing.
     */
    public final void getSkyCap(ObjectPanelCallback<String> out) {
        invokeJcpCommand("skycap -act list", out);
    }

    /**
     * Sends the authmode list command and hands the parsed JcpResult to out unchanged.
     */
    public final void getAuthMode(ResultBeanBase out) {
        invokeJcpCommandParsed("authmode -act list", out);
    }

    /**
     * on maps to mode 1 and off to mode 0. The wrapper forwards both runOnUiThread and onResult to
     * out, so out behaves as if it had been passed directly. Most set methods below repeat this
     * same pass-through pattern.
     */
    public final void setAuthMode(
            boolean on,
            final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(
                String.format("authmode -act set -mode %s", on ? 1 : 0),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * The command always names user admin and group 0, and only the password varies. A refused
     * password never reaches the device.
     */
    public final void setAdminPassword(String password, final ObjectPanelCallback<JcpResult> out) {
        // The command line carries the password as one word: a password that would split into
        // more words, or read as an option, is refused instead of sent.
        if (!password.matches("[^-\\s]\\S*")) {
            // The refusal response has only success set to false, with no data. It still goes to
            // out through deliverResult, so the caller's failure handling covers refusals too.
            TypedPanelResponse<JcpResult> refused = new TypedPanelResponse<>();
            refused.setSuccess(false);
            deliverResult(out, refused);
            return;
        }
        invokeJcpCommandParsed(
                String.format("userpasswd -act set -user admin -password %s -group 0", password),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }


    /**
     * Reads the same vicfg list as getViCfg but fills a VideoConfig. It delivers with out.onResult
     * directly rather than through deliverResult, and it takes runOnUiThread from out instead of
     * answering false.
     */
    public void getViCfgDetail(final ObjectPanelCallback<VideoConfig> out) {
        invokeJcpCommandParsed("vicfg -act list", new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return out.runOnUiThread();
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                TypedPanelResponse<VideoConfig> resp = new TypedPanelResponse<VideoConfig>();
                resp.copyFrom(result);

                JcpResult rst = result.getData();
                // The parse flag is set only when the reply reports success; otherwise out
                // receives the copied status with no data.
                if (rst != null && rst.isSuccess()) {
                    VideoConfig config = parseVideoConfig(rst);
                    resp.setParseSuccess(config != null);
                    resp.setData(config);
                }

                out.onResult(resp);
            }

            private VideoConfig parseVideoConfig(JcpResult rst) {
                Map<String, String> params = rst.getParams();
                VideoConfig cfg = new VideoConfig();
                boolean filled = JcpUtils.fillObject(cfg, VideoConfig.class, params);

                return filled ? cfg : null;
            }
        });
    }

    /**
     * vicfg is appended as given after "-act set", so it must already be a complete option string,
     * for example "-reverse 1".
     */
    public void setViCfgFromString(String vicfg, ResultBeanBase out) {
        invokeJcpCommandParsed(String.format("vicfg -act set %s", vicfg), out);
    }

    /**
     * on sends -stren 255 and off sends -stren 128, and no other strength value can be sent
     * through this method. The reply passes to out unchanged.
     */
    public final void setViStrength(boolean on, final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(String.format("vicfg -act set -stren %d", on? 255:128), new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return out.runOnUiThread();
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                out.onResult(result);
            }
        });
    }

    /**
     * direction is written with %d as the -reverse value, and the parsed reply goes straight to
     * out.
     */
    public void setViReverse(int direction, ResultBeanBase out) {
        invokeJcpCommandParsed(String.format("vicfg -act set -reverse %d", direction), out);
    }

    /**
     * Fills an ImageConfig from the vicfg list reply. It answers runOnUiThread with false and
     * delivers through deliverResult, unlike getViCfgDetail on the same command.
     */
    public final void getViCfg(final ObjectPanelCallback<ImageConfig> out) {
        invokeJcpCommandParsed("vicfg -act list", new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {

                TypedPanelResponse<ImageConfig> resp = new TypedPanelResponse<ImageConfig>();
                resp.copyFrom(result);

                JcpResult rst = result.getData();
                if (rst != null && rst.isSuccess()) {
                    final ImageConfig config = parseImageConfig(rst);
                    resp.setData(config);
                    resp.setParseSuccess(config != null);
                }

                deliverResult(out, resp);
            }

            private ImageConfig parseImageConfig(JcpResult rst) {
                Map<String, String> params = rst.getParams();
                ImageConfig config = new ImageConfig();
                boolean filled = JcpUtils.fillObject(config, ImageConfig.class, params);

                return filled ? config : null;
            }
        });
    }

    /**
     * Fills a NightFaceModeConfig from the aeawbblccfg list reply. The parse flag follows whether
     * fillObject succeeded, and a failed reply leaves the data null.
     */
    public void getAeAwbBlcCfg(final ObjectPanelCallback<NightFaceModeConfig> out) {
        invokeJcpCommandParsed("aeawbblccfg -act list", new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {

                TypedPanelResponse<NightFaceModeConfig> resp = new TypedPanelResponse<NightFaceModeConfig>();
                resp.copyFrom(result);

                JcpResult rst = result.getData();
                if (rst != null && rst.isSuccess()) {
                    final NightFaceModeConfig config = parseNightFaceModeConfig(rst);
                    resp.setData(config);
                    resp.setParseSuccess(config != null);
                }

                deliverResult(out, resp);
            }

            private NightFaceModeConfig parseNightFaceModeConfig(JcpResult rst) {
                Map<String, String> params = rst.getParams();
                NightFaceModeConfig config = new NightFaceModeConfig();
                boolean filled = JcpUtils.fillObject(config, NightFaceModeConfig.class, params);

                return filled ? config : null;
            }
        });
    }

    /**
     * mode is sent as -nightfacemode with %d, and the pass-through wrapper forwards the reply and
     * out's thread choice.
     */
    public void setNightFaceMode(int mode, final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(String.format("aeawbblccfg -act set -nightfacemode %d", mode), new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return out.runOnUiThread();
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                out.onResult(result);
            }
        });
    }

    /**
     * Every call also sends -irswitchmode 1 along with the lux value, so setting the lux always
     * puts that mode in the command. A lux of 20, for example, sends "ircfg -act set -irswitchmode
     * 1 -webturnonlux 20".
     */
    public void setIrSwitchLux(int lux, final ObjectPanelCallback<IrSwitchConfig> out) {
        invokeJcpCommandParsed(String.format("ircfg -act set -irswitchmode 1 -webturnonlux %s", lux),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return false;
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        TypedPanelResponse<IrSwitchConfig> resp = new TypedPanelResponse<IrSwitchConfig>();
                        resp.copyFrom(result);

                        JcpResult rst = result.getData();
                        if (rst != null && rst.isSuccess()) {
                            // Unlike getIrCfg, this branch never sets the parse flag, so a failed
                            // fill gives null data while the flag stays as copied.
                            resp.setData(parseIrCfg(rst));
                        }

                        deliverResult(out, resp);
                    }
                });
    }


    /**
     * Fills a BasicDetectConfig from the mdmbcfg list reply and delivers it through deliverResult
     * with runOnUiThread answered false.
     */
    public final void getMdMbCfg(final ObjectPanelCallback<BasicDetectConfig> out) {
        invokeJcpCommandParsed("mdmbcfg -act list", new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                TypedPanelResponse<BasicDetectConfig> resp = new TypedPanelResponse<BasicDetectConfig>();
                resp.copyFrom(result);

                JcpResult rst = result.getData();
                if (rst != null && rst.isSuccess()) {
                    final BasicDetectConfig config = parseBasicDetectConfig(rst);
                    resp.setData(config);
                    resp.setParseSuccess(config != null);
                }

                deliverResult(out, resp);
            }

            private BasicDetectConfig parseBasicDetectConfig(JcpResult rst) {
                Map<String, String> params = rst.getParams();
                BasicDetectConfig config = new BasicDetectConfig();
                boolean filled = JcpUtils.fillObject(config, BasicDetectConfig.class, params);

                return filled ? config : null;
            }
        });
    }

    /**
     * Groups the periods by day of week in a SparseArray and converts each begin and end second
     * count to whole hours. It then formats days 0 to 6 with JcpUtils.formatStrategy, each
     * followed by a comma, so the string always ends with a comma. A null or empty list only logs
     * a warning and returns, and out is not called.
     */
    public final void setMdMbTimeStrategyFromList(
            List<TimePeriod> strategies,
            final ObjectPanelCallback<BasicDetectConfig> out) {

        if (strategies == null || strategies.isEmpty()) {
            AppLog.warn(TAG, "list should not be empty");
            return;
        }

        SparseArray<List<Integer[]>> tmp = new SparseArray<List<Integer[]>>();
        for (TimePeriod tp : strategies) {
            List<Integer[]> list = tmp.get(tp.getDayOfWeek());
            if (list == null) {
                list = new ArrayList<Integer[]>();
                tmp.put(tp.getDayOfWeek(), list);
            }

            // second -> hour
            Integer[] timer = {tp.getBeginTime() / 3600, tp.getEndTime() / 3600};
            list.add(timer);
        }

        final StringBuilder sb = new StringBuilder(128);
        // Only keys 0 to 6 are read here; a day with no period passes a null list to
        // formatStrategy, and periods stored under any other day number are not formatted.
        for (int i = 0; i < 7; i++) {
            List<Integer[]> list = tmp.get(i);
            String str = JcpUtils.formatStrategy(i, list);
            sb.append(str);
            sb.append(",");
        }

        invokeJcpCommandParsed(
                String.format("mdmbcfg -act set -timestrategy %s", sb.toString()),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        TypedPanelResponse<BasicDetectConfig> resp
                                = new TypedPanelResponse<BasicDetectConfig>();
                        resp.copyFrom(result);

                        JcpResult rst = result.getData();
                        // On success out gets a bean built locally, with enable 1 and the exact
                        // strategy string that was sent; nothing is read back from the device. On
                        // failure the data stays null and the parse flag is left as copied.
                        BasicDetectConfig config = new BasicDetectConfig();
                        if (rst != null && rst.isSuccess()) {
                            config.setEnable(1);
                            config.setTimeStrategy(sb.toString());
                            resp.setData(config);
                            resp.setParseSuccess(true);
                        }

                        out.onResult(resp);
                    }
                });
    }

    /**
     * Builds the same seven-day string as setMdMbTimeStrategyFromList, but every day gets the
     * single period {0, 23}, so all hours of all seven days are covered. The success reply is
     * answered in the same way, with a local bean holding enable 1 and that string.
     */
    public final void setMdMbDefaultTimeStrategy(final ObjectPanelCallback<BasicDetectConfig> out) {
        final StringBuilder sb = new StringBuilder(128);
        for (int i = 0; i < 7; i++) {
            List<Integer[]> list = new ArrayList<Integer[]>(2);
            final Integer[] timer = {0, 23};
            list.add(timer);
            String str = JcpUtils.formatStrategy(i, list);
            sb.append(str);
            sb.append(",");
        }

        invokeJcpCommandParsed(
                String.format("mdmbcfg -act set -timestrategy %s", sb.toString()),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        TypedPanelResponse<BasicDetectConfig> resp
                                = new TypedPanelResponse<BasicDetectConfig>();
                        resp.copyFrom(result);

                        JcpResult rst = result.getData();
                        BasicDetectConfig config = new BasicDetectConfig();
                        if (rst != null && rst.isSuccess()) {
                            config.setEnable(1);
                            config.setTimeStrategy(sb.toString());
                            resp.setData(config);
                            resp.setParseSuccess(true);
                        }

                        out.onResult(resp);
                    }
                });
    }

    /**
     * enabled maps to -enable 1 or 0. On success the bean is filled from the params of the set
     * reply itself, so the data out sees is whatever that reply carries, not a separate list
     * request.
     */
    public final void setMdMbEnabled(boolean enabled, final ObjectPanelCallback<BasicDetectConfig> out) {

        invokeJcpCommandParsed(
                String.format("mdmbcfg -act set -enable %s", enabled ? 1 : 0),
                new ResultBeanBase() {
                    private BasicDetectConfig parseBasicDetectConfig(JcpResult rst) {
                        Map<String, String> params = rst.getParams();
                        BasicDetectConfig config = new BasicDetectConfig();
                        boolean filled = JcpUtils.fillObject(config, BasicDetectConfig.class, params);

                        return filled ? config : null;
                    }

                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        TypedPanelResponse<BasicDetectConfig> resp
                                = new TypedPanelResponse<BasicDetectConfig>();
                        resp.copyFrom(result);

                        JcpResult rst = result.getData();
                        if (rst != null && rst.isSuccess()) {
                            final BasicDetectConfig config = parseBasicDetectConfig(rst);
                            resp.setData(config);
                            resp.setParseSuccess(config != null);
                        }

                        deliverResult(out, resp);
                    }
                });
    }

    /**
     * timeStrategy is inserted as given after -timestrategy; use setMdMbTimeStrategyFromList to
     * build it from periods.
     */
    public final void setMdMbTimeStrategy(String timeStrategy, final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(String.format("mdmbcfg -act set -timestrategy %s", timeStrategy),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * desc is inserted as given after -mbdesc, and the parsed reply goes to out.
     */
    public final void setMdMbDesc(String desc, final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(String.format("mdmbcfg -act set -mbdesc %s", desc),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * args.toCommandLine() supplies every option after "-act set". The FromMap methods below
     * follow the same shape for vgline, vgrect, ca2vgrectcfg, ca2vglinecfg, humandetectcfg,
     * ca2humandetectcfg, ca2mdcfg, lightextcfg and audiocfg.
     */
    public final void setMdMbFromMap(
            @NonNull CommandArgs args,
            final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(String.format("mdmbcfg -act set %s", args.toCommandLine()),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }


    /**
     * Fills a MotionConfig from the vgrect list reply, sets the parse flag from the fill result
     * and delivers through deliverResult.
     */
    public final void getVgRectCfg(final ObjectPanelCallback<MotionConfig> out) {
        invokeJcpCommandParsed("vgrect -act list", new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                TypedPanelResponse<MotionConfig> resp = new TypedPanelResponse<MotionConfig>();
                resp.copyFrom(result);

                JcpResult rst = result.getData();
                if (rst != null && rst.isSuccess()) {
                    final MotionConfig config = parseMotionConfig(rst);
                    resp.setData(config);
                    resp.setParseSuccess(config != null);
                }

                deliverResult(out, resp);
            }

            private MotionConfig parseMotionConfig(JcpResult rst) {
                Map<String, String> params = rst.getParams();
                MotionConfig config = new MotionConfig();
                boolean filled = JcpUtils.fillObject(config, MotionConfig.class, params);

                return filled ? config : null;
            }
        });
    }

    /**
     * Fills a MotionAreaConfig from the vgline list reply; a failed or missing result leaves the
     * data null.
     */
    public final void getVgLineCfg(final ObjectPanelCallback<MotionAreaConfig> out) {
        invokeJcpCommandParsed("vgline -act list", new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                TypedPanelResponse<MotionAreaConfig> resp = new TypedPanelResponse<MotionAreaConfig>();
                resp.copyFrom(result);

                JcpResult rst = result.getData();
                if (rst != null && rst.isSuccess()) {
                    final MotionAreaConfig config = parseMotionAreaConfig(rst);
                    resp.setData(config);
                    resp.setParseSuccess(config != null);
                }

                deliverResult(out, resp);
            }

            private MotionAreaConfig parseMotionAreaConfig(JcpResult rst) {
                Map<String, String> params = rst.getParams();
                MotionAreaConfig config = new MotionAreaConfig();
                boolean filled = JcpUtils.fillObject(config, MotionAreaConfig.class, params);
                return filled ? config : null;
            }
        });
    }

    /**
     * Sends the vgline options built by args in one set command, and the reply goes to out
     * unchanged.
     */
    public final void setVgLineFromMap(
            @NonNull CommandArgs args,
            final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(String.format("vgline -act set %s", args.toCommandLine()),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * Sends the vgrect options built by args in one set command, and the reply goes to out
     * unchanged.
     */
    public final void setVgRectFromMap(
            @NonNull CommandArgs args,
            final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(String.format("vgrect -act set %s", args.toCommandLine()),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * Sends ca2vgrectcfg set with the options from args; getSoundDownEnable reads the same command
     * group back.
     */
    public final void setCa2VgRectFromMap(
            @NonNull CommandArgs args,
            final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(String.format("ca2vgrectcfg -act set %s", args.toCommandLine()),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * Sends ca2vglinecfg set with the options from args; getSoundDown reads the same command group
     * back.
     */
    public final void setCa2VgLineFromMap(
            @NonNull CommandArgs args,
            final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(String.format("ca2vglinecfg -act set %s", args.toCommandLine()),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * indoor is sent with %d as the vgrect -indoor value.
     */
    public final void setVgRectIndoor(int indoor, final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(String.format("vgrect -act set -indoor %d", indoor),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * indoor is sent with %d as the vgline -indoor value.
     */
    public final void setVgLineIndoor(int indoor, final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(String.format("vgline -act set -indoor %d", indoor),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * The maxBlocks argument is what goes out as the vgrect -dir value.
     */
    public final void setVgRectDir(int maxBlocks, final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(String.format("vgrect -act set -dir %d", maxBlocks),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * Only the eight coordinates x0, y0, x1, y1 and dx0, dy0, dx1, dy1 from info are sent, in one
     * vgline set. No other field of info reaches the device.
     */
    public final void setVgLineRect(
            MotionAreaConfig info,
            final ObjectPanelCallback<JcpResult> out) {
        CommandArgs args = new CommandArgs();
        args.putInt("x0", info.getX0());
        args.putInt("y0", info.getY0());
        args.putInt("x1", info.getX1());
        args.putInt("y1", info.getY1());
        args.putInt("dx0", info.getDx0());
        args.putInt("dy0", info.getDy0());
        args.putInt("dx1", info.getDx1());
        args.putInt("dy1", info.getDy1());
        invokeJcpCommandParsed(String.format("vgline -act set %s", args.toCommandLine()),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * blinkLevel is sent with %d as the vgrect -blink value.
     */
    public final void setVgRectBlink(int blinkLevel, final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(String.format("vgrect -act set -blink %d", blinkLevel),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * blinkLevel is sent with %d as the vgline -blink value.
     */
    public final void setVgLineBlink(int blinkLevel, final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(String.format("vgline -act set -blink %d", blinkLevel),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * The four corners go out as x0 to x3 and y0 to y3, in the order left-top, right-top,
     * right-bottom, left-bottom. Swapping arguments therefore changes the shape the device
     * receives; a leftTop of (10, 20), for example, fills x0 10 and y0 20.
     */
    public final void setVgRectPoints(Point leftTop, Point rightTop, Point rightBottom, Point leftBottom, final ObjectPanelCallback<JcpResult> out) {
        CommandArgs args = new CommandArgs();
        args.putInt("x0", leftTop.x);
        args.putInt("y0", leftTop.y);

        args.putInt("x1", rightTop.x);
        args.putInt("y1", rightTop.y);

        args.putInt("x2", rightBottom.x);
        args.putInt("y2", rightBottom.y);

        args.putInt("x3", leftBottom.x);
        args.putInt("y3", leftBottom.y);

        invokeJcpCommandParsed(String.format("vgrect -act set %s", args.toCommandLine()),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * timeStrategy is inserted as given after the vgrect -timestrategy option.
     */
    public final void setVgRectTimeStrategy(String timeStrategy, final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(String.format("vgrect -act set -timestrategy %s", timeStrategy),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * timeStrategy is inserted as given after the vgline -timestrategy option.
     */
    public final void setVgLineTimeStrategy(String timeStrategy, final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(String.format("vgline -act set -timestrategy %s", timeStrategy),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * desc is inserted as given after the humandetectcfg -mbdesc option.
     */
    public final void setHumanDetectMbDesc(@NonNull String desc, final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(String.format("humandetectcfg -act set -mbdesc %s", desc),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * Sends humandetectcfg set with every option taken from args.
     */
    public final void setHumanDetectFromMap(
            @NonNull CommandArgs args,
            final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(String.format("humandetectcfg -act set %s", args.toCommandLine()),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * level is sent with %d as the humandetectcfg -level value.
     */
    public final void setHumanDetectLevel(int level, final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(String.format("humandetectcfg -act set -level %d", level),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * enable is sent with %d as the -screenenable value, with no check that it is 0 or 1.
     */
    public final void setHumanDetectScreenEnable(int enable, final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(String.format("humandetectcfg -act set -screenenable %d", enable),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * enable is sent with %d as the -outdoor value.
     */
    public final void setHumanDetectOutdoor(int enable, final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(String.format("humandetectcfg -act set -outdoor %d", enable),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * timeStrategy is inserted as given after the humandetectcfg -timestrategy option.
     */
    public final void setHumanDetectTimeStrategy(String timeStrategy, final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(String.format("humandetectcfg -act set -timestrategy %s", timeStrategy),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * Fills a DetectConfig from the humandetectcfg list reply and delivers it through
     * deliverResult.
     */
    public final void getHumanDetectCfg(final ObjectPanelCallback<DetectConfig> out) {
        invokeJcpCommandParsed("humandetectcfg -act list", new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                TypedPanelResponse<DetectConfig> resp = new TypedPanelResponse<DetectConfig>();
                resp.copyFrom(result);

                JcpResult rst = result.getData();
                if (rst != null && rst.isSuccess()) {
                    final DetectConfig config = parseDetectConfig(rst);
                    resp.setData(config);
                    resp.setParseSuccess(config != null);
                }

                deliverResult(out, resp);
            }

            private DetectConfig parseDetectConfig(JcpResult rst) {
                Map<String, String> params = rst.getParams();
                DetectConfig config = new DetectConfig();
                boolean filled = JcpUtils.fillObject(config, DetectConfig.class, params);

                return filled ? config : null;
            }
        });
    }

    /**
     * Sends ca2humandetectcfg set with every option taken from args.
     */
    public final void setCa2HumanDetectFromMap(
            @NonNull CommandArgs args,
            final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(String.format("ca2humandetectcfg -act set %s", args.toCommandLine()),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * The ca2humandetectcfg list reply is filled into a SpeakerSwitchConfig, so the field names of
     * that bean decide which params are picked up.
     */
    public final void getCa2HumanDetectCfg(final ObjectPanelCallback<SpeakerSwitchConfig> out) {
        invokeJcpCommandParsed("ca2humandetectcfg -act list", new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                TypedPanelResponse<SpeakerSwitchConfig> resp = new TypedPanelResponse<SpeakerSwitchConfig>();
                resp.copyFrom(result);

                JcpResult rst = result.getData();
                if (rst != null && rst.isSuccess()) {
                    final SpeakerSwitchConfig config = parseSpeakerSwitchConfig(rst);
                    resp.setData(config);
                    resp.setParseSuccess(config != null);
                }

                deliverResult(out, resp);
            }

            private SpeakerSwitchConfig parseSpeakerSwitchConfig(JcpResult rst) {
                Map<String, String> params = rst.getParams();
                SpeakerSwitchConfig config = new SpeakerSwitchConfig();
                boolean filled = JcpUtils.fillObject(config, SpeakerSwitchConfig.class, params);

                return filled ? config : null;
            }
        });
    }

    /**
     * Fills an AudioSwitchConfig from the ca2mdcfg list reply; getSoundEnable reads the sounden
     * value of the same command on a blocking path.
     */
    public final void getCa2MdCfg(final ObjectPanelCallback<AudioSwitchConfig> out) {
        invokeJcpCommandParsed("ca2mdcfg -act list", new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                TypedPanelResponse<AudioSwitchConfig> resp = new TypedPanelResponse<AudioSwitchConfig>();
                resp.copyFrom(result);

                JcpResult rst = result.getData();
                if (rst != null && rst.isSuccess()) {
                    final AudioSwitchConfig config = parseAudioSwitchConfig(rst);
                    resp.setData(config);
                    resp.setParseSuccess(config != null);
                }

                deliverResult(out, resp);
            }

            private AudioSwitchConfig parseAudioSwitchConfig(JcpResult rst) {
                Map<String, String> params = rst.getParams();
                AudioSwitchConfig config = new AudioSwitchConfig();
                boolean filled = JcpUtils.fillObject(config, AudioSwitchConfig.class, params);

                return filled ? config : null;
            }
        });
    }

    /**
     * Sends ca2mdcfg set with every option taken from args.
     */
    public final void setCa2MdFromMap(
            @NonNull CommandArgs args,
            final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(String.format("ca2mdcfg -act set %s", args.toCommandLine()),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * Sends the same command and builds the same AudioSwitchConfig response as getCa2MdCfg, so the
     * two methods give the same result.
     */
    public final void getCa2MdCfgDirect(final ObjectPanelCallback<AudioSwitchConfig> out) {
        invokeJcpCommandParsed("ca2mdcfg -act list", new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                TypedPanelResponse<AudioSwitchConfig> resp = new TypedPanelResponse<AudioSwitchConfig>();
                resp.copyFrom(result);

                JcpResult rst = result.getData();
                if (rst != null && rst.isSuccess()) {
                    final AudioSwitchConfig config = parseAudioSwitchConfig(rst);
                    resp.setData(config);
                    resp.setParseSuccess(config != null);
                }

                deliverResult(out, resp);
            }

            private AudioSwitchConfig parseAudioSwitchConfig(JcpResult rst) {
                Map<String, String> params = rst.getParams();
                AudioSwitchConfig config = new AudioSwitchConfig();
                boolean filled = JcpUtils.fillObject(config, AudioSwitchConfig.class, params);

                return filled ? config : null;
            }
        });
    }

    public final void setLightExtFromMap(
            CommandArgs args,
            final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(String.format("lightextcfg -act set %s", args.toCommandLine()),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }


    /**
     * Uses the class-level parseLightExtCfg rather than a parser inside the callback, and sets the
     * parse flag from its null check.
     */
    public final void getLightExtCfg(final ObjectPanelCallback<LightConfig> out) {
        invokeJcpCommandParsed("lightextcfg -act list", new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                TypedPanelResponse<LightConfig> resp = new TypedPanelResponse<LightConfig>();
                resp.copyFrom(result);

                JcpResult rst = result.getData();
                if (rst != null && rst.isSuccess()) {
                    final LightConfig config = parseLightExtCfg(rst);
                    resp.setData(config);
                    resp.setParseSuccess(config != null);
                }

                deliverResult(out, resp);
            }
        });
    }

    /**
     * time is formatted with %s, which prints an int the same as %d; a time of 30 gives
     * "-whitetime 30".
     */
    public final void setLightWhiteTime(int time, final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(
                String.format("lightextcfg -act set -whitetime %s", time),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * The argument named time is what goes out as -shinemode.
     */
    public final void setLightShineMode(int time, final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(
                String.format("lightextcfg -act set -shinemode %d", time),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * The argument named time is what goes out as -lightgrade.
     */
    public final void setLightGrade(int time, final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(
                String.format("lightextcfg -act set -lightgrade %d", time),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * The argument named time is what goes out as -autolighten.
     */
    public final void setLightAutoLighten(int time, final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(
                String.format("lightextcfg -act set -autolighten %d", time),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * Returns null when fillObject fails, so a partly filled LightConfig is never handed out.
     */
    private LightConfig parseLightExtCfg(JcpResult rst) {
        Map<String, String> params = rst.getParams();
        LightConfig config = new LightConfig();
        boolean filled = JcpUtils.fillObject(config, LightConfig.class, params);

        return filled ? config : null;
    }


    /**
     * Uses the unparsed invokeJcpCommand and parses the reply string itself with
     * JcpUtils.parseResult, so it builds every field of the DiskInfo response by hand. Three
     * failures give code -1: the request failed, the JcpResult reports failure, or DiskInfo could
     * not be filled. Each failure is still delivered to out, and only a full parse gives code 200.
     */
    public final void getSdcardInfo(final ObjectPanelCallback<DiskInfo> out) {
        invokeJcpCommand("devrecordcfg -act list", new ObjectPanelCallback<String>() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<String> resp) {
                // 对第一层结果的处理
                TypedPanelResponse<DiskInfo> diskInfoResponse = new TypedPanelResponse<DiskInfo>();
                if (resp.isSuccess() == false) {
                    diskInfoResponse.setCode(-1);
                    diskInfoResponse.setSuccess(false);
                    diskInfoResponse.setParseSuccess(false);
                    diskInfoResponse.setMessage(resp.getMessage());
                    diskInfoResponse.setLocalizedMsg(resp.getLocalizedMsg());
                    // In this first case the parse message is copied from the transport response.
                    // The second case uses rst.getErrorMsg() and the third a fixed text, which
                    // lets a caller tell the three apart.
                    diskInfoResponse.setParseDataMessage(resp.getParseDataMessage());
                    deliverResult(out, diskInfoResponse);

                    Log.w(TAG, "jcpRequestSdcardInfo request failed failed.");
                    return;
                }


                // Reached only when the transport succeeded; the reply string is turned into a
                // JcpResult here rather than by the parsed invoke path.
                JcpResult rst = JcpUtils.parseResult(resp.getData());
                if (rst.isSuccess() == false) {
                    Log.w(TAG, "jcpRequestSdcardInfo parse JCPResult failed.");

                    diskInfoResponse.setCode(-1);
                    diskInfoResponse.setSuccess(false);
                    diskInfoResponse.setParseSuccess(false);
                    diskInfoResponse.setMessage(resp.getMessage());
                    diskInfoResponse.setLocalizedMsg(resp.getLocalizedMsg());
                    diskInfoResponse.setParseDataMessage(rst.getErrorMsg());
                    deliverResult(out, diskInfoResponse);
                    return;
                }

                DiskInfo di = parseDiskInfo(rst);
                if (di == null) {
                    Log.w(TAG, "jcpRequestSdcardInfo parse JCPSdcardInfo failed");

                    diskInfoResponse.setCode(-1);
                    diskInfoResponse.setSuccess(false);
                    diskInfoResponse.setParseSuccess(false);
                    diskInfoResponse.setMessage(resp.getMessage());
                    diskInfoResponse.setLocalizedMsg(resp.getLocalizedMsg());
                    diskInfoResponse.setParseDataMessage("parse JCPSdcardInfo failed");
                    deliverResult(out, diskInfoResponse);
                    return;
                }

                // Code 200 is set here by hand, because this response is built from scratch and
                // not copied from the raw reply.
                diskInfoResponse.setCode(200);
                diskInfoResponse.setData(di);
                diskInfoResponse.setSuccess(true);
                diskInfoResponse.setParseSuccess(true);
                diskInfoResponse.setMessage(resp.getMessage());
                diskInfoResponse.setLocalizedMsg(resp.getLocalizedMsg());
                diskInfoResponse.setParseDataMessage("success");
                deliverResult(out, diskInfoResponse);
            }

            // Declares String as this callback's data type, which matches the
            // ObjectPanelCallback<String> it implements.
            @Override
            public Class<?> getType() {
                return String.class;
            }

            private DiskInfo parseDiskInfo(JcpResult rst) {
                Map<String, String> params = rst.getParams();
                DiskInfo config = new DiskInfo();
                boolean filled = JcpUtils.fillObject(config, DiskInfo.class, params);

                return filled ? config : null;
            }
        });
    }

    /**
     * Fills a DeviceInfo2 from the version list reply. A failed reply keeps only the copied
     * status, and a failed fill gives null data with the parse flag false.
     */
    public final void getVersionInfo(final ObjectPanelCallback<DeviceInfo2> out) {
        invokeJcpCommandParsed("version -act list", new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                TypedPanelResponse<DeviceInfo2> resp = new TypedPanelResponse<DeviceInfo2>();
                resp.copyFrom(result);

                JcpResult rst = result.getData();
                if (rst != null && rst.isSuccess()) {
                    final DeviceInfo2 info = parseDeviceInfo2(rst);
                    resp.setData(info);
                    resp.setParseSuccess(info != null);
                }

                deliverResult(out, resp);
            }

            private DeviceInfo2 parseDeviceInfo2(JcpResult rst) {
                Map<String, String> params = rst.getParams();
                DeviceInfo2 info = new DeviceInfo2();
                boolean filled = JcpUtils.fillObject(info, DeviceInfo2.class, params);

                return filled ? info : null;
            }
        });
    }

    /**
     * Unlike most getters, it parses whenever a result is present, without checking isSuccess. A
     * failed reply still goes through fillObject, and the parse flag reflects only the fill.
     */
    public void getOsdCfg(final ObjectPanelCallback<OsdConfig> out) {
        invokeJcpCommandParsed("osdcfg -act list", new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                TypedPanelResponse<OsdConfig> resp = new TypedPanelResponse<OsdConfig>();
                resp.copyFrom(result);

                JcpResult rst = result.getData();
                if (rst != null) {
                    final OsdConfig config = parseOsdConfig(rst);
                    resp.setData(config);
                    resp.setParseSuccess(config != null);
                }

                deliverResult(out, resp);
            }

            private OsdConfig parseOsdConfig(JcpResult rst) {
                Map<String, String> params = rst.getParams();
                OsdConfig config = new OsdConfig();
                boolean filled = JcpUtils.fillObject(config, OsdConfig.class, params);

                return filled ? config : null;
            }
        });
    }

    /**
     * The three enable flags go in with %d and the name with %s, so the name is inserted as given.
     */
    public void setOsdCfg(OsdConfig config, ResultBeanBase out) {
        invokeJcpCommandParsed(
                String.format("osdcfg -act set -nameen %d -timeen %d -bpsen %d -name  %s",
                        config.getNameEnable(), config.getTimeEnable(), config.getBpsEnable(), config.getName()),
                out);
    }

    /**
     * Turns the osdcfg list reply into a SubDeviceInfo that holds the channel name and whether the
     * device exists.
     */
    public void getOsdNameCfg(final ObjectPanelCallback<SubDeviceInfo> out) {
        invokeJcpCommandParsed("osdcfg -act list", new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                TypedPanelResponse<SubDeviceInfo> resp = new TypedPanelResponse<SubDeviceInfo>();
                resp.copyFrom(result);

                // Starts as true so that the branch with no result reports success along with a
                // placeholder bean.
                boolean parseSuccess = true;
                JcpResult rst = result.getData();
                if (rst != null) {
                    final SubDeviceInfo config = parseSubDeviceInfo(rst);
                    resp.setData(config);
                    parseSuccess = config != null;
                } else {
                    // With no JcpResult at all, out still gets a bean marked as existing, with no
                    // channel name.
                    SubDeviceInfo info = new SubDeviceInfo();
                    info.setDeviceExist(true);
                    resp.setData(info);
                }

                resp.setParseSuccess(parseSuccess);
                deliverResult(out, resp);
            }

            private SubDeviceInfo parseSubDeviceInfo(JcpResult rst) {
                SubDeviceInfo config = new SubDeviceInfo();
                // On success the channel name comes from the name param, which stays null if the
                // reply lacks that key.
                if (rst.isSuccess()) {
                    Map<String, String> params = rst.getParams();
                    config.setChannelName(params.get("name"));
                } else {
                    // On failure, only data containing the text "dev isn't exist!" marks the
                    // device as missing. Any other failure falls through and is reported as an
                    // existing device with no name.
                    String errorMsg = rst.getData();
                    if (!TextUtils.isEmpty(errorMsg) && errorMsg.contains("dev isn't exist!")) {
                        config.setDeviceExist(false);
                        return config;
                    }
                }

                config.setDeviceExist(true);
                return config;
            }
        });
    }

    /**
     * Fills a MotionDetectConfig from the alarmmanage list reply and logs the full raw response at
     * debug level first.
     */
    public void getAlarmManageCfg(final ObjectPanelCallback<MotionDetectConfig> out) {
        invokeJcpCommandParsed("alarmmanage -act list", new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                AppLog.debug(TAG, "getDetectInfo response:" + result.toString());
                TypedPanelResponse<MotionDetectConfig> resp
                        = new TypedPanelResponse<MotionDetectConfig>();
                resp.copyFrom(result);

                JcpResult rst = result.getData();
                if (rst != null && rst.isSuccess()) {
                    final MotionDetectConfig config = parseMotionDetectConfig(rst);
                    resp.setData(config);
                    resp.setParseSuccess(config != null);
                }

                deliverResult(out, resp);
            }

            private MotionDetectConfig parseMotionDetectConfig(JcpResult rst) {
                Map<String, String> params = rst.getParams();
                MotionDetectConfig config = new MotionDetectConfig();
                boolean filled = JcpUtils.fillObject(config, MotionDetectConfig.class, params);

                return filled ? config : null;
            }
        });
    }

    /**
     * Fills an AlarmInfo from the alarmaudio list reply. getAlarmAudioInfo repeats this exactly,
     * but it is not final, so a subclass may override that one.
     */
    public final void getAlarmAudioCfg(final ObjectPanelCallback<AlarmInfo> out) {
        invokeJcpCommandParsed("alarmaudio -act list", new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                TypedPanelResponse<AlarmInfo> resp = new TypedPanelResponse<AlarmInfo>();
                resp.copyFrom(result);

                JcpResult rst = result.getData();
                if (rst != null && rst.isSuccess()) {
                    final AlarmInfo info = parseAlarmInfo(rst);
                    resp.setData(info);
                    resp.setParseSuccess(info != null);
                }

                deliverResult(out, resp);
            }

            private AlarmInfo parseAlarmInfo(JcpResult rst) {
                Map<String, String> params = rst.getParams();
                AlarmInfo info = new AlarmInfo();
                boolean filled = JcpUtils.fillObject(info, AlarmInfo.class, params);

                return filled ? info : null;
            }
        });
    }

    /**
     * Sends the same command and builds the same response as getAlarmAudioCfg.
     */
    public void getAlarmAudioInfo(final ObjectPanelCallback<AlarmInfo> out) {
        invokeJcpCommandParsed("alarmaudio -act list", new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                TypedPanelResponse<AlarmInfo> resp = new TypedPanelResponse<AlarmInfo>();
                resp.copyFrom(result);

                JcpResult rst = result.getData();
                if (rst != null && rst.isSuccess()) {
                    final AlarmInfo info = parseAlarmInfo(rst);
                    resp.setData(info);
                    resp.setParseSuccess(info != null);
                }

                deliverResult(out, resp);
            }

            private AlarmInfo parseAlarmInfo(JcpResult rst) {
                Map<String, String> params = rst.getParams();
                AlarmInfo info = new AlarmInfo();
                boolean filled = JcpUtils.fillObject(info, AlarmInfo.class, params);

                return filled ? info : null;
            }
        });
    }

    /**
     * type is sent with %d as the -alarm_type value, and the reply passes to out unchanged.
     */
    public final void setAlarmAudioType(int type, final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(String.format("alarmaudio -act set -alarm_type %d", type),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * String.format with no arguments returns the text unchanged, so this sends exactly "followcfg
     * -act auto".
     */
    public final void startAutoFollow(final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(String.format("followcfg -act auto"),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * Fills a MovingTracker from the xpttracker list reply and delivers it through deliverResult.
     */
    public void getXptTracker(final ObjectPanelCallback<MovingTracker> out) {
        invokeJcpCommandParsed("xpttracker -act list", new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                TypedPanelResponse<MovingTracker> resp = new TypedPanelResponse<MovingTracker>();
                resp.copyFrom(result);

                JcpResult rst = result.getData();
                if (rst != null && rst.isSuccess()) {
                    final MovingTracker tracker = parseMovingTracker(rst);
                    resp.setData(tracker);
                    resp.setParseSuccess(tracker != null);
                }

                deliverResult(out, resp);
            }

            private MovingTracker parseMovingTracker(JcpResult rst) {
                Map<String, String> params = rst.getParams();
                MovingTracker tracker = new MovingTracker();
                boolean filled = JcpUtils.fillObject(tracker, MovingTracker.class, params);

                return filled ? tracker : null;
            }
        });
    }

    /**
     * enable is sent with %d, and the parsed reply goes straight to out.
     */
    public final void setXptTrackerEnabled(int enable, ResultBeanBase out) {
        invokeJcpCommandParsed(String.format("xpttracker -act set -enable %d", enable), out);
    }

    /**
     * Fills a WeekSchedule from the xptrebootplan list reply. Unlike the other getters, a failed
     * reply copies rst.getErrorMsg() into the parse message, so out can show the device's own
     * error text.
     */
    public void getXptRebootPlan(final ObjectPanelCallback<WeekSchedule> out) {
        invokeJcpCommandParsed("xptrebootplan -act list", new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                AppLog.debug(TAG, "getDetectInfo response:" + result.toString());
                TypedPanelResponse<WeekSchedule> resp
                        = new TypedPanelResponse<WeekSchedule>();
                resp.copyFrom(result);

                JcpResult rst = result.getData();
                if (rst != null) {
                    if (rst.isSuccess()) {
                        final WeekSchedule info = parseWeekSchedule(rst);
                        resp.setData(info);
                        resp.setParseSuccess(info != null);
                    } else {
                        resp.setParseDataMessage(rst.getErrorMsg());
                    }
                }

                deliverResult(out, resp);
            }

            private WeekSchedule parseWeekSchedule(JcpResult rst) {
                Map<String, String> params = rst.getParams();
                WeekSchedule schedule = new WeekSchedule();
                boolean filled = JcpUtils.fillObject(schedule, WeekSchedule.class, params);
                return filled ? schedule : null;
            }
        });
    }

    /**
     * enable and time go in with %d and repeat with %s as given, all in one set command, so all
     * three fields of schedule must be filled before calling.
     */
    public void setXptRebootPlan(WeekSchedule schedule, ResultBeanBase out) {
        invokeJcpCommandParsed(
                String.format("xptrebootplan -act set -enable %d -time %d -repeat %s",
                        schedule.getEnable(), schedule.getTime(), schedule.getRepeat()),
                out);
    }

    /**
     * Fills a DnsConfig from the sysctrlapp list reply; the parse flag follows the fill result.
     */
    public final void getSysCtrlAppCfg(final ObjectPanelCallback<DnsConfig> out) {
        invokeJcpCommandParsed("sysctrlapp -act list", new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                TypedPanelResponse<DnsConfig> resp = new TypedPanelResponse<DnsConfig>();
                resp.copyFrom(result);

                JcpResult rst = result.getData();
                if (rst != null && rst.isSuccess()) {
                    final DnsConfig config = parseDnsConfig(rst);
                    resp.setData(config);
                    resp.setParseSuccess(config != null);
                }

                deliverResult(out, resp);
            }

            private DnsConfig parseDnsConfig(JcpResult rst) {
                Map<String, String> params = rst.getParams();
                DnsConfig config = new DnsConfig();
                boolean filled = JcpUtils.fillObject(config, DnsConfig.class, params);

                return filled ? config : null;
            }
        });
    }

    /**
     * Fills a NetworkConfig from the ethcfg list reply; the parse flag follows the fill result.
     */
    public final void getEthCfg(final ObjectPanelCallback<NetworkConfig> out) {
        invokeJcpCommandParsed("ethcfg -act list", new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                TypedPanelResponse<NetworkConfig> resp = new TypedPanelResponse<NetworkConfig>();
                resp.copyFrom(result);

                JcpResult rst = result.getData();
                if (rst != null && rst.isSuccess()) {
                    final NetworkConfig info = parseNetworkConfig(rst);
                    resp.setData(info);
                    resp.setParseSuccess(info != null);
                }

                deliverResult(out, resp);
            }

            private NetworkConfig parseNetworkConfig(JcpResult rst) {
                Map<String, String> params = rst.getParams();
                NetworkConfig config = new NetworkConfig();
                boolean filled = JcpUtils.fillObject(config, NetworkConfig.class, params);

                return filled ? config : null;
            }
        });
    }

    /**
     * Fills a TimeConfig from the timecfg list reply; the parse flag follows the fill result.
     */
    public final void getTimeCfg(final ObjectPanelCallback<TimeConfig> out) {
        invokeJcpCommandParsed("timecfg -act list", new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                TypedPanelResponse<TimeConfig> resp = new TypedPanelResponse<TimeConfig>();
                resp.copyFrom(result);

                JcpResult rst = result.getData();
                if (rst != null && rst.isSuccess()) {
                    final TimeConfig info = parseTimeConfig(rst);
                    resp.setData(info);
                    resp.setParseSuccess(info != null);
                }

                deliverResult(out, resp);
            }

            private TimeConfig parseTimeConfig(JcpResult rst) {
                Map<String, String> params = rst.getParams();
                TimeConfig config = new TimeConfig();
                boolean filled = JcpUtils.fillObject(config, TimeConfig.class, params);

                return filled ? config : null;
            }
        });
    }

    /**
     * %s prints an int in decimal, so a timeZone of 8 sends "-timezone 8".
     */
    public final void setTimeZone(int timeZone, ResultBeanBase out) {
        invokeJcpCommandParsed(String.format("timecfg -act set -timezone %s", timeZone), out);
    }

    /**
     * The long time value is printed in decimal with %s after -time.
     */
    public final void setTimeValue(long time, ResultBeanBase out) {
        invokeJcpCommandParsed(String.format("timecfg -act set -time %s", time), out);
    }

    /**
     * Sends the zone and the time in one command, zone first, instead of two separate set
     * requests.
     */
    public final void setTimeZoneAndValue(int timeZone, long time, ResultBeanBase out) {
        invokeJcpCommandParsed(String.format("timecfg -act set -timezone %s -time %s", timeZone, time), out);
    }


    /**
     * Reads the ca2vglinecfg list reply into a SoundSwitchConfig; setCa2VgLineFromMap writes the
     * same command group.
     */
    public final void getSoundDown(final ObjectPanelCallback<SoundSwitchConfig> out) {
        invokeJcpCommandParsed("ca2vglinecfg -act list", new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                TypedPanelResponse<SoundSwitchConfig> resp = new TypedPanelResponse<SoundSwitchConfig>();
                resp.copyFrom(result);

                JcpResult rst = result.getData();
                if (rst != null && rst.isSuccess()) {
                    final SoundSwitchConfig config = parseSoundSwitchConfig(rst);
                    resp.setData(config);
                    resp.setParseSuccess(config != null);
                }

                deliverResult(out, resp);
            }

            private SoundSwitchConfig parseSoundSwitchConfig(JcpResult rst) {
                Map<String, String> params = rst.getParams();
                SoundSwitchConfig config = new SoundSwitchConfig();
                boolean filled = JcpUtils.fillObject(config, SoundSwitchConfig.class, params);

                return filled ? config : null;
            }
        });
    }

    /**
     * Reads the ca2vgrectcfg list reply into a SoundEnableConfig; setCa2VgRectFromMap writes the
     * same command group.
     */
    public final void getSoundDownEnable(final ObjectPanelCallback<SoundEnableConfig> out) {
        invokeJcpCommandParsed("ca2vgrectcfg -act list", new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                TypedPanelResponse<SoundEnableConfig> resp = new TypedPanelResponse<SoundEnableConfig>();
                resp.copyFrom(result);

                JcpResult rst = result.getData();
                if (rst != null && rst.isSuccess()) {
                    final SoundEnableConfig config = parseSoundEnableConfig(rst);
                    resp.setData(config);
                    resp.setParseSuccess(config != null);
                }

                deliverResult(out, resp);
            }

            private SoundEnableConfig parseSoundEnableConfig(JcpResult rst) {
                Map<String, String> params = rst.getParams();
                SoundEnableConfig config = new SoundEnableConfig();
                boolean filled = JcpUtils.fillObject(config, SoundEnableConfig.class, params);

                return filled ? config : null;
            }
        });
    }

    /**
     * Fills an AudioConfigInfo from the audiocfg list reply and delivers it through deliverResult.
     */
    public final void getAudioCfg(final ObjectPanelCallback<AudioConfigInfo> out) {
        invokeJcpCommandParsed("audiocfg -act list", new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                TypedPanelResponse<AudioConfigInfo> resp = new TypedPanelResponse<AudioConfigInfo>();
                resp.copyFrom(result);

                JcpResult rst = result.getData();
                if (rst != null && rst.isSuccess()) {
                    final AudioConfigInfo config = parseAudioConfigInfo(rst);
                    resp.setData(config);
                    resp.setParseSuccess(config != null);
                }

                deliverResult(out, resp);
            }

            private AudioConfigInfo parseAudioConfigInfo(JcpResult rst) {
                Map<String, String> params = rst.getParams();
                AudioConfigInfo config = new AudioConfigInfo();
                boolean filled = JcpUtils.fillObject(config, AudioConfigInfo.class, params);

                return filled ? config : null;
            }
        });
    }

    /**
     * Sends audiocfg set with every option taken from args, and the reply goes to out unchanged.
     */
    public final void setAudioFromMap(
            @NonNull CommandArgs args,
            final ObjectPanelCallback<JcpResult> out) {
        invokeJcpCommandParsed(String.format("audiocfg -act set %s", args.toCommandLine()),
                new ResultBeanBase() {
                    @Override
                    public boolean runOnUiThread() {
                        return out.runOnUiThread();
                    }

                    @Override
                    public void onResult(TypedPanelResponse<JcpResult> result) {
                        out.onResult(result);
                    }
                });
    }

    /**
     * Sends the sysctrl list command and only logs the reply data at error level; no caller
     * receives the result.
     */
    @Deprecated
    public final void getSysCtrl() {
        invokeJcpCommandParsed("sysctrl -act list", new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                AppLog.error(TAG, "onResponse: " + result.getData());
            }
        });
    }

    /**
     * Splits the devvecfg list reply into one EncodeConfig per stream and collects them in a
     * StreamConfigs. If either the main or the sub stream is missing, the data is null and the
     * parse flag is false.
     */
    public void getDevVeCfg(final ObjectPanelCallback<StreamConfigs> out) {
        invokeJcpCommandParsed("devvecfg -act list", new ResultBeanBase() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<JcpResult> result) {
                TypedPanelResponse<StreamConfigs> resp = new TypedPanelResponse<StreamConfigs>();
                resp.copyFrom(result);

                JcpResult rst = result.getData();
                if (rst != null && rst.isSuccess()) {
                    final StreamConfigs configs = parseStreamConfigs(rst);
                    resp.setData(configs);
                    resp.setParseSuccess(configs != null);
                }

                deliverResult(out, resp);
            }

            // 每路码流以 # 分隔，按 id 存放；主、子码流都解析到才算成功
            private StreamConfigs parseStreamConfigs(JcpResult rst) {
                StreamConfigs configs = new StreamConfigs();
                // String.split always returns at least one element, so the map is always created,
                // even for empty data.
                String[] elements = rst.getData().split("#");
                Map<Integer, EncodeConfig> map = null;
                if (elements != null && elements.length > 0) {
                    map = new HashMap<Integer, EncodeConfig>();
                    for (String item : elements) {
                        JcpResult stream = new JcpResult(item);
                        stream.setData(item);
                        Map<String, String> params = stream.getParams();
                        EncodeConfig config = new EncodeConfig();
                        // A chunk that fails to fill is skipped, and a later chunk with the same
                        // id replaces an earlier one in the map.
                        if (JcpUtils.fillObject(config, EncodeConfig.class, params)) {
                            map.put(config.getId(), config);
                        }
                    }
                }

                configs.setStreams(map);
                return configs.getMainStream() != null && configs.getSubStream() != null ? configs : null;
            }
        });
    }

    /**
     * Sends both streams in one command, main first, each as the seven options from -id to -fixbps
     * written with %d. Both configs are needed; a main stream with id 0 would start the text with
     * "devvecfg -act set -id 0".
     */
    public final void setDevVeCfg(EncodeConfig mainConfig, EncodeConfig subConfig, ResultBeanBase out) {
        invokeJcpCommandParsed("devvecfg -act set"
                + String.format(" -id %d -codec %d -vencsize %d -fps %d -bps %d -gop %d -fixbps %d",
                        mainConfig.getId(), mainConfig.getCodec(), mainConfig.getVencSize(), mainConfig.getFps(),
                        mainConfig.getBps(), mainConfig.getGop(), mainConfig.getFixBps())
                + String.format(" -id %d -codec %d -vencsize %d -fps %d -bps %d -gop %d -fixbps %d",
                        subConfig.getId(), subConfig.getCodec(), subConfig.getVencSize(), subConfig.getFps(),
                        subConfig.getBps(), subConfig.getGop(), subConfig.getFixBps()),
                out);
    }

    /**
     * Like getSdcardInfo, it parses the raw string reply itself and builds the response by hand. A
     * transport failure or a failing JcpResult gives code -1; otherwise the result is code 200
     * with the sorted list of enabled presets.
     */
    public final void getPresetList(final ObjectPanelCallback<List<MaskRegion>> out) {
        invokeJcpCommand("presetcfg -act list", new ObjectPanelCallback<String>() {
            @Override
            public boolean runOnUiThread() {
                return false;
            }

            @Override
            public void onResult(TypedPanelResponse<String> resultData) {
                // 对第一层结果的处理
                TypedPanelResponse<List<MaskRegion>> presetResponse = new TypedPanelResponse<List<MaskRegion>>();
                if (resultData.isSuccess() == false) {
                    presetResponse.setCode(-1);
                    presetResponse.setSuccess(false);
                    presetResponse.setParseSuccess(false);
                    presetResponse.setMessage(resultData.getMessage());
                    presetResponse.setLocalizedMsg(resultData.getLocalizedMsg());
                    presetResponse.setParseDataMessage(resultData.getParseDataMessage());
                    deliverResult(out, presetResponse);
                    Log.w(TAG, "getPreSetInfo request failed failed.");
                    return;
                }

                // Logs the raw reply text at debug level before parsing, so the device's exact
                // output shows up in the log.
                AppLog.debug(TAG, "response.getData():" + resultData.getData());
                JcpResult rst = JcpUtils.parseResult(resultData.getData());
                if (rst.isSuccess() == false) {
                    Log.w(TAG, "getPresetInfo parse JCPResult failed.");

                    presetResponse.setCode(-1);
                    presetResponse.setSuccess(false);
                    presetResponse.setParseSuccess(false);
                    presetResponse.setMessage(resultData.getMessage());
                    presetResponse.setLocalizedMsg(resultData.getLocalizedMsg());
                    presetResponse.setParseDataMessage(rst.getErrorMsg());
                    deliverResult(out, presetResponse);
                    return;
                }

                // There is no third failure case here: a list that ends up empty after filtering
                // is still delivered with code 200.
                List<MaskRegion> list = parsePresetList(rst);

                presetResponse.setCode(200);
                presetResponse.setData(list);
                presetResponse.setSuccess(true);
                presetResponse.setParseSuccess(true);
                presetResponse.setMessage(resultData.getMessage());
                presetResponse.setLocalizedMsg(resultData.getLocalizedMsg());
                presetResponse.setParseDataMessage("success");
                deliverResult(out, presetResponse);
            }

            @Override
            public Class<?> getType() {
                return String.class;
            }


            // Keeps only regions whose enable is 1, raises each maskId by one and sorts them in
            // ascending order of that id. For example, enabled chunks with maskIds 2 and 0 come
            // out as ids 1 and 3, in that order. Chunks that newFilledInstance cannot fill are
            // skipped.
            private List<MaskRegion> parsePresetList(JcpResult rst) {
                String data = rst.getData();
                String [] elements = data.split("#");

                List<MaskRegion> list = new ArrayList<MaskRegion>();
                if (elements != null) {
                    for (String item : elements) {
                        JcpResult mask = new JcpResult(item);
                        mask.setData(item);
                        MaskRegion region = JcpUtils.newFilledInstance(MaskRegion.class, mask.getParams());
                        if (region == null) {
                            continue;
                        }

                        if (region.getEnable() == 1) {
                            // The id is raised by one here, after filtering and before sorting, so
                            // callers and the comparator both see the raised value.
                            region.setMaskId(region.getMaskId()+1);
                            list.add(region);
                        }
                    }
                }

                // Collections.sort is stable, so regions with equal ids keep the order in which
                // they appeared in the reply.
                Collections.sort(list, new Comparator<MaskRegion>() {
                    @Override
                    public int compare(MaskRegion m1, MaskRegion m2) {
                        if (m1.getMaskId() > m2.getMaskId()) {
                            return 1;
                        } else if (m1.getMaskId() < m2.getMaskId()) {
                            return -1;
                        }
                        return 0;
                    }
                });

                return list;
            }
        });
    }
}
