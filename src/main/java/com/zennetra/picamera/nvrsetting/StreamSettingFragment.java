/*
 * Fragment for editing one video stream's encoder settings. streamInfo, set through setStreamInfo,
 * decides which of the six rows are shown and the ranges printed on the numeric ones;
 * videoEncoder, set through setVideoEncoder, supplies the current values shown as option text or
 * input hints. Picking codec, resolution or rate control opens CommonListActivity, and its result
 * is written into videoEncoder at once in onActivityResult, while typed fps, bitrate and GOP reach
 * it only when the host calls readEncoderFromInputs. Both setters may run before or after
 * onCreateView, since their refresh methods return early until bindViews has found the views, and
 * bindViews then applies both.
 */
package com.zennetra.picamera.nvrsetting;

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
import com.zennetra.picamera.bean.config.VideoEncoderOptions;
import com.zennetra.picamera.api.JcpChangeUtils;
import com.zennetra.picamera.api.encoder.EncodeConfig;
import com.zennetra.picamera.nvrsetting.option.BitrateModeMapper;
import com.zennetra.picamera.nvrsetting.sky.CommonListActivity;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.InputItemView;

import java.util.ArrayList;
import java.util.List;

public class StreamSettingFragment extends Fragment implements View.OnClickListener{
    private final static String TAG = StreamSettingFragment.class.getName();
    /**
     * Marks empty or unparsable input; a typed -9999 compares equal to it and is ignored as if
     * left blank.
     */
    private final static int NO_VALUE = -9999;
    private CommonSettingItemView2 videoEncodeView;
    private CommonSettingItemView2 resolutionView;
    private InputItemView fpsView;
    private CommonSettingItemView2 rateControlView;
    private InputItemView maxBitrateView;
    private InputItemView gopView;
    /**
     * These codes let onActivityResult tell which list the returned choice belongs to.
     */
    private int ENCODE_REQUEST_CODE = 1;
    private int RESOLUTION_REQUEST_CODE = 2;
    private int RATE_CONTROL_REQUEST_CODE = 3;
    private EncodeConfig videoEncoder;
    private VideoEncoderOptions streamInfo;

    private void refreshEncoderViews(){
        // All six views are bound together in bindViews, so this one null check covers them all.
        if(videoEncodeView == null) return;
        // Numbers go in as input hints, not text, so the fields stay empty unless the user types,
        // and readEncoderFromInputs then keeps the config's own value.
        if(videoEncoder != null){
            //VIEW_CODEC_TYPE
            String encodeName = JcpChangeUtils.getEncoderName(videoEncoder.getCodec());
            videoEncodeView.setOptionText(encodeName);
            //VIEW_RESOLUTION
            String resolutionName = JcpChangeUtils.getResolutionName(videoEncoder.getVencSize());
            resolutionView.setOptionText(resolutionName);
            //VIEW_FPS
            fpsView.setInputHint(String.valueOf(videoEncoder.getFps()));
            //VIEW_RATE_CONTROL
            String rateControlName = JcpChangeUtils.getBpsModeName(videoEncoder.getFixBps());
            rateControlView.setOptionText(rateControlName);
            //VIEW_MAX_BITRATE
            maxBitrateView.setInputHint(String.valueOf(videoEncoder.getBps()));
            //VIEW_GOP
            gopView.setInputHint(String.valueOf(videoEncoder.getGop()));
        } else {
            //VIEW_CODEC_TYPE
            videoEncodeView.setOptionText("");
            //VIEW_RESOLUTION
            resolutionView.setOptionText("");
            //VIEW_FPS
            fpsView.setInputHint("");
            //VIEW_RATE_CONTROL
            rateControlView.setOptionText("");
            //VIEW_MAX_BITRATE
            maxBitrateView.setInputHint("");
            //VIEW_GOP
            gopView.setInputHint("");
        }
    }

    /**
     * Turns field text into an int, e.g. "25" gives 25, while "" or "abc" give NO_VALUE, the
     * latter after logging it.
     */
    private int parseIntOrNoValue(String text) throws NumberFormatException {
        if(TextUtils.isEmpty(text)){
            return NO_VALUE;
        }
        int value = NO_VALUE;
        try{
            value = Integer.parseInt(text);
        } catch (NumberFormatException e){
            e.printStackTrace();
            AppLog.info(TAG, "param is not a number:" + text);
        }
        return value;
    }

    private void bindViews(View root){
        videoEncodeView = root.findViewById(R.id.view_video_encode);
        resolutionView = root.findViewById(R.id.view_resolution);
        fpsView = root.findViewById(R.id.view_fps);
        rateControlView = root.findViewById(R.id.view_rate_control);
        maxBitrateView = root.findViewById(R.id.view_max_bitrate);
        gopView = root.findViewById(R.id.view_gop);
        videoEncodeView.setOnClickListener(this);
        resolutionView.setOnClickListener(this);
        fpsView.setOnClickListener(this);
        rateControlView.setOnClickListener(this);
        // Visibility comes first, then values, so anything passed to the setters before the view
        // existed is applied now.
        updateViewVisibility();
        refreshEncoderViews();
    }

    private void updateViewVisibility(){
        if(videoEncodeView == null) return;
        // Without options every row is hidden; otherwise each row shows only when its option is
        // present.
        if(null == streamInfo){
            videoEncodeView.setVisibility(View.GONE);
            resolutionView.setVisibility(View.GONE);
            rateControlView.setVisibility(View.GONE);
            fpsView.setVisibility(View.GONE);
            maxBitrateView.setVisibility(View.GONE);
            gopView.setVisibility(View.GONE);
            return;
        }
        if(streamInfo.getEncode() != null){
            videoEncodeView.setVisibility(View.VISIBLE);
        } else {
            videoEncodeView.setVisibility(View.GONE);
        }
        if(streamInfo.getResolution() != null){
            resolutionView.setVisibility(View.VISIBLE);
        } else {
            resolutionView.setVisibility(View.GONE);
        }
        if(streamInfo.getRateControl() != null){
            rateControlView.setVisibility(View.VISIBLE);
        } else {
            rateControlView.setVisibility(View.GONE);
        }
        if(streamInfo.getFps() != null) {
            fpsView.setVisibility(View.VISIBLE);
            // Fills the min_max_range format with the option's min and max, e.g. 1 and 30 for an
            // fps range of 1 to 30.
            fpsView.setRangeText(String.format(getString(R.string.min_max_range), streamInfo.getFps().getMin(), streamInfo.getFps().getMax()));
        } else {
            fpsView.setVisibility(View.GONE);
        }
        if(streamInfo.getBitrate() != null){
            maxBitrateView.setVisibility(View.VISIBLE);
            maxBitrateView.setRangeText(String.format(getString(R.string.min_max_range), streamInfo.getBitrate().getMin(), streamInfo.getBitrate().getMax()));
        } else {
            maxBitrateView.setVisibility(View.GONE);
        }
        if(streamInfo.getGop() != null){
            gopView.setVisibility(View.VISIBLE);
            gopView.setRangeText(String.format(getString(R.string.min_max_range), streamInfo.getGop().getMin(), streamInfo.getGop().getMax()));
        } else {
            gopView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.debug(TAG, "onActivityResult:" + requestCode + ", " + resultCode);
        // Only an OK result with data counts; a cancelled pick leaves the config and the row text
        // unchanged.
        if(resultCode == Activity.RESULT_OK && null != data){
            // The result is the chosen display string; each branch maps it back to the numeric
            // value stored in the config and shows the string itself on the row.
            String result = data.getStringExtra("extra_result");
            AppLog.debug(TAG, "onActivityResult:" + result);
            if(requestCode == ENCODE_REQUEST_CODE){
                int codec = JcpChangeUtils.getEncoderType(result);
                videoEncoder.setCodec(codec);
                videoEncodeView.setOptionText(result);
            } else if(requestCode == RESOLUTION_REQUEST_CODE){
                int resolution = JcpChangeUtils.getResolutionValue(result);
                videoEncoder.setVencSize(resolution);
                resolutionView.setOptionText(result);
            } else if(requestCode == RATE_CONTROL_REQUEST_CODE){
                videoEncoder.setFixBps(JcpChangeUtils.getBpsModeValue(result));
                rateControlView.setOptionText(result);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int requestCode = 0;
        String title = null;
        String option = null;
        List<String> encodeList = null;
        // A row can only be clicked while visible, and updateViewVisibility shows it only when its
        // option exists, so the getValues calls below find a non-null option.
        switch (v.getId()){
            // Title and current option text come from the row itself, so the list screen opens
            // with that row's heading and current choice.
            case R.id.view_video_encode:
                requestCode = ENCODE_REQUEST_CODE;
                title = videoEncodeView.getMainTitle();
                option = videoEncodeView.getOptionText();
                encodeList = streamInfo.getEncode().getValues();
                CommonListActivity.startFromFragment(this, title, option, encodeList, requestCode);
                break;
            case R.id.view_resolution:
                requestCode = RESOLUTION_REQUEST_CODE;
                title = resolutionView.getMainTitle();
                option = resolutionView.getOptionText();
                encodeList = streamInfo.getResolution().getValues();
                CommonListActivity.startFromFragment(this, title, option, encodeList, requestCode);
                break;
            case R.id.view_rate_control:
                requestCode = RATE_CONTROL_REQUEST_CODE;
                title = rateControlView.getMainTitle();
                option = rateControlView.getOptionText();
                encodeList = streamInfo.getRateControl().getValues();
                // Rate-control values are turned into readable labels with BitrateModeMapper
                // before listing, while codec and resolution values are listed as they come.
                List<String> rateControlList = new ArrayList<>();
                for (String item: encodeList) {
                    String label = BitrateModeMapper.getLabel(getContext(), item);
                    AppLog.debug(TAG, "getRateControlHint:" + label + ", " + item);
                    rateControlList.add(label);
                }
                CommonListActivity.startFromFragment(this, title, option, rateControlList, requestCode);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stream_setting,container, false);
        bindViews(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts focus on the codec row each time the fragment resumes.
        videoEncodeView.requestFocus();
    }

    /**
     * Copies typed GOP, fps and bitrate into the same config object and returns it; a blank or
     * non-numeric field keeps its value, so GOP typed as 50 with fps left blank changes only the
     * GOP. Returns null before setVideoEncoder.
     */
    public EncodeConfig readEncoderFromInputs(){
        if(videoEncoder == null) return null;
        if(gopView != null){
            int gop = parseIntOrNoValue(gopView.getInputText());
            if(NO_VALUE != gop){
                videoEncoder.setGop(gop);
            }
        }
        if(fpsView != null){
            int fps = parseIntOrNoValue(fpsView.getInputText());
            if(NO_VALUE != fps){
                videoEncoder.setFps(fps);
            }
        }
        if(maxBitrateView != null){
            int bitrate = parseIntOrNoValue(maxBitrateView.getInputText());
            if(NO_VALUE != bitrate){
                videoEncoder.setBps(bitrate);
            }
        }
        return videoEncoder;
    }

    /**
     * Needs the views from onCreateView, as it uses them without null checks.
     */
    public void setControlsEnabled(boolean enable){
        videoEncodeView.setEnabled(enable);
        resolutionView.setEnabled(enable);
        fpsView.setEnabled(enable);
        rateControlView.setEnabled(enable);
        maxBitrateView.setEnabled(enable);
        gopView.setEnabled(enable);
    }

    /**
     * The config must not be null, since the log line reads its fields; the views refresh only if
     * they are already bound.
     */
    public void setVideoEncoder(EncodeConfig config) {
        videoEncoder = config;
        refreshEncoderViews();
        AppLog.debug(TAG, "videoEncoder:gop:" + videoEncoder.getGop() + ", fps:" + videoEncoder.getFps() + ", bitrate:" + videoEncoder.getBps());
    }

    /**
     * If the view is not created yet, bindViews applies these options later.
     */
    public void setStreamInfo(VideoEncoderOptions streamInfo) {
        this.streamInfo = streamInfo;
        updateViewVisibility();
    }
}
