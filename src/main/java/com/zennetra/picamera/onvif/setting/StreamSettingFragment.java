/*
 * Edits one ONVIF video encoder profile: it shows the current encoder's codec, resolution, frame
 * rate, rate control, bitrate and GOP, plus allowed ranges taken from the device's encoder options
 * for the selected codec. The host pushes data in through setVideoEncoder and setEncoderOptions,
 * which may arrive before or after the views are inflated. The update methods return early until
 * bindViews has run, and bindViews then fills the views. Codec, resolution and rate control are
 * picked in CommonListActivity and come back through onActivityResult. Typed numbers are merged
 * later by applyInputValues and checked by validateEncoder, and currentEncodingType is the
 * options-map key they all share.
 */
package com.zennetra.picamera.onvif.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.property.RangeOption;
import com.zennetra.picamera.nvrsetting.sky.CommonListActivity;
import com.zennetra.picamera.onvif.bean.videoencoder.OnvifVideoEncoderList;
import com.zennetra.picamera.onvif.bean.videoencoder.OnvifVideoEncoderOptions;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.InputItemView;
import com.zennetra.picamera.view.ToastHelper2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 功能描述：onvif视频编码设置界面
 */
public class StreamSettingFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = StreamSettingFragment.class.getSimpleName();

    // 参数无效的宏
    private static final int INVALID_VALUE = -9999;

    // 视频编码类型
    private CommonSettingItemView2 encodeView;

    // 视频分辨率
    private CommonSettingItemView2 resolutionView;

    // fps
    private InputItemView fpsView;

    // rate control
    private CommonSettingItemView2 rateControlView;

    // 最大视频码率
    private InputItemView maxBitrateView;

    // I帧间隔
    private InputItemView gopView;

    /**
     * Encoder being edited; applyInputValues and list picks modify this same object in place.
     */
    private OnvifVideoEncoderList.VideoEncoder videoEncoder;
    /**
     * Capabilities per codec name, read through getMap with currentEncodingType as the key.
     */
    private OnvifVideoEncoderOptions encoderOptions;

    // encode页面请求码，用于区分是哪个页面回调
    private int encodeRequestCode = 1;

    // resolution页面请求码，用于区分是哪个页面回调
    private int resolutionRequestCode = 2;

    // rate control页面请求码
    private int rateControlRequestCode = 3;

    // 当前选中的编码方式
    private String currentEncodingType = null;

    // 码率控制
    private String[] rateControlArray = null;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_stream_setting, container, false);
        // Rate control names must be loaded before bindViews, because updateViews indexes into
        // this array.
        loadRateControlArray();
        bindViews(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        encodeView.requestFocus();
    }

    private void bindViews(View root) {
        encodeView = root.findViewById(R.id.view_video_encode);
        resolutionView = root.findViewById(R.id.view_resolution);
        fpsView = root.findViewById(R.id.view_fps);
        rateControlView = root.findViewById(R.id.view_rate_control);
        maxBitrateView = root.findViewById(R.id.view_max_bitrate);
        gopView = root.findViewById(R.id.view_gop);

        encodeView.setOnClickListener(this);
        resolutionView.setOnClickListener(this);
        fpsView.setOnClickListener(this);
        rateControlView.setOnClickListener(this);

        // Both refreshes run here because setters called before inflation found encodeView null
        // and skipped their work.
        updateRangeTexts();
        updateViews();
    }

    private void loadRateControlArray() {
        // A device rate control value is a position in this array, and onActivityResult maps a
        // picked name back to its position.
        rateControlArray = getResources().getStringArray(R.array.onvif_bitrate_control_list);
    }

    // 更新范围参数
    private void updateRangeTexts() {
        if(encodeView == null) {
            return;
        }

        // No hints are shown until options exist and hold an entry for the current codec, so a
        // codec missing from the map leaves earlier hints in place.
        if(encoderOptions == null || encoderOptions.getMap().get(currentEncodingType) == null) {
            return;
        }

        OnvifVideoEncoderOptions.EncoderOptions options = encoderOptions.getMap().get(currentEncodingType);

        // fps
        RangeOption fpsRange = parseFrameRange(options.getFrameRatesSupported());
        // Frame rates arrive as a space-separated list, so the shown range is its smallest and
        // largest value; "5 15 25" gives 5 to 25.
        fpsView.setRangeText(String.format(getString(R.string.min_max_range), fpsRange.getMin(), fpsRange.getMax()));

        // 码率
        maxBitrateView.setRangeText(String.format(getString(R.string.min_max_range), options.getBitrateMin(), options.getBitrateMax()));

        // GOP
        RangeOption gopRange = parseFrameRange(encoderOptions.getMap().get(currentEncodingType).getGovLengthRange());
        // The GOP string is parsed the same way, keeping only its extremes.
        gopView.setRangeText(String.format(getString(R.string.min_max_range), gopRange.getMin(), gopRange.getMax()));
    }

    // 更新控件显示
    private void updateViews() {
        if(encodeView == null) {
            return;
        }

        // With no encoder loaded, every item is blanked in the else branch.
        if(videoEncoder != null) {
            // 编码类型
            encodeView.setOptionText(videoEncoder.getEncode());

            // 分辨率
            resolutionView.setOptionText(videoEncoder.getWidth() + "*" + videoEncoder.getHeight());

            // fps
            fpsView.setInputHint(String.valueOf(videoEncoder.getFps()));

            // 码率控制
            if(videoEncoder.getRateControl() < rateControlArray.length) {
                // rateControl is used as a position in the names array; a value past the end, such
                // as 3 with three names, shows empty text.
                rateControlView.setOptionText(rateControlArray[videoEncoder.getRateControl()]);
            } else {
                rateControlView.setOptionText("");
            }

            // 最大比特率
            maxBitrateView.setInputHint(String.valueOf(videoEncoder.getBitrate()));

            // gop
            gopView.setInputHint(String.valueOf(videoEncoder.getGop()));

            AppLog.debug(TAG, "videoEncoder:gop:" + videoEncoder.getGop() + ", fps:" + videoEncoder.getFps() + ", bitrate:" + videoEncoder.getBitrate());
        } else {
            // 编码类型
            encodeView.setOptionText("");

            // 分辨率
            resolutionView.setOptionText("");

            // fps
            fpsView.setInputHint("");

            // 码率控制
            rateControlView.setOptionText("");

            // 最大比特率
            maxBitrateView.setInputHint("");

            // gop
            gopView.setInputHint("");
        }
    }

    // 设置控件是否可点击
    // enabled为true，表示可点击，否则不可点击
    public void setItemsEnabled(boolean enabled) {
        // Includes the two input-only items that have no click listener; this must be called after
        // bindViews, since the view fields are null before that.
        encodeView.setEnabled(enabled);
        resolutionView.setEnabled(enabled);
        fpsView.setEnabled(enabled);
        rateControlView.setEnabled(enabled);
        maxBitrateView.setEnabled(enabled);
        gopView.setEnabled(enabled);
    }

    private boolean isInRange(int value, int max, int min) {
        // Both bounds are inclusive, and the argument order is value, max, min; with max 30 and
        // min 1, 30 passes and 31 fails.
        if(value > max || value < min) {
            return false;
        }

        return true;
    }

    // 解析帧率或者gop范围字符串
    public RangeOption parseFrameRange(String rangeText) {
        // Returns the smallest and largest integer among space-separated tokens and skips tokens
        // that are not integers. For "1 10 30", the first token sets both bounds to 1, 10 changes
        // nothing, and 30 raises the max, giving 1 to 30. If no token parses, the range keeps
        // whatever a new RangeOption holds.
        RangeOption range = new RangeOption();

        String[] intArray = rangeText.split(" ");
        if(intArray != null) {
            // The first valid number seeds both bounds so that later comparisons have a starting
            // point.
            boolean isInitialed = false;
            for(String frame : intArray) {
                try {
                    int frameValue = Integer.valueOf(frame);
                    if(!isInitialed) {
                        range.setMax(frameValue);
                        range.setMin(frameValue);
                        isInitialed = true;
                    } else {
                        if(frameValue > range.getMax()) {
                            range.setMax(frameValue);
                        }

                        if(frameValue < range.getMin()) {
                            range.setMin(frameValue);
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    continue;
                }
            }
        }

        return range;
    }

    // 设置编码类型
    public void setVideoEncoder(OnvifVideoEncoderList.VideoEncoder videoEncoder) {
        this.videoEncoder = videoEncoder;
        if(this.videoEncoder != null) {
            // The incoming encoder's codec becomes the key for range hints and validation; a null
            // encoder sets an empty key.
            this.currentEncodingType = this.videoEncoder.getEncode();
        } else {
            this.currentEncodingType = "";
        }

        // Views refresh only if they are already inflated; otherwise bindViews does it later.
        updateViews();
        updateRangeTexts();
    }

    // 设置视频编码选项查询结果
    public void setEncoderOptions(OnvifVideoEncoderOptions encoderOptions) {
        this.encoderOptions = encoderOptions;
        // Hints depend on both this object and currentEncodingType, so they appear once both are
        // known, in either order.
        updateRangeTexts();
    }

    // 在当前配置基础上生成新配置
    public OnvifVideoEncoderList.VideoEncoder applyInputValues() {
        // Merges typed gop, fps and bitrate into the current encoder and returns that same object.
        // Empty or non-numeric fields keep the existing value, so typing nothing changes nothing.
        if(videoEncoder == null) {
            return null;
        }

        if(gopView != null) {
            // Text such as "abc" becomes INVALID_VALUE, so setGop is skipped and the old GOP
            // stays.
            int gop = parseIntOrDefault(gopView.getInputText());
            if (gop != INVALID_VALUE) {
                videoEncoder.setGop(gop);
            }
        }

        if(fpsView != null) {
            int fps = parseIntOrDefault(fpsView.getInputText());
            if (fps != INVALID_VALUE) {
                videoEncoder.setFps(fps);
            }
        }

        if(maxBitrateView != null) {
            int bitrate = parseIntOrDefault(maxBitrateView.getInputText());
            if (bitrate != INVALID_VALUE) {
                videoEncoder.setBitrate(bitrate);
            }
        }

        return videoEncoder;
    }

    // 转换字符串为整数值
    private int parseIntOrDefault(String text) {
        int value;

        // Null or empty text and non-numeric text both return INVALID_VALUE, which callers treat
        // as keeping the old value.
        if(TextUtils.isEmpty(text)) {
            return INVALID_VALUE;
        }

        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            AppLog.info(TAG, "param is not a number:" + text);

            // 使用默认值
            value = INVALID_VALUE;
        }

        return value;
    }

    /**
     * 校验视频编码参数
     * @param encoder
     * @param title
     * @return true表示校验成功，false表示校验失败
     */
    public boolean validateEncoder(OnvifVideoEncoderList.VideoEncoder encoder, String title) {
        // Checks fps, then bitrate, then GOP against the options for currentEncodingType, stopping
        // at the first failure and toasting it with title prefixed. The codec comes from the
        // fragment's state, not from encoder.
        if(encoderOptions != null && encoderOptions.getMap() != null) {
            OnvifVideoEncoderOptions.EncoderOptions options = encoderOptions.getMap().get(currentEncodingType);
            if(options == null || encoder == null) {
                ToastHelper2.showToast(title + getString(R.string.param_not_found));
                return false;
            }

            // Only the list's extremes are checked, so with supported rates "5 15 25" a value of
            // 20 passes.
            RangeOption fpsRange = parseFrameRange(options.getFrameRatesSupported());
            if(!isInRange(encoder.getFps(), fpsRange.getMax(), fpsRange.getMin())) {
                ToastHelper2.showToast(title + getString(R.string.fps_param_error));
                return false;
            }

            // Bitrate bounds come straight from the options rather than from a parsed string.
            if (!isInRange(encoder.getBitrate(), options.getBitrateMax(), options.getBitrateMin())) {
                ToastHelper2.showToast(title + getString(R.string.bps_param_error));
                return false;
            }

            RangeOption gopRange = parseFrameRange(options.getGovLengthRange());
            if(!isInRange(encoder.getGop(), gopRange.getMax(), gopRange.getMin())) {
                ToastHelper2.showToast(title + getString(R.string.gop_param_error));
                return false;
            }

            return true;
        }

        // Without options, validation always fails with the not-found message.
        ToastHelper2.showToast(title + getString(R.string.param_not_found));

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        AppLog.debug(TAG, "onActivityResult:" + requestCode + ", " + resultCode);
        // Results are dropped unless the picker returned OK with data while an encoder is loaded.
        if (resultCode == Activity.RESULT_OK && null != data && videoEncoder != null) {
            String dataResult = data.getStringExtra("extra_result");
            AppLog.debug(TAG, "onActivityResult:" + dataResult);

            if (requestCode == encodeRequestCode) {
                // Changing codec also switches the map key, so range hints are redrawn for the new
                // codec's limits.
                this.currentEncodingType = dataResult;
                videoEncoder.setEncode(dataResult);
                encodeView.setOptionText(dataResult);
                updateRangeTexts();
            } else if(requestCode == resolutionRequestCode) {
                // Resolution entries are width*height text, so "1920*1080" splits into 1920 and
                // 1080; any other shape leaves width and height unchanged, yet the label still
                // shows the picked text.
                String[] resolution = dataResult.split("\\*");
                if(resolution != null && resolution.length == 2) {
                    try {
                        videoEncoder.setWidth(Integer.valueOf(resolution[0]));
                        videoEncoder.setHeight(Integer.valueOf(resolution[1]));
                    } catch (NumberFormatException e) {
                        AppLog.info(TAG, e.toString());
                        e.printStackTrace();
                    }
                }

                resolutionView.setOptionText(dataResult);
            } else if(requestCode == rateControlRequestCode) {
                // Stores the position of the matching name as the rate control value; a name with
                // no match leaves the value unchanged while the label still shows it.
                for(int i = 0; i < rateControlArray.length; i++) {
                    if(TextUtils.equals(dataResult, rateControlArray[i])) {
                        videoEncoder.setRateControl(i);
                        break;
                    }
                }

                rateControlView.setOptionText(dataResult);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each picker opens only when the data for its list exists; otherwise control falls
        // through to the not-found toast. The resolution list also needs an options entry for the
        // current codec.
        switch (v.getId()) {
            case R.id.view_video_encode:
                if (encoderOptions != null) {
                    // Codec choices are the keys of the options map, so only codecs the device
                    // reports can be picked.
                    ArrayList<String> encoderDataList = new ArrayList<>(encoderOptions.getMap().keySet());
                    CommonListActivity.startFromFragment(this, encodeView.getMainTitle(), encodeView.getOptionText(), encoderDataList, encodeRequestCode);
                    return;
                }
                break;
            case R.id.view_resolution:
                if(encoderOptions != null && encoderOptions.getMap().get(currentEncodingType) != null) {
                    CommonListActivity.startFromFragment(this, resolutionView.getMainTitle(), resolutionView.getOptionText(), encoderOptions.getMap().get(currentEncodingType).getResolution(), resolutionRequestCode);
                    return;
                }
                break;
            case R.id.view_rate_control:
                if (encoderOptions != null) {
                    // Rate control choices come from the local resource array, yet this picker
                    // still waits for options to load.
                    CommonListActivity.startFromFragment(this, rateControlView.getMainTitle(), rateControlView.getOptionText(), Arrays.asList(rateControlArray), rateControlRequestCode);
                    return;
                }
                break;
        }

        // Also reached for clicks on the fps item, which has no case of its own.
        ToastHelper2.showToast(getString(R.string.param_not_found));
    }
}
