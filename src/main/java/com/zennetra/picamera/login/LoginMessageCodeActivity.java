/*
 * Runs the phone-number login page: the user gets a one-time code by text message and then logs in
 * with it. Input watchers turn the send-code and confirm buttons on and off. sendMessageCode posts
 * the code request, and requestLogin posts the login on an RxJava io thread with results handled
 * on the main thread. Each subscription goes into the shared disposables set, which onDestroy
 * clears. Server answers with code 11144 hide the spinner and hand a countdown to loginLimitView,
 * while a successful login stores the login type and token info.
 */
package com.zennetra.picamera.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.banner.BannerPage;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.login.model.ErrorMessages;
import com.zennetra.picamera.login.model.ExpireTimeResponse;
import com.zennetra.picamera.login.model.LoginRequest;
import com.zennetra.picamera.login.view.LoginMessageCodeInputView;
import com.zennetra.picamera.login.view.LoginPhoneInputView2;
import com.zennetra.picamera.login.view.PasswordTextWatcher;
import com.zennetra.picamera.login.view.ProtocolView;
import com.zennetra.picamera.mine.ProtocolActivity;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.api.UserApi;
import com.zennetra.picamera.skyhttp.auth.RefreshTokenInfo;
import com.zennetra.picamera.skyhttp.auth.TokenResponse;
import com.zennetra.picamera.utils.AgreementStore;
import com.zennetra.picamera.utils.AppInstallChecker;
import com.zennetra.picamera.utils.AppPreferences;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.LoginTypeHelper;
import com.zennetra.picamera.utils.ToastUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.LoginLimitView;
import com.zennetra.picamera.view.RegionView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.net.UnknownHostException;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;

public class LoginMessageCodeActivity extends BaseLoginActivity implements View.OnClickListener, TextView.OnEditorActionListener {

	private final static String logTag = LoginMessageCodeActivity.class.getSimpleName();
	/**
	 * Read once when the class loads; while it is true, both start methods open LoginPwdActivity
	 * instead of this page.
	 */
	private final static boolean debugMode = CommonUtils.isEnabled();

	private LoginMessageCodeInputView messageCodeInput = null;
	private LoginPhoneInputView2 phoneInput = null;
	private RegionView regionView = null;
	private TextView confirmButton = null;

	private ProtocolView protocolView;
	/**
	 * Shows the wait period the server imposes after a rejected request; it is fed milliseconds
	 * computed from a seconds value in the response.
	 */
	private LoginLimitView loginLimitView;

	/**
	 * Built once in initViews2 and replayed on protocolView whenever an action needs the unchecked
	 * agreement box.
	 */
	private Animation shakeAnimation;

	public static void start(Context context) {
		if (debugMode) {
			LoginPwdActivity.start(context);
		} else {
			context.startActivity(new Intent(context, LoginMessageCodeActivity.class));
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TASK only has an effect together with FLAG_ACTIVITY_NEW_TASK; the pair
	 * removes the activities already in the task, so this page becomes its root and Back cannot
	 * return to them. NEW_TASK also lets a non-activity context call this.
	 */
	public static void startAsNewTask(Context context) {
		if (debugMode) {
			LoginPwdActivity.startNewTask(context);
		} else {
			Intent intent = new Intent(context, LoginMessageCodeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login_message_code);
	}



	@Override
	protected void onResume() {
		super.onResume();
		// Falls back to an empty region name when no region info is stored. regionView is assigned
		// in initViews2, so that method must have run before this one.
		String region = "";
		if(App.getInstance().getRegionInfo()!=null){
			region = App.getInstance().getRegionInfo().getCountryName();
		}

		regionView.setRegion(region);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Every request subscription is added to disposables in onSubscribe. Clearing it on
		// destroy keeps send-code and login callbacks from touching the views of a closed page,
		// while a page left for another app still takes the answer.
		disposables.clear();
	}

	@Override
	protected void initViews2() {
		regionView = (RegionView) findViewById(R.id.view_region);
		regionView.setaClass(getClass());


		messageCodeInput = (LoginMessageCodeInputView) findViewById(R.id.view_message_code_input);
		messageCodeInput.setOnEditorActionListener(this);

		phoneInput = (LoginPhoneInputView2) findViewById(R.id.view_phone_no_input);
		phoneInput.setOnEditorActionListener(this);

		loadingView = (LoadingView) findViewById(R.id.view_loading);

		protocolView = (ProtocolView) findViewById(R.id.view_user_protocol);

		confirmButton = (TextView) findViewById(R.id.view_confirm);
		loginLimitView = (LoginLimitView)findViewById(R.id.view_login_limit);

		// The view slides from 0 to 15 pixels on the x axis only; CycleInterpolator(3) makes it go
		// back and forth three times within the 500 ms duration.
		shakeAnimation = new TranslateAnimation(0.0f, 15.0f, 0.0f, 0.0f); // 水平抖动
		shakeAnimation.setInterpolator(new CycleInterpolator(3));
		shakeAnimation.setDuration(500);

		protocolView.setOnProtocolTextClickListener(new ProtocolView.ProtocolTextListener() {
			@Override
			public void onPolicyClick() {


				UmengEventReporter.onLoginPagePrivacyProtocolClick(LoginMessageCodeActivity.this);
				//隐私政策链接
				ProtocolActivity.start(LoginMessageCodeActivity.this, "https://global-sf.iot-cloud.example/privacypolicy/api/getLastPolicy?policyType=cloud_app_private");
			}

			@Override
			public void onProtocolClick() {

				UmengEventReporter.onLoginPageUserServiceProtocolClick(LoginMessageCodeActivity.this);
				//用户协议链接
				ProtocolActivity.start(LoginMessageCodeActivity.this, "https://global-sf.iot-cloud.example/privacypolicy/api/getLastPolicy?policyType=cloud_app_service");

			}
		});

		// The confirm and send-code buttons start disabled; the text watchers below are the only
		// code here that enables them.
		confirmButton.setEnabled(false);
		confirmButton.setOnClickListener(this);

		messageCodeInput.setSendCaptchaViewEnable(false);
		messageCodeInput.setSendMessageCodeClickListener(sendCodeClickListener);

		findViewById(R.id.view_account_login).setOnClickListener(this);

		findViewById(R.id.view_wechat_icon).setOnClickListener(this);

		// A non-empty phone number enables the send-code button only while no countdown is
		// running, so typing during the 60 s wait cannot offer a second send. Confirm needs both
		// fields non-empty.
		phoneInput.addInputTextWatcher(new PasswordTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				boolean enable = !TextUtils.isEmpty(s);
				if (messageCodeInput.isCounting() == false) {
					messageCodeInput.setSendCaptchaViewEnable(enable);
				}

				confirmButton.setEnabled(enable && !TextUtils.isEmpty(messageCodeInput.getMessageCode()));
			}
		});

		// Mirrors the phone watcher: confirm becomes enabled only when this code field and the
		// phone field both have text.
		messageCodeInput.addInputTextWatcher(new PasswordTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				confirmButton.setEnabled(!TextUtils.isEmpty(s) && !TextUtils.isEmpty(phoneInput.getPhoneNo()));
			}
		});

		// Fills in the phone number saved by an earlier login, if one was stored.
		String phoneNo = AppPreferences.getLoginPhoneNumber(this);
		if (!TextUtils.isEmpty(phoneNo)) {
			phoneInput.setPhoneNo(phoneNo);
		}
		if(CommonUtils.isEnabled()){
			regionView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAliTokenInvalid() {
		AppLog.warn(logTag, "onAliIoTTokenInvalid: invalid in login page, ignore.");
	}

	@Override
	public void onAppConfigReady(BannerPage appConfig) {
		// The boolean passed is true exactly when no banner config arrived. finish() removes the
		// login page so Back from home does not return to it.
		HomeActivity.startHomeWithBannerForeground(this, (appConfig == null), appConfig);
		finish();
	}

	@Override
	public void onSkyRefreshTokenInvalid() {
		AppLog.warn(logTag, "onSkyRefreshTokenInvalid: invalid in login page, ignore.");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// view_texture_player has its own branch that deliberately does nothing.
		if (id == R.id.view_confirm) {
			UmengEventReporter.onLoginPageLoginClick(this);
			requestLogin(phoneInput.getPhoneNo(), messageCodeInput.getMessageCode());
		} else if (id == R.id.view_texture_player) {
			// do nothing
		}  else if (id == R.id.view_account_login) {
			LoginPwdActivity.start(this);
		}else if (id == R.id.view_wechat_icon) {
			handleWechatLogin();
		}

	}

	/**
	 * The agreement box is checked before the install check, so an unchecked box always gets the
	 * shake and the agree hint. Only the path that calls startWechatLogin returns without showing
	 * a toast.
	 */
	private void handleWechatLogin(){
		String message = null;
		if(protocolView.isProtocolChecked()==false){
			protocolView.startAnimation(shakeAnimation);
			message = getString(R.string.login_after_agree);
		}else{
			if(AppInstallChecker.isInstalled("com.tencent.mm")){
				startWechatLogin();
				return;
			}else{
				message = getString(R.string.hint_wechat_not_installed);
			}
		}

		ToastHelper2.showToast(message);
	}

	/**
	 * Validates the number before anything is sent. The 60 000 ms countdown starts before the
	 * request, so the button is locked at once; failure paths in sendMessageCode call
	 * stopCountDown so the user can try again.
	 */
	private View.OnClickListener sendCodeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String phoneNo = LoginMessageCodeActivity.this.phoneInput.getPhoneNo();
			if (TextUtils.isEmpty(phoneNo)) {
				ToastHelper2.showToast(LoginMessageCodeActivity.this.getString(R.string.please_input_phone_number));
				return;
			}
			if(CommonUtils.isValidAccount(phoneNo)==false){
				ToastHelper2.showToast(LoginMessageCodeActivity.this.getString(R.string.phone_number_incorrect));
				return;
			}
			long countMillis = 60 * 1000;
			LoginMessageCodeActivity.this.messageCodeInput.startCountDown(countMillis);
			sendMessageCode(phoneNo);
		}
	};

	/**
	 * The JSON body always holds phone and devTenantId; phoneCode is added only when getPhoneCode
	 * returns a non-empty value.
	 */
	private void sendMessageCode(String phoneNo) {
		AppLog.debug(logTag, "phoneNo: " + phoneNo);

		UserApi dnsApi = RetrofitClients.getDnsApi();
		JsonObject jsonObject = new JsonObject();
		String phoneCode = getPhoneCode();
		if (!TextUtils.isEmpty(phoneCode)) {
			jsonObject.addProperty("phoneCode", phoneCode);
		}
		jsonObject.addProperty("phone", phoneNo);
		jsonObject.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
		RequestBody body = RequestBodyUtils.jsonObjectBody(jsonObject);
		dnsApi.sendCaptcha(body)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Observer<ExpireTimeResponse>() {
				@Override
				public void onSubscribe(Disposable d) {
					disposables.add(d);
				}

				@Override
				public void onNext(ExpireTimeResponse result) {
					String message = null;
					// For code 200 the method returns early and the countdown keeps running. Every
					// code other than 11144 and 200 falls through to a toast and stopCountDown, so
					// the user can ask for a code again at once.
					if (11204 == result.getCode()) {
						message = ErrorMessages.getErrorMessage(result.getCode(), (getString(R.string.failure_business_busy)));
					} else if (11144 == result.getCode()) {
						// 受限：按服务端给出的秒数显示限制倒计时
						int expireTime = 60;
						// The server sends the wait as a string of seconds: "30" gives 30 and a 30
						// 000 ms limit countdown. A missing data object or non-numeric text leaves
						// the default 60, which is 60 000 ms.
						if (result.getData() != null) {
							try {
								expireTime = Integer.valueOf(result.getData().getExpireTime());
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
						loadingView.setVisibility(View.INVISIBLE);
						messageCodeInput.stopCountDown();
						loginLimitView.startCountDown(expireTime * 1000);
						return;
					} else if (200 == result.getCode()) {
						return;
					} else {
						// Uses the server's msg when it is non-empty and the generic send-failure
						// text otherwise; ErrorMessages receives this text as its default.
						message = ErrorMessages.getErrorMessage(result.getCode(), TextUtils.isEmpty(result.getMsg()) ? getString(R.string.failure_send_message_code) : result.getMsg());
					}
					ToastHelper2.showToast(message);
					messageCodeInput.stopCountDown();
				}

				@Override
				public void onError(Throwable e) {
					AppLog.info(logTag, "onError :" + e.getMessage());
					e.printStackTrace();
					// A failed host lookup is reported as a lost connection; any other error gets
					// the generic send-failure text.
					ToastHelper2.showToast((e instanceof UnknownHostException) ? (getString(R.string.internet_disconnect)) : getString(R.string.failure_send_message_code));
					messageCodeInput.stopCountDown();
				}

				@Override
				public void onComplete() {
				}
			});
	}

	/**
	 * The checks run in a fixed order: empty phone, invalid phone, empty code, then the unchecked
	 * agreement. Only the first failure is shown, and the spinner is not shown until every check
	 * passes.
	 */
	private void requestLogin(String phoneNo, String messageCode) {
		if (TextUtils.isEmpty(phoneNo)) {
			ToastHelper2.showToast(getString(R.string.please_input_phone_number));
			return;
		}
		if(CommonUtils.isValidAccount(phoneNo)==false){
			ToastHelper2.showToast(getString(R.string.phone_number_incorrect));
			return;
		}
		if (TextUtils.isEmpty(messageCode)) {
			ToastHelper2.showToast(getString(R.string.invalid_message_code, messageCode));
			return;
		}
		if(protocolView.isProtocolChecked()==false){
			protocolView.startAnimation(shakeAnimation);
			ToastHelper2.showToast(getString(R.string.login_after_agree));
			return;
		}

		// Focus is cleared from both fields before the spinner appears and the request starts.
		phoneInput.clearFocus();
		messageCodeInput.clearFocus();
		loadingView.setVisibility(View.VISIBLE);

		// call.execute() blocks, so it runs in Observable.create on Schedulers.io(). An exception
		// thrown inside subscribe goes to the observer's onError on the main thread.
		Observable.create(new ObservableOnSubscribe<retrofit2.Response<TokenResponse>>() {
			@Override
			public void subscribe(ObservableEmitter<retrofit2.Response<TokenResponse>> emitter) throws Exception {
				AppLog.debug(logTag, "requestUserLogin subscribe. phoneNo: " + phoneNo);

				UserApi dnsApi = RetrofitClients.getDnsApi();
				String phoneCode = getPhoneCode();
				LoginRequest loginRequest = new LoginRequest(phoneCode, phoneNo,  messageCode);
				loginRequest.addTenantId("YOUR_DEV_TENANT_ID");
				RequestBody body = RequestBodyUtils.objectToJsonBody(loginRequest, LoginRequest.class);
				Call<TokenResponse> call = dnsApi
						.login(body);
				Response<TokenResponse> response = call.execute();
				emitter.onNext(response);
				emitter.onComplete();
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Response<TokenResponse>>() {
					@Override
					public void onSubscribe(Disposable d) {
						disposables.add(d);
					}

					@Override
					public void onNext(Response<TokenResponse> response) {
						TokenResponse tokenResp = null;
						AppLog.error(logTag,"login response");
						// Responses that arrive after the page was closed are dropped before any
						// view is updated. A page paused or stopped meanwhile, e.g. under a system
						// dialog or while the user is in another app, still takes the answer.
						if (isFinishing()) return;

						// Failures are checked from the outside in: HTTP status, then an empty
						// body, then the 11144 limit, then the code inside the body, then missing
						// token data. Each failure hides the spinner and returns.
						if (HttpURLConnection.HTTP_OK != response.code()) {
							Log.w(logTag, "requestUserLogin failed. http response status: " + response.code());

							ToastHelper2.showToast(ErrorMessages.getErrorMessage(response.code(), getString(R.string.loading_response_failed) + response.code()));
							loadingView.setVisibility(View.INVISIBLE);
							return;
						}

						tokenResp = response.body();
						if (tokenResp == null) {
							ToastHelper2.showToast(getString(R.string.loading_request_failed));
							loadingView.setVisibility(View.INVISIBLE);
							return;
						}
						// Same seconds-to-milliseconds conversion as in sendMessageCode, default
						// 60. The limit view takes over and no toast is shown.
						if (11144 == tokenResp.getCode()) {
							int expireTime = 60;
							if (tokenResp.getData() != null) {
								try {
									expireTime = Integer.valueOf(tokenResp.getData().getExpireTime());
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
							loadingView.setVisibility(View.INVISIBLE);
							loginLimitView.startCountDown(expireTime * 1000);
							return;
						}
						// HTTP_OK (200) is also the success value of the code inside the body, so
						// a 200 status alone does not count as a successful login.
						if (HttpURLConnection.HTTP_OK != tokenResp.getCode()) {
							Log.w(logTag, "requestUserLogin failed. http response. tokenResp code: " + tokenResp.getCode());
							ToastHelper2.showToast( ErrorMessages.getErrorMessage(tokenResp.getCode(), TextUtils.isEmpty(tokenResp.getMsg()) ? getString(R.string.loading_failed) : tokenResp.getMsg()));

							loadingView.setVisibility(View.INVISIBLE);
							return;
						}

						RefreshTokenInfo tokenInfo = tokenResp.getData();
						if (tokenInfo == null) {
							Log.w(logTag, "requestUserLogin failed. tokenInfo: null");
							ToastHelper2.showToast(getString(R.string.login_request_token_failed));
							loadingView.setVisibility(View.INVISIBLE);
							return;
						}
						// Stores the CAPTCHA enum ordinal as the last login type. If LoginType
						// constants are reordered, this stored value will point to a different
						// type.
						LoginTypeHelper.saveLastLoginType(LoginMessageCodeActivity.this, LoginTypeHelper.LoginType.CAPTCHA.ordinal());
						saveUserCookies(tokenInfo);
						ToastUtils.logOperation(LoginMessageCodeActivity.this.getString(R.string.log_login));
						// The success path leaves the spinner visible and does not finish the
						// page.
						AgreementStore.onLoginSuccess();

					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
						// Errors that reach here, such as an exception from call.execute(), are
						// shown using the throwable's own message.
						ToastHelper2.showToast(e.getMessage());
						loadingView.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onComplete() {
					}
				});
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		AppLog.debug(logTag, "onEditorAction: " + actionId);
		// NEXT on the keyboard moves focus from the phone field to the code field, and GO submits
		// the same way as the confirm button.
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			messageCodeInput.requestFocus();
		} else if (actionId == EditorInfo.IME_ACTION_GO) {
			requestLogin(phoneInput.getPhoneNo(), messageCodeInput.getMessageCode());
		}
		// Returning false does not consume the action, so the default keyboard handling still runs
		// after this.
		return false;
	}
}
