/*
 * Wraps push-service operations behind one object, and most methods forward straight to
 * VipRequestManager, TaobaoRegister, the security box service or the global setters. The
 * constructor runs VipRequestManager.init, so it precedes every VipRequestManager.getInstance()
 * call made through this instance. turnOnPushChannel and turnOffPushChannel are the only methods
 * that add logic of their own. Each first checks the channel status and returns early when it
 * already matches. Otherwise it changes the agoo binding and then the VIP binding, and it undoes
 * the agoo step if the VIP step fails. Settings written through the global setters are static, so
 * they affect the whole process rather than just this instance.
 */
package com.alibaba.sdk.android.push.impl;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.sdk.android.ams.common.global.AmsGlobalSetter;
import com.alibaba.sdk.android.ams.common.logger.AmsLogger;
import com.alibaba.sdk.android.ams.common.securitybox.SecurityBoxServiceFactory;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.common.global.MpsGlobalSetter;
import com.alibaba.sdk.android.push.common.global.VIPErrorEnum;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.alibaba.sdk.android.push.vip.VipRequestManager;
import com.taobao.agoo.ICallback;
import com.taobao.agoo.TaobaoRegister;
import com.ut.device.UTDevice;

public class CloudPushServiceHelper {

    private static final String TAG = "MPS:CloudPushService";
    /**
     * A single static logger shared by all instances; only setDoNotDisturb and the two channel
     * toggles write to it.
     */
    private static AmsLogger sLogger = AmsLogger.getLogger(TAG);

    /**
     * Context captured at construction and used by clearNotifications and by the agoo bind and
     * unbind calls inside the channel toggles; methods that take a Context parameter use that
     * argument instead.
     */
    private Context context;

    public CloudPushServiceHelper(Context context) {
        this.context = context;
        VipRequestManager.init(context);
    }

    /**
     * 获取云推送设备ID
     *
     * @return 返回云推送实例设备ID
     */
    public String getDeviceID() {
        // Read from the security box service on every call; nothing is cached in this class.
        return SecurityBoxServiceFactory.getSecurityBoxService().getMpsDeviceId();
    }

    /**
     * 获取UTDeviceId
     *
     * @param context
     * @return String
     */
    public String getUTDeviceId(Context context) {
        // Uses the context argument, not the stored field.
        return UTDevice.getUtdid(context);
    }

    /**
     * 删除由阿里云推送创建的所有通知
     */
    public void clearNotifications() {
        TaobaoRegister.clearNotificationCreatedByAliyun(context);
    }

    /**
     * 统计方法，统计点击事件
     *
     * @param cPushMessage
     */
    public void clickMessage(CPushMessage cPushMessage) {
        // Passes the result of CPushMessage.to(cPushMessage), not the message object itself;
        // dismissMessage does the same.
        TaobaoRegister.clickMessage(CPushMessage.to(cPushMessage));
    }

    /**
     * 统计方法，统计忽略消息事件
     *
     * @param cPushMessage
     */
    public void dismissMessage(CPushMessage cPushMessage) {
        TaobaoRegister.dismissMessage(CPushMessage.to(cPushMessage));
    }

    /**
     * get alibaba cloud appKey
     *
     * @return
     */
    public String getAppKey() {
        return SecurityBoxServiceFactory.getSecurityBoxService().getAppKey();
    }

    /**
     * 设置appSecret
     */
    public void setAppSecret(String appSecret) {
        // Writes to the same security box service that getAppKey reads from.
        SecurityBoxServiceFactory.getSecurityBoxService().setAppSecret(appSecret);
    }

    /**
     * 设置appkey
     */
    public void setAppkey(String appKey) {
        SecurityBoxServiceFactory.getSecurityBoxService().setAppKey(appKey);
    }

    /**
     * 设置调试模式
     */
    public void setDebug(boolean debug) {
        // Goes to a static global setter, so the flag is shared by every instance.
        MpsGlobalSetter.setDebug(debug);
    }

    /**
     * 设置免打扰时段
     */
    public void setDoNotDisturb(int startHour, int startMinute, int endHour, int endMinute, final CommonCallback callback) {
        // With startHour 22, startMinute 0, endHour 7 and endMinute 30, the log reads
        // "setDoNotDisturb 22:0-7:30", because minutes are not zero-padded.
        sLogger.d("setDoNotDisturb " + startHour + ":" + startMinute + "-" + endHour + ":" + endMinute);
        // Adapts the caller's CommonCallback to the emas CommonCallback that TaobaoRegister takes;
        // unlike the channel toggles, callback is not null-checked here, so it must be non-null.
        TaobaoRegister.setDoNotDisturb(startHour, startMinute, endHour, endMinute, new com.aliyun.ams.emas.push.CommonCallback() {
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                callback.onFailed(errorCode, errorMessage);
            }

            @Override
            public void onSuccess(String response) {
                callback.onSuccess(response);
            }
        });
    }

    /**
     * 开启或关闭免打扰模式
     */
    public void setDoNotDisturbMode(boolean enabled) {
        TaobaoRegister.setDoNotDisturbMode(enabled);
    }

    /**
     * 设置通知大图标
     */
    public void setNotificationLargeIconId(Bitmap largeIcon) {
        // The argument is a Bitmap, passed on as the large icon bitmap rather than as a resource
        // id.
        MpsGlobalSetter.setNotificationLargeIconBitmap(largeIcon);
    }

    /**
     * 设置通知小图标
     */
    public void setNotificationSmallIconId(int iconId) {
        MpsGlobalSetter.setNotificationSmallIconId(iconId);
    }

    /**
     * 设置通知铃声路径
     */
    public void setNotificationSoundPath(String soundPath) {
        MpsGlobalSetter.setNotificationSoundPath(soundPath);
    }

    /**
     * 设置自定义消息接收服务
     */
    public void setPushIntentService(Class serviceClass) {
        TaobaoRegister.setPushMsgReceiveService(serviceClass);
    }

    /**
     * 设置安全保镖授权码
     */
    public void setSecurityGuardAuthCode(String authCode) {
        AmsGlobalSetter.setSecurityGuardAuthCode(authCode);
    }

    /**
     * 关闭推送通道
     *
     * @param callback
     */
    public void turnOffPushChannel(final CommonCallback callback) {
        // Runs three stages in sequence: status check, agoo unbind, then VIP unbind. A null
        // callback is allowed and silences every outcome.
        checkPushChannelStatus(new CommonCallback() {
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                if (callback != null) {
                    // A failed status check is reported with its own code and message unchanged,
                    // and no unbinding is attempted.
                    callback.onFailed(errorCode, errorMessage);
                }
            }

            @Override
            public void onSuccess(String status) {
                // Only the exact string "off" skips the work. Any other status goes on to unbind,
                // and status must be non-null here.
                if (status.equals("off")) {
                    sLogger.d("already off. return");
                    if (callback != null) {
                        // The success response here is the status string itself, "off", rather
                        // than a server response.
                        callback.onSuccess(status);
                    }

                } else {
                    // The agoo unbind happens first; the VIP unbind is only attempted after it
                    // succeeds.
                    TaobaoRegister.unbindAgoo(context, new ICallback() {
                        @Override
                        public void onSuccess() {
                            VipRequestManager.getInstance().unbindVip(new com.alibaba.sdk.android.push.CommonCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    if (callback != null) {
                                        // Full success reports the VIP unbind response, not the
                                        // earlier status.
                                        callback.onSuccess(response);
                                    }

                                }

                                @Override
                                public void onFailed(String errorCode, String errorMessage) {
                                    // roll back the agoo unbinding before reporting the failure
                                    TaobaoRegister.bindAgoo(context, new ICallback() {
                                        @Override
                                        public void onSuccess() {
                                            if (callback != null) {
                                                // The rollback succeeded, so the caller gets the
                                                // original VIP error code and message.
                                                callback.onFailed(errorCode, errorMessage);
                                            }
                                        }

                                        @Override
                                        public void onFailure(String errorCode, String errorMessage) {
                                            if (callback != null) {
                                                // The rollback failed as well, so the rollback's own
                                                // error details are dropped and the fixed
                                                // VIP_UNBIND_AGOO_EXCEPTION code and message are
                                                // reported.
                                                callback.onFailed(String.valueOf(VIPErrorEnum.VIP_UNBIND_AGOO_EXCEPTION.getErrorCode()), VIPErrorEnum.VIP_UNBIND_AGOO_EXCEPTION.getErrorMessage());
                                            }
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onFailure(String errorCode, String errorMessage) {
                            sLogger.d("unbindAgoo fail");
                            if (callback != null) {
                                // The agoo error message is kept, but its code is replaced by
                                // VIP_UNBIND_AGOO_EXCEPTION's code; the VIP unbind never runs.
                                callback.onFailed(String.valueOf(VIPErrorEnum.VIP_UNBIND_AGOO_EXCEPTION.getErrorCode()), errorMessage);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 开启云推送通道
     *
     * @param callback
     */
    public void turnOnPushChannel(final CommonCallback callback) {
        // As in turnOffPushChannel, the exact status "on" returns early. Binding runs after a
        // successful check for any other status.
        checkPushChannelStatus(new CommonCallback() {
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                if (callback != null) {
                    // A failed status check is passed through unchanged, and no binding is
                    // attempted.
                    callback.onFailed(errorCode, errorMessage);
                }
            }

            @Override
            public void onSuccess(String status) {
                if (status.equals("on")) {
                    sLogger.d("already on. return");
                    if (callback != null) {
                        // Reports the status string "on" as the success response.
                        callback.onSuccess(status);
                    }
                    // This return ends the handler, so the bind below runs only when the status
                    // differs from "on".
                    return;
                }
                // Order mirrors turnOffPushChannel: agoo bind first, then the VIP bind only if it
                // succeeds.
                TaobaoRegister.bindAgoo(context, new ICallback() {

                    @Override
                    public void onSuccess() {
                        VipRequestManager.getInstance().bindVip(new com.alibaba.sdk.android.push.CommonCallback() {
                            @Override
                            public void onSuccess(String response) {
                                if (callback != null) {
                                    // Full success reports the VIP bind response.
                                    callback.onSuccess(response);
                                }
                            }

                            @Override
                            public void onFailed(String errorCode, String errorMessage) {
                                // roll back the agoo binding before reporting the failure
                                TaobaoRegister.unbindAgoo(context, new ICallback() {
                                    @Override
                                    public void onSuccess() {
                                        if (callback != null) {
                                            // The agoo binding was undone, so the caller gets the
                                            // original VIP bind error unchanged.
                                            callback.onFailed(errorCode, errorMessage);
                                        }
                                    }

                                    @Override
                                    public void onFailure(String errorCode, String errorMessage) {
                                        if (callback != null) {
                                            // Both the VIP bind and the rollback failed, so the
                                            // fixed VIP_BIND_AGOO_EXCEPTION code and message
                                            // replace both errors.
                                            callback.onFailed(String.valueOf(VIPErrorEnum.VIP_BIND_AGOO_EXCEPTION.getErrorCode()), VIPErrorEnum.VIP_BIND_AGOO_EXCEPTION.getErrorMessage());
                                        }
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        if (callback != null) {
                            // The agoo error message is kept with VIP_BIND_AGOO_EXCEPTION's code;
                            // the VIP bind is not attempted.
                            callback.onFailed(String.valueOf(VIPErrorEnum.VIP_BIND_AGOO_EXCEPTION.getErrorCode()), errorMessage);
                        }
                    }
                });
            }
        });
    }

    /**
     * 检测推送通道状态
     *
     * @param callback
     */
    public void checkPushChannelStatus(com.alibaba.sdk.android.push.CommonCallback callback) {
        // Both channel toggles go through this method, so the status string it delivers decides
        // whether they act; that string is compared exactly, case-sensitively, against "on" and
        // "off".
        VipRequestManager.getInstance().checkPushChannelStatus(callback);
    }

    /**
     * notify app start
     *
     * @param context
     */
    public void onAppStart(Context context) {
        // Uses the context argument, not the field stored at construction.
        VipRequestManager.getInstance().onAppStart(context);
    }

    /**
     * bind account
     *
     * @param account
     * @param callback
     */
    public void bindAccount(String account, CommonCallback callback) {
        // Forwards the account and callback unchanged; this does not call storeAccount, so the
        // locally stored account is not updated here.
        VipRequestManager.getInstance().bindAccount(account, callback);
    }

    /**
     * unbind account
     *
     * @param callback
     */
    public void unbindAccount(final CommonCallback callback) {
        VipRequestManager.getInstance().unbindAccount(callback);
    }

    /**
     * bind alias
     *
     * @param alias
     * @param callback
     */
    public void addAlias(String alias, CommonCallback callback) {
        // Forwarded as is; any checks on the alias happen inside VipRequestManager, not in this
        // class.
        VipRequestManager.getInstance().addAlias(alias, callback);
    }

    /**
     * query alias list
     *
     * @param callback
     */
    public void listDeviceAliases(CommonCallback callback) {
        VipRequestManager.getInstance().listDeviceAliases(callback);
    }

    /**
     * set phone number
     *
     * @param phoneNumber
     * @param callback
     */
    public void bindPhoneNumber(String phoneNumber, CommonCallback callback) {
        VipRequestManager.getInstance().bindPhoneNumber(phoneNumber, callback);
    }

    /**
     * unbind phone number
     *
     * @param callback
     */
    public void unbindPhoneNumber(CommonCallback callback) {
        VipRequestManager.getInstance().unbindPhoneNumber(callback);
    }

    /**
     * remove alias
     *
     * @param alias
     * @param callback
     */
    public void removeAlias(String alias, CommonCallback callback) {
        VipRequestManager.getInstance().removeAlias(alias, callback);
    }

    /**
     * store account
     *
     * @param account
     */
    public void storeAccount(String account) {
        // Writes only to local storage under the key "mps_account" and binds nothing on the
        // server; bindAccount is a separate call.
        SecurityBoxServiceFactory.getSecurityBoxService().writeKey("mps_account", account);
    }

    /**
     * get account
     *
     * @return
     */
    public String getAccount() {
        // Reads the same "mps_account" key that storeAccount writes, returning whatever readKey
        // gives when nothing has been stored.
        return SecurityBoxServiceFactory.getSecurityBoxService().readKey("mps_account");
    }

    /**
     * query tag list by type
     *
     * @param type
     * @param callback
     */
    public void listTags(int type, CommonCallback callback) {
        // The type is forwarded without any range check in this class.
        VipRequestManager.getInstance().listTags(type, callback);
    }

    /**
     * bind tag to target
     *
     * @param type
     * @param tags
     * @param target
     * @param callback
     */
    public void bindTagToTarget(int type, String[] tags, String target, CommonCallback callback) {
        // The tags array and the target are passed on as given, with no null or empty checks here.
        VipRequestManager.getInstance().bindTagToTarget(type, tags, target, callback);
    }

    /**
     * unbind tag from target
     *
     * @param type
     * @param tags
     * @param target
     * @param callback
     */
    public void unbindTagFromTarget(int type, String[] tags, String target, CommonCallback callback) {
        // Mirrors bindTagToTarget with the same arguments, forwarded unchecked.
        VipRequestManager.getInstance().unbindTagFromTarget(type, tags, target, callback);
    }
}
