/*
 * Runs a password login screen. The account field is filled from intent extras or from the last
 * saved number, and the confirm button is enabled only while account and password are both
 * non-empty. A tap on confirm checks the input locally, then builds and executes the login request
 * on an io thread and handles the response on the main thread. A failed HTTP status, a failed body
 * code, the attempt-limit code or missing token data each ends in a toast or a countdown;
 * otherwise the login type is recorded and the token is passed to saveUserCookies. Other taps open
 * code login, account creation, password recovery or third-party sign-in that needs consent first.
 */
package com.zennetra.picamera.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;
import com.zennetra.picamera.analytics.UmengEventReporter;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.dialog.ValidateDialog;
import com.zennetra.picamera.home.HomeActivity;
import com.zennetra.picamera.banner.BannerPage;
import com.zennetra.picamera.login.model.ErrorMessages;
import com.zennetra.picamera.login.view.LoginPhoneInputView2;
import com.zennetra.picamera.login.view.PasswordEditTextView2;
import com.zennetra.picamera.login.view.PasswordTextWatcher;
import com.zennetra.picamera.login.view.ProtocolView;
import com.zennetra.picamera.mine.ProtocolActivity;
import com.zennetra.picamera.skyhttp.BaseResponseInfo;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.api.UserApi;
import com.zennetra.picamera.skyhttp.auth.RefreshTokenInfo;
import com.zennetra.picamera.skyhttp.auth.TokenResponse;
import com.zennetra.picamera.skyhttp.model.SecurityCodeInfo;
import com.zennetra.picamera.utils.AgreementStore;
import com.zennetra.picamera.utils.AppInstallChecker;
import com.zennetra.picamera.utils.AppPreferences;
import com.zennetra.picamera.utils.CommonUtils;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.utils.LoginTypeHelper;
import com.zennetra.picamera.utils.PasswordStrengthChecker;
import com.zennetra.picamera.utils.ToastUtils;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.LoginLimitView;
import com.zennetra.picamera.view.RegionView;
import com.zennetra.picamera.view.SeparatedTextLine;
import com.zennetra.picamera.view.ToastHelper2;
import com.zennetra.picamera.view.ValidateView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class LoginPwdActivity extends BaseLoginActivity implements View.OnClickListener {
	private static final String TAG = LoginPwdActivity.class.getSimpleName();

	private PasswordEditTextView2 passwordView;
	private LoginPhoneInputView2 phoneInputView;

	private TextView confirmButton;
	private TextView loginWithMsgCodeButton;

	private ProtocolView protocolView;
	private LoginLimitView loginLimitView;
	private SeparatedTextLine thirdPartyLoginLine;
	private RelativeLayout wechatIcon;
	private RelativeLayout googleIcon;

	private Animation shakeAnimation;
	private PasswordStrengthChecker passwordChecker;

	/**
	 * Both are set from the launch intent. password is overwritten on each login attempt, and the
	 * request body and the strength check in onAppConfigReady both read this same field.
	 */
	private String intentPhone;
	private String password;
	private RegionView regionView = null;

	/**
	 * Only read in onAppConfigReady; while it is false, that method goes to the home screen
	 * without testing password strength.
	 */
	private boolean needsPasswordRiskCheck = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		readIntentExtras();

		setContentView(R.layout.activity_login_password);
	}

	/**
	 * A null intent leaves both fields null, which the later TextUtils.isEmpty checks treat the
	 * same as absent extras.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			intentPhone = intent.getStringExtra("extra_phone");
			password = intent.getStringExtra("extra_password");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume; when App holds no region info, the region view shows an empty
		// name.
		String region = "";
		if (App.getInstance().getRegionInfo() != null) {
			region = App.getInstance().getRegionInfo().getCountryName();
		}
		regionView.setRegion(region);

	}

	@Override
	protected void initViews2() {
		regionView = findViewById(R.id.view_region);
		regionView.setaClass(this.getClass());
		passwordView = findViewById(R.id.view_password);
		phoneInputView = findViewById(R.id.view_phone_no_input);

		confirmButton = findViewById(R.id.view_confirm);
		loadingView = findViewById(R.id.view_loading);
		protocolView = findViewById(R.id.view_user_protocol);
		loginLimitView = findViewById(R.id.view_login_limit);

		loginWithMsgCodeButton = findViewById(R.id.view_login_with_msg_code);
		thirdPartyLoginLine = findViewById(R.id.view_third_party_login);
		wechatIcon = findViewById(R.id.view_wechat_icon);
		googleIcon = findViewById(R.id.view_google_icon);

		// Starts disabled; only the two text watchers below turn it on.
		confirmButton.setEnabled(false);
		confirmButton.setOnClickListener(this);
		loginWithMsgCodeButton.setOnClickListener(this);
		wechatIcon.setOnClickListener(this);
		googleIcon.setOnClickListener(this);

		findViewById(R.id.view_forgot_password).setOnClickListener(this);
		findViewById(R.id.view_create_account).setOnClickListener(this);

		phoneInputView.requestFocus();

		// Moves 15 px right and back. CycleInterpolator(3) repeats that sine swing three times
		// within 500 ms and ends at the start position.
		shakeAnimation = new TranslateAnimation(0, 15, 0, 0);
		shakeAnimation.setInterpolator(new CycleInterpolator(3));
		shakeAnimation.setDuration(500);

		// Each link first logs an analytics event, then opens the matching policy page in
		// ProtocolActivity.
		protocolView.setOnProtocolTextClickListener(new ProtocolView.ProtocolTextListener() {
			@Override
			public void onPolicyClick() {
				UmengEventReporter.onLoginPagePrivacyProtocolClick(LoginPwdActivity.this);
				ProtocolActivity.start(LoginPwdActivity.this,
						"https://policy.example/privacypolicy/api/getLastPolicy?policyType=cloud_app_private");
			}

			@Override
			public void onProtocolClick() {
				UmengEventReporter.onLoginPageUserServiceProtocolClick(LoginPwdActivity.this);
				ProtocolActivity.start(LoginPwdActivity.this,
						"https://policy.example/privacypolicy/api/getLastPolicy?policyType=cloud_app_service");
			}
		});

		// This watcher and the password watcher mirror each other. Each tests its own new text
		// plus the other field's current value, so the last edit decides; clearing the password
		// disables the button even when an account is typed.
		phoneInputView.addInputTextWatcher(new PasswordTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(passwordView.getPassword())) {
					confirmButton.setEnabled(true);
				} else {
					confirmButton.setEnabled(false);
				}
			}
		});
		passwordView.addPasswordTextWatcher(new PasswordTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(phoneInputView.getPhoneNo())) {
					confirmButton.setEnabled(true);
				} else {
					confirmButton.setEnabled(false);
				}
			}
		});

		// An account passed in the intent wins over the last saved one; when both are empty, the
		// field is left as it is.
		if (!TextUtils.isEmpty(intentPhone)) {
			phoneInputView.setPhoneNo(intentPhone);
		} else {
			String lastLoginPhone = AppPreferences.getLoginPhoneNumber(this);
			if (!TextUtils.isEmpty(lastLoginPhone)) {
				phoneInputView.setPhoneNo(lastLoginPhone);
			}
		}

		if (!TextUtils.isEmpty(password)) {
			passwordView.setPassword(password);
		}

		// When this flag is on, code login and the other third-party icon are hidden, and Google
		// sign-in and the region picker are shown; otherwise the layout's own visibility stands.
		if (CommonUtils.isEnabled()) {
			loginWithMsgCodeButton.setVisibility(View.GONE);
			wechatIcon.setVisibility(View.GONE);
			googleIcon.setVisibility(View.VISIBLE);
			regionView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAppConfigReady(BannerPage bannerPage) {
		// noAd ends up true exactly when no banner page was given. With the risk check on and a
		// weak password, the dialog takes over and this method returns without finishing; the
		// dialog's buttons carry on from there.
		boolean noAd = true;
		// 弱密码提示
		if (needsPasswordRiskCheck) {
			if (passwordChecker == null) {
				passwordChecker = new PasswordStrengthChecker();
			}
			if (!passwordChecker.isStrongPassword(password)) {
				showPasswordRiskDialog(bannerPage);
				return;
			}
			noAd = bannerPage == null;
		} else {
			noAd = bannerPage == null;
		}
		HomeActivity.startHomeWithBannerForeground(this, noAd, bannerPage);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Account creation and password recovery open the same captcha screen, told apart by
			// the mode argument 1 or 2.
			case R.id.view_confirm:
				loginWithPassword();
				break;
			case R.id.view_create_account:
				CaptchaObtainActivity.start(this, 1);
				break;
			case R.id.view_login_with_msg_code:
				startMessageCodeLogin();
				break;
			case R.id.view_wechat_icon:
				handleWechatLogin();
				break;
			case R.id.view_google_icon:
				handleGoogleLogin();
				break;
			case R.id.view_forgot_password:
				startForgotPassword();
				break;
			default:
				break;
		}
	}

	private void handleWechatLogin() {
		// -1 marks "no message". A toast appears only when the protocol is unchecked or the app is
		// missing; an installed app starts its login with no toast.
		int resId = -1;
		if (!protocolView.isProtocolChecked()) {
			protocolView.startAnimation(shakeAnimation);
			resId = R.string.login_after_agree;
		} else if (AppInstallChecker.isInstalled("com.tencent.mm")) {
			startWechatLogin();
		} else {
			resId = R.string.hint_wechat_not_installed;
		}
		if (resId != -1) {
			ToastHelper2.showToast(getString(resId));
		}
	}

	private void handleGoogleLogin() {

		// Same consent gate as the other third-party button, with no install check.
		if (!protocolView.isProtocolChecked()) {
			protocolView.startAnimation(shakeAnimation);
			ToastHelper2.showToast(getString(R.string.login_after_agree));
		} else {
			startGoogleSignIn();
		}
	}

	/**
	 * 使用手机号和密码登录
	 */
	private void loginWithPassword() {
		// 检查账号和密码的有效性
		final String phoneNumber = phoneInputView.getPhoneNo();
		// The checks stop at the first failure, each with its own toast: empty account, invalid
		// account, empty password, bad length, then unchecked protocol.
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastHelper2.showToast(getString(R.string.please_input_phone_number));
			return;
		}
		if (!CommonUtils.isValidAccount(phoneNumber)) {
			ToastHelper2.showToast(getString(R.string.phone_number_incorrect));
			return;
		}
		// Stored in the field before validation, so even a rejected value replaces the one
		// supplied by the intent.
		password = passwordView.getPassword();
		if (TextUtils.isEmpty(password)) {
			ToastHelper2.showToast(getString(R.string.please_input_password));
			return;
		}
		// Accepts 6 to 64 characters inclusive: 5 or 65 characters fail, while 6 and 64 pass.
		if (password.length() < 6 || password.length() > 64) {
			ToastHelper2.showToast(getString(R.string.account_pwd_incorrect));
			return;
		}
		if(!protocolView.isProtocolChecked()){
			protocolView.startAnimation(shakeAnimation);
			ToastHelper2.showToast(getString(R.string.login_after_agree));
			return;
		}
		// Focus is cleared and the loading view shown; every failure branch below hides it again,
		// but the success branch does not.
		phoneInputView.clearFocus();
		passwordView.clearFocus();
		loadingView.setVisibility(View.VISIBLE);

		// subscribe runs on an io thread and blocks on execute; if execute throws,
		// Observable.create routes the exception to onError on the main thread.
		Observable.create(new ObservableOnSubscribe<Response<TokenResponse>>() {
			@Override
			public void subscribe(ObservableEmitter<Response<TokenResponse>> emitter) throws Exception {
				AppLog.debug(TAG, "requestUserLogin subscribe. account: " + phoneNumber + ": ");
				UserApi userApi = RetrofitClients.getDnsApi();
				JsonObject jsonObject = new JsonObject();
				// phoneCode goes into the body only when it is non-empty.
				String phoneCode = getPhoneCode();
				if (!TextUtils.isEmpty(phoneCode)) {
					jsonObject.addProperty("phoneCode", phoneCode);
				}
				String key = phoneNumber.contains("@") ? "email" : "phone";
				jsonObject.addProperty(key, phoneNumber);
				jsonObject.addProperty("password", password);
				jsonObject.addProperty("grant_type", "password");
				jsonObject.addProperty("scope", "all");
				jsonObject.addProperty("devTenantId", "YOUR_DEV_TENANT_ID");
				Response<TokenResponse> response = userApi.accountLogin(RequestBodyUtils.jsonObjectBody(jsonObject)).execute();
				emitter.onNext(response);
				emitter.onComplete();
			}
		})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Response<TokenResponse>>() {
					@Override
					public void onSubscribe(Disposable d) {
						// Added to the disposables collection held by the base class.
						disposables.add(d);
					}

					@Override
					public void onNext(Response<TokenResponse> response) {
						AppLog.error(TAG,"login response");
						// Responses arriving after the screen was closed are dropped without
						// touching the UI. A screen paused or stopped meanwhile still takes them.
						if (isFinishing()) {
							return;
						}
						// For a non-200 HTTP status, ErrorMessages picks a message for that
						// status; the fallback is the failure text with the code appended, e.g.
						// ending in 503.
						if (200 != response.code()) {
							Log.w(TAG, "requestUserLogin failed. http response status: " + response.code());
							ToastHelper2.showToast(ErrorMessages.getErrorMessage(response.code(),
									getString(R.string.loading_response_failed) + response.code()));
							loadingView.setVisibility(View.INVISIBLE);
							return;
						}
						TokenResponse tokenResp = response.body();
						// Covers a 200 status that carries no parsable body.
						if (tokenResp == null) {
							ToastHelper2.showToast(getString(R.string.loading_request_failed));
							loadingView.setVisibility(View.INVISIBLE);
							return;
						}
						// 登录次数受限，按服务端返回的秒数倒计时
						if (11145 == tokenResp.getCode()) {
							// Defaults to 60 s. A numeric expireTime replaces it, so "30" gives a
							// 30000 ms countdown, while a non-numeric value is printed and leaves
							// 60000 ms.
							int limitTime = 60;
							if (tokenResp.getData() != null) {
								try {
									limitTime = Integer.valueOf(tokenResp.getData().getExpireTime());
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							}
							loadingView.setVisibility(View.INVISIBLE);
							loginLimitView.startCountDown(limitTime * 1000);
							return;
						}
						// For any other body code, the server's msg is handed to ErrorMessages as
						// the fallback, or a generic failure text when msg is empty.
						if (200 != tokenResp.getCode()) {
							Log.w(TAG, "requestUserLogin failed. http response. tokenResp code: " + tokenResp.getCode());
							ToastHelper2.showToast(ErrorMessages.getErrorMessage(tokenResp.getCode(),
									TextUtils.isEmpty(tokenResp.getMsg()) ? getString(R.string.loading_failed) : tokenResp.getMsg()));
							loadingView.setVisibility(View.INVISIBLE);
							return;
						}
						RefreshTokenInfo tokenInfo = tokenResp.getData();
						if (tokenInfo == null) {
							Log.w(TAG, "requestUserLogin failed. tokenInfo: null");
							ToastHelper2.showToast(getString(R.string.login_request_token_failed));
							loadingView.setVisibility(View.INVISIBLE);
							return;
						} else {
							// Stored as the enum ordinal, so reordering the LoginType constants
							// changes what the saved number means.
							LoginTypeHelper.saveLastLoginType(LoginPwdActivity.this, LoginTypeHelper.LoginType.PASSWORD.ordinal());
						}
						// Success path: agreement state is updated, then the token is stored, then
						// an operation is logged; the loading view stays up.
						AgreementStore.onLoginSuccess();
						saveUserCookies(tokenInfo);
						ToastUtils.logOperation(getString(R.string.log_login));
					}

					@Override
					public void onError(Throwable e) {
						// Network and parsing failures land here; the exception's message is
						// toasted as it is and loading is hidden.
						e.printStackTrace();
						ToastHelper2.showToast(e.getMessage());
						loadingView.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onComplete() {

					}
				});
	}

	/**
	 * Shown from onAppConfigReady for a weak password. "Later" goes home just as the normal path
	 * would, with noAd set to bannerObj == null; "modify" opens the old-password change screen
	 * with its flag set. Both buttons dismiss the dialog and finish this screen.
	 */
	public void showPasswordRiskDialog(final BannerPage bannerObj) {
		CenterDialog dialog = new CenterDialog(false, null);
		String hint = getString(R.string.password_risk_warning_content);
		dialog.setTitle(getString(R.string.password_risk_warning))
				.setHintText(hint)
				.setLeftText(getString(R.string.later), false)
				.setRightText(getString(R.string.to_modify), false)
				.setListener(new CenterDialog.ButtonListener() {
					@Override
					public void onLeftClick(CenterDialog dialog) {
						dialog.dismiss();
						HomeActivity.startHomeWithBannerForeground(LoginPwdActivity.this, bannerObj == null, bannerObj);
						finish();
					}

					@Override
					public void onRightClick(CenterDialog dialog) {
						dialog.dismiss();
						PasswordUpdateByOldActivity.startWithFlag(LoginPwdActivity.this,true);
						finish();
					}
				});
		// The tag names the dialog in the fragment manager.
		FragmentUtils.showFragment(getSupportFragmentManager(), dialog, "change_password_dialog");
	}

	private void startMessageCodeLogin() {
		LoginMessageCodeActivity.start(this);
	}

	private void startForgotPassword() {
		CaptchaObtainActivity.start(this, 2);
	}

	public static void start(Context ctx) {
		Intent intent = new Intent(ctx, LoginPwdActivity.class);
		ctx.startActivity(intent);
	}

	/**
	 * These extra keys must match the ones read in readIntentExtras.
	 */
	public static void startWithCredentials(Context ctx, String phone, String password) {
		Intent intent = new Intent(ctx, LoginPwdActivity.class);
		intent.putExtra("extra_phone", phone);
		intent.putExtra("extra_password", password);
		ctx.startActivity(intent);
	}

	/**
	 * NEW_TASK lets a non-activity context start this screen. With CLEAR_TASK, the task's existing
	 * activities are removed first, leaving this screen as the only one in the task.
	 */
	public static void startNewTask(Context ctx) {
		Intent intent = new Intent(ctx, LoginPwdActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		ctx.startActivity(intent);
	}

	/**
	 * retry(3) resubscribes up to three more times after an error, so the error consumer runs only
	 * after four failed attempts; a non-200 code toasts the server message.
	 */
	private void requestSecurityCode() {
		addDisposable(
				RetrofitClients.getDnsApi().getSecurityCode()
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.retry(3)
						.subscribe(new Consumer<BaseResponseInfo<SecurityCodeInfo>>() {
							@Override
							public void accept(BaseResponseInfo<SecurityCodeInfo> response) throws Exception {
								AppLog.error(TAG, "requestSecurityCode:" + response);
								if (response.getCode() != 200) {
									ToastHelper2.showToast(response.getMsg());
									return;
								}

								SecurityCodeInfo info = response.getData();
							}
						}, new Consumer<Throwable>() {
							@Override
							public void accept(Throwable throwable) throws Exception {
								AppLog.info(TAG, "requestSecurityCode error:" + throwable);
								throwable.printStackTrace();
								ToastHelper2.showToast(getString(R.string.drag_validate_failed));
							}
						}));
	}

	/**
	 * Once the user passes the validation view, a security code is requested.
	 */
	private void showValidateDialog() {
		ValidateDialog dialog = new ValidateDialog();
		dialog.setCallback2(new ValidateView.OnValidatedListener() {
			@Override
			public void onValidated() {
				requestSecurityCode();
			}
		});
		FragmentUtils.showFragment(getSupportFragmentManager(), dialog, "validateDialog");
	}
}
