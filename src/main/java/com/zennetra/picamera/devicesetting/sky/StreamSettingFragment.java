/*
 * One tab page showing a stream's encoder settings: pick rows for encoder, resolution and rate
 * control, and numeric inputs for fps, max bitrate and GOP. The host activity supplies the options
 * (choice lists and min/max ranges) and the encoder config (current values). These can arrive
 * before or after the view exists, so the update methods return early while views are unbound and
 * bindViews reruns them. A pick row opens CommonListActivity with its request code. The chosen
 * value comes back through onActivityResult and goes straight into the config. The numeric inputs
 * are only read when getEncoderWithInputs is called.
 */
package com.zennetra.picamera.devicesetting.sky;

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
import androidx.fragment.app.FragmentActivity;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.VideoEncodeConfig;
import com.zennetra.picamera.bean.config.VideoEncoderOptions;
import com.zennetra.picamera.nvrsetting.option.BitrateModeMapper;
import com.zennetra.picamera.nvrsetting.sky.CommonListActivity;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.InputItemView;

import java.util.ArrayList;
import java.util.List;

public class StreamSettingFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = StreamSettingFragment.class.getSimpleName();

    private CommonSettingItemView2 encoderItem;
    private CommonSettingItemView2 resolutionItem;
    private InputItemView fpsInput;
    private CommonSettingItemView2 rateControlItem;
    private InputItemView maxBitrateInput;
    private InputItemView gopInput;

    /**
     * Held by reference, not copied, so every change made here lands in the object the host passed
     * in.
     */
    private VideoEncodeConfig encoder;
    private VideoEncoderOptions options;

    /**
     * Request codes tell onActivityResult which pick list returned a value.
     */
    private int encoderRequestCode = 1;
    private int resolutionRequestCode = 2;
    private int rateControlRequestCode = 3;

    /**
     * Sentinel for "no usable number". A typed -9999 is treated the same as an empty input.
     */
    private static final int INVALID_VALUE = -9999;

    /**
     * encoderItem being null means the views are not bound yet; bindViews calls this again later.
     * A row is shown only when its option exists. Each numeric row gets a range hint, for example
     * a min_max_range text built from min 1 and max 25.
     */
    private void updateVisibility() {
        if (encoderItem == null) {
            return;
        }
        if (options == null) {
            encoderItem.setVisibility(View.GONE);
            resolutionItem.setVisibility(View.GONE);
            rateControlItem.setVisibility(View.GONE);
            fpsInput.setVisibility(View.GONE);
            maxBitrateInput.setVisibility(View.GONE);
            gopInput.setVisibility(View.GONE);
            return;
        }
        if (options.getEncode() == null) {
            encoderItem.setVisibility(View.GONE);
        } else {
            encoderItem.setVisibility(View.VISIBLE);
        }
        if (options.getResolution() == null) {
            resolutionItem.setVisibility(View.GONE);
        } else {
            resolutionItem.setVisibility(View.VISIBLE);
        }
        if (options.getRateControl() == null) {
            rateControlItem.setVisibility(View.GONE);
        } else {
            rateControlItem.setVisibility(View.VISIBLE);
        }
        if (options.getFps() == null) {
            fpsInput.setVisibility(View.GONE);
        } else {
            fpsInput.setVisibility(View.VISIBLE);
            fpsInput.setRangeText(String.format(getString(R.string.min_max_range),
                    options.getFps().getMin(), options.getFps().getMax()));
        }
        if (options.getBitrate() == null) {
            maxBitrateInput.setVisibility(View.GONE);
        } else {
            maxBitrateInput.setVisibility(View.VISIBLE);
            maxBitrateInput.setRangeText(String.format(getString(R.string.min_max_range),
                    options.getBitrate().getMin(), options.getBitrate().getMax()));
        }
        if (options.getGop() == null) {
            gopInput.setVisibility(View.GONE);
        } else {
            gopInput.setVisibility(View.VISIBLE);
            gopInput.setRangeText(String.format(getString(R.string.min_max_range),
                    options.getGop().getMin(), options.getGop().getMax()));
        }
    }

    /**
     * Numeric values are set as hints, not text, so an untouched input reads back empty and
     * getEncoderWithInputs keeps the config's value. The rate-control code is shown as its label.
     */
    private void updateValues() {
        if (encoderItem == null) {
            return;
        }
        if (encoder != null) {
            encoderItem.setOptionText(encoder.getEncode());
            resolutionItem.setOptionText(String.valueOf(encoder.getResolution()));
            fpsInput.setInputHint(String.valueOf(encoder.getFps()));
            rateControlItem.setOptionText(BitrateModeMapper.getLabel(getContext(),
                    encoder.getRateControl()));
            maxBitrateInput.setInputHint(String.valueOf(encoder.getBitrate()));
            gopInput.setInputHint(String.valueOf(encoder.getGop()));
        } else {
            encoderItem.setOptionText("");
            resolutionItem.setOptionText("");
            fpsInput.setInputHint("");
            rateControlItem.setOptionText("");
            maxBitrateInput.setInputHint("");
            gopInput.setInputHint("");
        }
    }

    /**
     * Turns empty or non-numeric text into INVALID_VALUE instead of throwing. For example, "20"
     * gives 20, while "" and "2.5" give -9999.
     */
    private int parseIntOrDefault(String numberString) throws NumberFormatException {
        if (TextUtils.isEmpty(numberString)) {
            return INVALID_VALUE;
        }
        try {
            return Integer.parseInt(numberString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            AppLog.info(TAG, "param is not a number:" + numberString);
            return INVALID_VALUE;
        }
    }

    private void bindViews(View view) {
        encoderItem = view.findViewById(R.id.view_video_encode);
        resolutionItem = view.findViewById(R.id.view_resolution);
        fpsInput = view.findViewById(R.id.view_fps);
        rateControlItem = view.findViewById(R.id.view_rate_control);
        maxBitrateInput = view.findViewById(R.id.view_max_bitrate);
        gopInput = view.findViewById(R.id.view_gop);

        encoderItem.setOnClickListener(this);
        resolutionItem.setOnClickListener(this);
        fpsInput.setOnClickListener(this);
        rateControlItem.setOnClickListener(this);

        // Applies any options or encoder that the host set before this view was created.
        updateVisibility();
        updateValues();
    }

    public void setOptions(VideoEncoderOptions options) {
        this.options = options;
        updateVisibility();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.debug(TAG, "onActivityResult:" + requestCode + ", " + resultCode);
        // A cancelled pick or a missing result intent changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String result = data.getStringExtra("extra_result");
        AppLog.debug(TAG, "onActivityResult:" + result);
        // The config must already be set, because each branch writes into it.
        if (requestCode == encoderRequestCode) {
            // got encoder setting
            encoder.setEncode(result);
            encoderItem.setOptionText(result);
            FragmentActivity activity = getActivity();
            // The host copies the name to both pages, including this one, so the two streams share
            // one encoder.
            if (activity instanceof SettingVideoEncoderActivity) {
                SettingVideoEncoderActivity videoEncoderActivity =
                        (SettingVideoEncoderActivity) activity;
                videoEncoderActivity.setEncoderName(result);
            }
        } else if (requestCode == resolutionRequestCode) {
            // got resolution setting
            encoder.setResolution(result);
            resolutionItem.setOptionText(result);
        } else if (requestCode == rateControlRequestCode) {
            // got rate control setting
            encoder.setRateControl(BitrateModeMapper.getCodeFromLabel(getContext(), result));
            rateControlItem.setOptionText(result);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        encoderItem.requestFocus();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stream_setting, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_video_encode:
                // Each row is visible only when its option exists (see updateVisibility), so a
                // click can only reach the option list for a row that has one.
                CommonListActivity.startFromFragment(this,
                        encoderItem.getMainTitle(),
                        encoderItem.getOptionText(),
                        options.getEncode().getValues(),
                        encoderRequestCode);
                break;
            case R.id.view_resolution:
                CommonListActivity.startFromFragment(this,
                        resolutionItem.getMainTitle(),
                        resolutionItem.getOptionText(),
                        options.getResolution().getValues(),
                        resolutionRequestCode);
                break;
            case R.id.view_rate_control:
                // Rate-control options are codes; the list shows their labels, and
                // onActivityResult maps the chosen label back.
                List<String> bitrateModeLabels = new ArrayList<>();
                for (String mode : options.getRateControl().getValues()) {
                    bitrateModeLabels.add(BitrateModeMapper.getLabel(getContext(), mode));
                }
                CommonListActivity.startFromFragment(this,
                        rateControlItem.getMainTitle(),
                        rateControlItem.getOptionText(),
                        bitrateModeLabels,
                        rateControlRequestCode);
                break;

            default:
                break;
        }
    }

    /**
     * Requires the config and the views to be set.
     */
    public void setEncoderName(String encoderName) {
        encoder.setEncode(encoderName);
        encoderItem.setOptionText(encoderName);
    }

    public VideoEncoderOptions getOptions() {
        return options;
    }

    /**
     * Writes each parsed input into the config and returns the same object, not a copy. Returns
     * null if no config has been set. For example, fps "20" with an empty GOP sets fps to 20 and
     * leaves the GOP unchanged.
     */
    public VideoEncodeConfig getEncoderWithInputs() {
        if (encoder == null) {
            return null;
        }
        if (gopInput != null) {
            int gop = parseIntOrDefault(gopInput.getInputText());
            if (gop != INVALID_VALUE) {
                encoder.setGop(gop);
            }
        }
        if (fpsInput != null) {
            int fps = parseIntOrDefault(fpsInput.getInputText());
            if (fps != INVALID_VALUE) {
                encoder.setFps(fps);
            }
        }
        if (maxBitrateInput != null) {
            int bitrate = parseIntOrDefault(maxBitrateInput.getInputText());
            if (bitrate != INVALID_VALUE) {
                encoder.setBitrate(bitrate);
            }
        }
        return encoder;
    }

    public void setItemsEnabled(boolean enabled) {
        encoderItem.setEnabled(enabled);
        resolutionItem.setEnabled(enabled);
        fpsInput.setEnabled(enabled);
        rateControlItem.setEnabled(enabled);
        maxBitrateInput.setEnabled(enabled);
        gopInput.setEnabled(enabled);
    }

    /**
     * Stores the caller's object by reference and refreshes the shown values. The object must not
     * be null, because the log line reads from it.
     */
    public void setEncoder(VideoEncodeConfig encoder) {
        this.encoder = encoder;
        updateValues();
        AppLog.debug(TAG, "videoEncoder:gop:" + encoder.getGop() +
                ", fps:" + encoder.getFps() + ", bitrate:" + encoder.getBitrate());
    }
}
