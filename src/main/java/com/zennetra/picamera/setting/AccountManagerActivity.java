/*
 * Account settings screen. It shows the cached user row whose OpenId matches the current access
 * token. On every resume it asks the server whether a password exists, which decides whether the
 * password row opens the change screen or the initial-setup screen. Deleting the account runs
 * through a confirmation dialog, an IoT unregister request, an HTTP unregister retried on failure
 * and an SDK logout. Local cleanup then clears the user row and the token, and the app returns to
 * login. loadUserInfo and checkPasswordState write to views assigned in initViews2, so those
 * fields must exist before their results arrive.
 */
package com.zennetra.picamera.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.bumptech.glide.Glide;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.bind.UnregisterAccountRequest;
import com.zennetra.picamera.data.DeviceRecord2;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.greendao.database.TbUserDao;
import com.zennetra.picamera.iotrequest.ApiRequest;
import com.zennetra.picamera.iotrequest.IoTResult;
import com.zennetra.picamera.iotrequest.RequestCallback;
import com.zennetra.picamera.iotrequest.RequestSender;
import com.zennetra.picamera.login.PasswordUpdateActivity;
import com.zennetra.picamera.login.PasswordUpdateByOldActivity;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.auth.LoginBusiness2;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.LoginTypeHelper;
import com.zennetra.picamera.utils.ToastUtils;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class AccountManagerActivity extends BaseActivity implements View.OnClickListener, CenterDialog.ButtonListener {

    private static final String TAG = "AccountManagerActivity";

    private ImageView userPhotoView;
    private CommonSettingItemView3 nameItemView;
    private CommonSettingItemView3 phoneItemView;
    /**
     * Confirmation dialog for account deletion: the left button confirms and reaches onLeftClick,
     * while the right button keeps the account and reaches onRightClick.
     */
    private CenterDialog centerDialog;
    private CommonSettingItemView2 passwordItemView;
    private LoadingView loadingView;
    /**
     * Holds only the subscription of the deletion chain started in onLeftClick, so that onStop can
     * dispose it.
     */
    private Disposable disposable;
    /**
     * Starts true, so if checkPasswordState has not answered yet or failed, the password row opens
     * the change-by-old-password screen.
     */
    private boolean hasPassword = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);
        onPrepare();
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        loadUserInfo();
    }


    @Override
    protected void initViews2() {
        findViewById(R.id.view_logout).setOnClickListener(this);
        findViewById(R.id.view_operation_log).setOnClickListener(this);
        userPhotoView = findViewById(R.id.view_user_photo);
        nameItemView = findViewById(R.id.view_setting_name);
        phoneItemView = findViewById(R.id.view_setting_phone);
        passwordItemView = findViewById(R.id.view_change_password);
        loadingView = findViewById(R.id.view_loading);
        passwordItemView.setOnClickListener(this);
        centerDialog = new CenterDialog();
        centerDialog.setTitle(getString(R.string.alert));
        centerDialog.setHintText(getResources().getString(R.string.cancel_current_account_hint));
        // The confirm-delete button starts disabled. Both button clicks are routed to this
        // activity through setListener below.
        centerDialog.setLeftEnabled(false);
        centerDialog.setLeftText(getString(R.string.confirm_cancel_account), false);
        centerDialog.setRightText(getString(R.string.continues_use), true);
        centerDialog.setCheckText(getString(R.string.please_careful_reading));
        centerDialog.setListener(this);

        // When CommonUtils.isEnabled() is true the operation-log row is hidden, so its branch in
        // onClick cannot be reached by tapping.
        if (CommonUtils.isEnabled()){
            findViewById(R.id.view_operation_log).setVisibility(View.GONE);
        }
    }

    private void loadUserInfo() {
        // Queries the user table on the io scheduler for rows whose OpenId equals the current
        // access token and emits only the first. With no rows it completes without onNext, so the
        // views keep their layout defaults. Errors are ignored by the empty onError.
        Observable.create(new ObservableOnSubscribe<DeviceRecord2>() {
            @Override
            public void subscribe( ObservableEmitter<DeviceRecord2> emitter) throws Exception {
                TbUserDao dao = App.getInstance().getDaoSession().getTbUserDao();
                String openId = LoginBusiness2.getInstance().getAccessToken();
                List<DeviceRecord2> records = dao.queryBuilder().where(TbUserDao.Properties.OpenId
                        .eq(openId)).orderAsc(TbUserDao.Properties.OpenId).list();
                if (records.size()>0){
                    DeviceRecord2 deviceRecord2 = records.get(0);
                    emitter.onNext(deviceRecord2);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DeviceRecord2>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DeviceRecord2 deviceRecord2) {
                        if (deviceRecord2!=null){
                            // The name row shows getMac(), the phone row shows getUpdatedAt()
                            // formatted to minutes, and Glide loads the avatar from getVersion()
                            // with the default account picture as placeholder.
                            nameItemView.setRightTitle(deviceRecord2.getMac());
                            phoneItemView.setRightTitle(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(deviceRecord2.getUpdatedAt()));
                            Glide.with(userPhotoView).asDrawable().placeholder(R.drawable.my_account_pic).load(deviceRecord2.getVersion()).into(userPhotoView);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a password screen refreshes both the row title
        // and hasPassword.
        checkPasswordState();
    }

    private void checkPasswordState() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setHint(getString(R.string.loading));
        Single.create(new SingleOnSubscribe<BaseResponse>() {
            @Override
            public void subscribe(SingleEmitter<BaseResponse> emitter) throws Exception {
                // Blocking call, made safe by subscribeOn(io). A null response or body is replaced
                // by a new BaseResponse, because a Single may not emit null.
                Response<BaseResponse> execute = RetrofitClients.getMainApi().checkPasswordNull().execute();
                emitter.onSuccess(execute != null && execute.body() != null?
                        execute.body():new BaseResponse());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
            @Override
            public void accept(BaseResponse response) throws Exception {
                AppLog.debug(TAG,"passwordNullCheck:"+response);
                // The request can outlive the activity, so results are dropped once it is
                // destroyed.
                if (isDestroyed()){
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // Only code 200 counts as having a password. Any other code switches the row to
                // "set password" and makes onClick open the initial-password screen.
                if (200==response.getCode()){
                    passwordItemView.setMainTitle(getString(R.string.change_account_password));
                    hasPassword = true;
                }else {
                    passwordItemView.setMainTitle(getString(R.string.setting_account_password));
                    hasPassword = false;
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                AppLog.debug(TAG,"throwable:"+throwable.toString());
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    public static void start(Context context){
        Intent intent = new Intent(context, AccountManagerActivity.class);
        context.startActivity(intent);
    }
    @Override
    public void onClick(View v) {
        // Opening the dialog is the only way into the deletion flow; the actual request starts in
        // onLeftClick.
        if (v.getId()==R.id.view_logout){//注销账号
            UmengEventReporter.onCommonSettingUnregisterAccountClick(this);
            FragmentManager fragmentManager = getSupportFragmentManager();
            centerDialog.show(fragmentManager,null);
        }else if (v.getId()==R.id.view_change_password){
            if (hasPassword){
                PasswordUpdateByOldActivity.start(this);
            }else {
                PasswordUpdateActivity.launchInitPassword(this);
            }

        }else if (v.getId()==R.id.view_operation_log){ //操作日志
            OperationLogActivity.start(this);
        }
    }


    @Override
    public void onLeftClick(CenterDialog dialog) {
        // Runs after the user confirms deletion. The IoT-side unregister is sent first, and the
        // server-side steps run only if it returns code 200.
        centerDialog.dismiss();
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setHint(getString(R.string.account_delete));
        RequestSender<UnregisterAccountRequest, Object> sender = new RequestSender<>();
        sender.setRequestInfo(new UnregisterAccountRequest()).send(new RequestCallback<UnregisterAccountRequest, Object>() {
            @Override
            public void onTimeout(ApiRequest<UnregisterAccountRequest> apiRequest) {
                ToastHelper2.showToast(getString(R.string.request_timeout));
                centerDialog.dismiss();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(ApiRequest<UnregisterAccountRequest> request,
                                  Exception e) {

                AppLog.info(TAG, "onFailed: " + e.getMessage());
                ToastHelper2.showToast(e.getLocalizedMessage());
                centerDialog.dismiss();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(ApiRequest<UnregisterAccountRequest> apiRequest,
                                   IoTResult<Object> result) {

                if(result.getCode() == 200) {
                    // retry(3) resubscribes on error, giving up to four unregister attempts before
                    // onError. logoutCompletable then runs after a successful unregister.
                    // doFinally runs the cleanup on completion, error or disposal, so the local
                    // user row and token are cleared whatever the outcome.
                    unregisterCompletable().retry(3)
                            .observeOn(Schedulers.io())
                            .andThen(logoutCompletable())
                            .observeOn(Schedulers.io())
                            .doFinally(createFinishAction())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new CompletableObserver() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    // Stored so that onStop can cancel the chain; disposing also
                                    // triggers the doFinally cleanup but skips the navigation to
                                    // login.
                                    disposable = d;
                                }

                                @Override
                                public void onComplete() {
                                    AppLog.debug(TAG, "onComplete: ");
                                    loadingView.setVisibility(View.GONE);
                                    ToastUtils.logOperation(getString(R.string.log_delete_account));
                                    // After a full success the deletion is logged as an operation
                                    // before the app returns to the login screen.
                                    LoginTypeHelper.startLoginActivity(AccountManagerActivity.this);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    e.printStackTrace();
                                    loadingView.setVisibility(View.GONE);
                                    // Even when every unregister attempt fails, local data has
                                    // already been cleared by doFinally, so the user is sent to
                                    // login anyway.
                                    LoginTypeHelper.startLoginActivity(AccountManagerActivity.this);
                                }
                            });
                }else {
                    // A non-200 IoT result only hides the loading view; the dialog is already
                    // dismissed and no message is shown.
                    loadingView.setVisibility(View.GONE);
                }

            }

            @Override
            public boolean runOnUiThread() {
                // Returning true makes RequestSender deliver these callbacks on the main thread,
                // which the direct view updates here depend on.
                return true;
            }

            @Override
            public Class<Object> getDataType() {
                return Object.class;
            }
        });
    }

    @Override
    public void onRightClick(CenterDialog dialog) {
        centerDialog.dismiss();
    }



    @Override
    protected void onStop() {
        super.onStop();
        // Dispose is only needed while a deletion is running; otherwise disposable is null or
        // already finished.
        if (disposable!=null){
            disposable.dispose();
        }
    }

    /**
     * Completes on both logout success and logout failure, so a failed logout never stops the
     * chain or reaches onError.
     */
    public Completable logoutCompletable(){
       return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter emitter) throws Exception {
                LoginBusiness.logout(new ILogoutCallback() {
                    @Override
                    public void onLogoutSuccess() {
                        emitter.onComplete();
                    }

                    @Override
                    public void onLogoutFailed(int code, String error) {
                        emitter.onComplete();
                    }
                });
            }

        });
    }



    /**
     * Deletes the user row before clearing the token, because deleteLocalUser reads the access
     * token to find the row to delete; in the reverse order it would match the cleared value.
     */
    public Action createFinishAction(){
        return new Action() {
            @Override
            public void run() throws Exception {
                deleteLocalUser();
                LoginBusiness2.getInstance().clearLocalToken();
            }
        };
    }

    /**
     * Completes only for HTTP 200 with a body whose isSuccess() is true. Any other response
     * becomes an IOException carrying the response text, which lets retry(3) try again.
     */
    public Completable unregisterCompletable() {
        return Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(final CompletableEmitter emitter) throws Exception {
                try {
                    Response<BaseResponse> response = RetrofitClients.getMainApi().unregister()
                            .execute();
                    if (response.code() == 200 && response.body()!=null
                            && response.body().isSuccess()){
                        emitter.onComplete();
                    }else {
                        emitter.onError(new IOException(response.toString()));
                    }
                } catch (IOException e) {
                    // Once the chain is disposed, the error is only logged rather than emitted,
                    // because an error after disposal cannot reach the subscriber.
                    if (!emitter.isDisposed()){
                        emitter.onError(e);
                    }else {
                        AppLog.debug(TAG,"subscribe: emitter no dispose");
                    }
                }
            }
        });
    }

    public  void deleteLocalUser() {
        String openId = LoginBusiness2.getInstance().getAccessToken();
        TbUserDao dao = App.getInstance().getDaoSession().getTbUserDao();
        // Deletes every row whose OpenId matches the current token with a single SQL delete,
        // without detaching cached entities from greenDAO's identity scope.
        dao.queryBuilder().where(TbUserDao.Properties.OpenId.eq(openId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
