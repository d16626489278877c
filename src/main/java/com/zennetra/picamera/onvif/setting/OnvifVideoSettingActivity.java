/*
 * Shows the video encoder settings of one ONVIF device as two tabs, main stream and sub stream,
 * each backed by a StreamSettingFragment. Loading is a chain of background requests. The encoder
 * list is fetched, then the main stream's options, then the sub stream's options, and only then
 * are encoders and options handed to the fragments. Saving runs the other way. Both tabs are
 * validated, the sub stream is written, then the main stream, and after that the list is reloaded
 * so the tabs show what the device now reports. The spinner stays visible from the first request
 * until the chain ends or fails.
 */
package com.zennetra.picamera.onvif.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.gallery.adapter.ViewPagerAdapter;
import com.zennetra.picamera.onvif.bean.OnvifDevice;
import com.zennetra.picamera.onvif.bean.videoencoder.OnvifVideoEncoderList;
import com.zennetra.picamera.onvif.bean.videoencoder.OnvifVideoEncoderOptions;
import com.zennetra.picamera.onvif.utils.OnvifUtils;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class OnvifVideoSettingActivity extends OnvifBaseActivity  implements View.OnClickListener{

    private ViewPagerAdapter pagerAdapter;
    /**
     * Created once by createFragments. Index 0 of the pager is the main stream and index 1 is the
     * sub stream, matching the title order in createTabTitles.
     */
    private StreamSettingFragment mainStreamFragment;
    private StreamSettingFragment subStreamFragment;

    /**
     * Options fetched for mainEncoder's token. applyEncoderOptions needs both this and
     * subEncoderOptions to be non-null before it fills the tabs.
     */
    private OnvifVideoEncoderOptions mainEncoderOptions;
    private OnvifVideoEncoderOptions subEncoderOptions;

    /**
     * Taken from the first and second entries of the device's encoder list. Each is only
     * overwritten when the list is long enough, so a reload that returns fewer entries keeps the
     * earlier value.
     */
    private OnvifVideoEncoderList.VideoEncoder mainEncoder;
    private OnvifVideoEncoderList.VideoEncoder subEncoder;

    private TextView saveButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LoadingView loadingView;
    private TextView setDefaultButton;

    /**
     * The device is stored in TimedObjectCache and only the returned key travels in the Intent
     * under "extra_data_key".
     */
    public static void launch(final Context context, final OnvifDevice onvifDevice) {
        Intent intent = new Intent(context, OnvifVideoSettingActivity.class);
        intent.putExtra("extra_data_key", TimedObjectCache.getInstance().put(onvifDevice));
        context.startActivity(intent);
    }

    /**
     * Blocking device request, so callers invoke it inside a Single on the io scheduler. A null
     * reply becomes a result with success false and message "return is null", so callers only need
     * to test isSuccess and never null.
     */
    public OnvifVideoEncoderOptions getEncoderOptions(String profileToken) {
        Object reply = OnvifUtils.getVideoEncoderConfigurationOptions(onvifDevice, profileToken);
        OnvifVideoEncoderOptions result;
        if (reply == null) {
            result = new OnvifVideoEncoderOptions();
            result.setSuccess(false);
            result.setMessage("return is null");
        } else {
            result = (OnvifVideoEncoderOptions) reply;
        }
        return result;
    }

    @Override
    protected void onPrepare() {
        // setDefaultButton must already be bound by initViews2 when this runs, otherwise the next
        // call would throw.
        super.onPrepare();

        setDefaultButton.setEnabled(false);

        // Starts the load chain: list, then main options, then sub options, then
        // applyEncoderOptions.
        loadEncoderList();
    }

    @Override
    protected void initViews2() {
        saveButton = findViewById(R.id.view_save);
        tabLayout = findViewById(R.id.view_tab);
        viewPager = findViewById(R.id.view_fragment_container);
        loadingView = findViewById(R.id.view_loading);
        setDefaultButton = findViewById(R.id.view_set_default);
        // Starts disabled. The click handler below reacts only to the save button's id, so clicks
        // on this button do nothing there.
        setDefaultButton.setEnabled(false);

        saveButton.setOnClickListener(this);
        setDefaultButton.setOnClickListener(this);

        // Creates the fragments here, so mainStreamFragment and subStreamFragment exist before any
        // load callback calls applyEncoderOptions.
        setupViewPager();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_save) {
            // Nothing is sent to the device unless both tabs' inputs pass validation.
            // saveSubEncoder then chains into saveMainEncoder, which reloads the list.
            if (validateEncoders()) {
                //先保存子码流参数，再保存主码流参数，然后重新加载列表刷新
                saveSubEncoder();
            }
        }
    }

    private void loadEncoderList() {
        // The spinner is hidden only at the end of the chain (getSubEncoderOptions) or on a
        // failure branch along the way.
        loadingView.setVisibility(View.VISIBLE);

        Disposable disp = Single.create(new SingleOnSubscribe<OnvifVideoEncoderList>() {
            @Override
            public void subscribe(SingleEmitter<OnvifVideoEncoderList> emitter) throws Exception {
                // Runs on the io scheduler. A null reply becomes a failed list, so the consumer
                // below only tests isSuccess.
                Object reply = OnvifUtils.getVideoEncoderConfigurations(onvifDevice);
                OnvifVideoEncoderList result;
                if (reply == null) {
                    result = new OnvifVideoEncoderList();
                    result.setSuccess(false);
                    result.setMessage("return is null");
                } else {
                    result = (OnvifVideoEncoderList) reply;
                }

                emitter.onSuccess(result);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OnvifVideoEncoderList>() {
                    @Override
                    public void accept(OnvifVideoEncoderList onvifVideoEncoderList) throws Exception {

                        // The result arrives on the main thread after the request, possibly after
                        // the activity is gone, so views are not touched then.
                        if (isDestroyed()) return;
                        if (onvifVideoEncoderList.isSuccess()) {

                            if (onvifVideoEncoderList.getEncoderList() != null) {

                                // The encoder list is read by position. For example, with two
                                // entries, entry 0 becomes the main encoder and entry 1 the sub
                                // encoder. With one entry, subEncoder stays as before, and on a
                                // first load getSubEncoderOptions then reports a failure.
                                if (onvifVideoEncoderList.getEncoderList().size() > 0) {
                                    mainEncoder = onvifVideoEncoderList.getEncoderList().get(0);
                                    AppLog.debug(tag, "mainEncoder:" + mainEncoder);
                                }

                                if (onvifVideoEncoderList.getEncoderList().size() > 1) {
                                    subEncoder = onvifVideoEncoderList.getEncoderList().get(1);
                                    AppLog.debug(tag, "subEncoder:" + subEncoder);
                                }

                                // Continues the chain with the spinner still shown. A missing main
                                // encoder is handled inside getMainEncoderOptions.
                                getMainEncoderOptions();
                            } else {
                                // A successful reply with no list ends the chain silently, with no
                                // toast.
                                loadingView.setVisibility(View.GONE);
                            }
                        } else {
                            loadingView.setVisibility(View.GONE);
                            ToastHelper2.showToast(getString(R.string.request_fail));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.info(tag, throwable.toString());
                        loadingView.setVisibility(View.GONE);
                        ToastHelper2.showToast(getString(R.string.request_fail));
                    }
                });

        // Kept in the inherited disposables collection so the pending request can be disposed
        // together with the others.
        if (disp != null) disposables.add(disp);
    }

    private void getMainEncoderOptions() {
        // Covers a first load that returned an empty list. The chain stops here with a failure
        // toast.
        if (mainEncoder == null) {
            AppLog.info(tag, "getMainEncoderOptions, mainEncoder is null");
            loadingView.setVisibility(View.GONE);
            ToastHelper2.showToast(getString(R.string.request_fail));
            return;
        }
        Disposable disp = Single.create(new SingleOnSubscribe<OnvifVideoEncoderOptions>() {
            @Override
            public void subscribe(SingleEmitter<OnvifVideoEncoderOptions> emitter) throws Exception {
                // mainEncoder is read on the io thread when the request runs, not when it is
                // scheduled.
                emitter.onSuccess(getEncoderOptions(mainEncoder.getToken()));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OnvifVideoEncoderOptions>() {
                    @Override
                    public void accept(OnvifVideoEncoderOptions onvifVideoEncoderOptions) throws Exception {
                        // On success the spinner stays visible because the chain continues. Only
                        // the failure branches hide it.
                        if (onvifVideoEncoderOptions.isSuccess()) {

                            //处理主码流
                            mainEncoderOptions = onvifVideoEncoderOptions;
                            //处理子码流
                            getSubEncoderOptions();

                        } else {
                            loadingView.setVisibility(View.GONE);
                            ToastHelper2.showToast(getString(R.string.request_fail));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        ToastHelper2.showToast(getString(R.string.request_fail));
                    }
                });

        if (disp != null) disposables.add(disp);
    }

    private void getSubEncoderOptions() {
        // Covers a device that reported only one encoder. The already fetched main options are
        // kept, but the tabs are not filled.
        if (subEncoder == null) {
            AppLog.info(tag, "getSubEncoderOptions, subEncoder is null");
            loadingView.setVisibility(View.GONE);
            ToastHelper2.showToast(getString(R.string.request_fail));
            return;
        }
        Disposable disp = Single.create(new SingleOnSubscribe<OnvifVideoEncoderOptions>() {
            @Override
            public void subscribe(SingleEmitter<OnvifVideoEncoderOptions> emitter) throws Exception {
                emitter.onSuccess(getEncoderOptions(subEncoder.getToken()));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OnvifVideoEncoderOptions>() {
                    @Override
                    public void accept(OnvifVideoEncoderOptions onvifVideoEncoderOptions) throws Exception {
                        // Last step of the load chain, so the spinner is hidden whatever the
                        // result.
                        loadingView.setVisibility(View.GONE);
                        if (onvifVideoEncoderOptions.isSuccess()) {
                            subEncoderOptions = onvifVideoEncoderOptions;

                            applyEncoderOptions();

                        } else {
                            ToastHelper2.showToast(getString(R.string.request_fail));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadingView.setVisibility(View.GONE);
                        ToastHelper2.showToast(getString(R.string.request_fail));
                    }
                });

        if (disp != null) disposables.add(disp);
    }

    private void applyEncoderOptions() {
        // Both option sets are required, so a tab is never given an encoder without its options or
        // only one tab filled.
        if (mainEncoderOptions == null || subEncoderOptions == null) {
            AppLog.warn(tag, "encoderOptions, mainEncoderOptions:" + mainEncoderOptions + " ,subEncoderOptions:" + subEncoderOptions);
            return;
        }

        // Passes the encoders exactly as loaded from the device. The fragments turn them back into
        // edited copies through applyInputValues when saving.
        mainStreamFragment.setVideoEncoder(mainEncoder);
        mainStreamFragment.setEncoderOptions(mainEncoderOptions);
        subStreamFragment.setVideoEncoder(subEncoder);
        subStreamFragment.setEncoderOptions(subEncoderOptions);
    }

    /**
     * Reassigns both fragment fields on each call. setupViewPager calls it once, so the fields and
     * the pager's fragments are the same objects.
     */
    private List<Fragment> createFragments() {
        List<Fragment> fragmentList = new ArrayList<>();

        mainStreamFragment = new StreamSettingFragment();
        subStreamFragment = new StreamSettingFragment();

        fragmentList.add(mainStreamFragment);
        fragmentList.add(subStreamFragment);

        return fragmentList;
    }

    private List<String> createTabTitles() {
        List<String> titleList = new ArrayList<>();
        titleList.add(getString(R.string.main_stream));
        titleList.add(getString(R.string.sub_stream));
        return titleList;
    }

    //配置ViewPager与TabLayout
    private void setupViewPager() {
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),
                createTabTitles(), createFragments());
        viewPager.setAdapter(pagerAdapter);
        // Tab titles come from the adapter's title list in the same order as the fragments.
        tabLayout.setupWithViewPager(viewPager);
    }

    private boolean validateEncoders() {
        boolean mainOk = false;
        boolean subOk = false;
        // Reads the current inputs from the main tab. The sub tab is only read and validated if
        // the main tab passes, so at most one stream is checked and rejected per click.
        OnvifVideoEncoderList.VideoEncoder mainInput = mainStreamFragment.applyInputValues();
        if (mainStreamFragment.validateEncoder(mainInput, getString(R.string.main_stream))) {
            mainOk = true;
            OnvifVideoEncoderList.VideoEncoder subInput = subStreamFragment.applyInputValues();
            if (subStreamFragment.validateEncoder(subInput, getString(R.string.sub_stream))) {
                subOk = true;
            }
        }

        // Equivalent to subOk alone, since subOk can be true only after mainOk has been set.
        return mainOk && subOk;
    }

    private void saveMainEncoder() {
        // Shows the spinner again even though saveSubEncoder already showed it, so the method also
        // works when called on its own.
        loadingView.setVisibility(View.VISIBLE);
        Disposable disp = Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                // applyInputValues is called here on the io thread, separately from the call made
                // during validation.
                OnvifVideoEncoderList.VideoEncoder encoder = mainStreamFragment.applyInputValues();
                AppLog.debug(tag,  "mainEncoder:" + encoder);

                // The boolean returned by the device call is passed straight through as the
                // result. Any exception thrown here reaches the error consumer instead.
                emitter.onSuccess(OnvifUtils.setVideoEncoderConfiguration(onvifDevice,
                        encoder.getToken(), encoder.getEncode(), encoder.getWidth(), encoder.getHeight(),
                        encoder.getRateControl(), encoder.getFps(), encoder.getBitrate(),encoder.getGop()));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean b) throws Exception {
                        if (isDestroyed()) return;
                        // A failure here leaves the sub stream already written, since
                        // saveSubEncoder ran first and is not undone.
                        if (!b) {
                            loadingView.setVisibility(View.GONE);
                            ToastHelper2.showToast(getString(R.string.setting_failed));
                        } else {
                            //重新加载编码器列表刷新
                            loadEncoderList();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.info(tag, throwable.toString());
                        loadingView.setVisibility(View.GONE);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                });

        if (disp != null) disposables.add(disp);
    }

    private void saveSubEncoder() {
        // Both encoders must have been loaded before saving. Otherwise there are no tokens to
        // write to and the save ends with a toast, without a request.
        if (mainEncoder == null || subEncoder == null) {
            ToastHelper2.showToast(getString(R.string.save_failed_no_data));
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        Disposable disp = Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                OnvifVideoEncoderList.VideoEncoder encoder = subStreamFragment.applyInputValues();
                AppLog.debug(tag,  "subEncoder:" + encoder);

                // Same call shape as in saveMainEncoder, using the sub tab's token and values.
                emitter.onSuccess(OnvifUtils.setVideoEncoderConfiguration(onvifDevice,
                        encoder.getToken(), encoder.getEncode(), encoder.getWidth(), encoder.getHeight(),
                        encoder.getRateControl(), encoder.getFps(), encoder.getBitrate(),encoder.getGop()));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean b) throws Exception {
                        if (isDestroyed()) return;
                        // The main stream is written only after the sub stream succeeded. On
                        // failure the chain stops and nothing is reloaded.
                        if (!b) {
                            loadingView.setVisibility(View.GONE);
                            ToastHelper2.showToast(getString(R.string.setting_failed));
                        } else {
                            //再设置主码流参数
                            saveMainEncoder();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.info(tag, throwable.toString());
                        loadingView.setVisibility(View.GONE);
                        ToastHelper2.showToast(getString(R.string.setting_failed));
                    }
                });

        if (disp != null) disposables.add(disp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout before onPrepare, so the views it finds exist.
        setContentView(R.layout.activity_onvif_video_setting);

        onPrepare();
    }

}
