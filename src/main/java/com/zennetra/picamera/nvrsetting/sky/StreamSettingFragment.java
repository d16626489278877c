/*
 * Shows and edits one video stream's encoder settings. The capability object decides which rows
 * are visible and what ranges the numeric fields show, and the encoder config supplies the current
 * values. Tapping encode, resolution or rate control opens CommonListActivity as a list picker.
 * The chosen value comes back through onActivityResult and is written into both the config and the
 * row. Typed fps, bitrate and gop values are copied into that same config object only when
 * collectEncoderConfig runs. Setters called before onCreateView only store state, and bindViews
 * applies it once the views exist.
 */
package com.zennetra.picamera.nvrsetting.sky;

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
import com.zennetra.picamera.bean.config.VideoEncoderOptions;
import com.zennetra.picamera.bean.config.VideoEncoderResponse;
import com.zennetra.picamera.nvrsetting.option.BitrateModeMapper;
import com.zennetra.picamera.view.CommonSettingItemView2;
import com.zennetra.picamera.view.InputItemView;

import java.util.ArrayList;
import java.util.List;

public class StreamSettingFragment extends Fragment implements View.OnClickListener {
    private static final String logTag = StreamSettingFragment.class.getSimpleName();
    private CommonSettingItemView2 videoEncodeView;     // 视频编码
    private CommonSettingItemView2 resolutionView;     // 分辨率
    private CommonSettingItemView2 rateControlView;    // 码流控制
    private InputItemView fpsView;                     // 帧率
    private InputItemView maxBitrateView;              // 最大码率
    private InputItemView gopView;                     // i/p帧间隔

    /**
     * Each picker row launches with its own request code, so onActivityResult can tell which field
     * the returned value belongs to. The three codes must stay distinct.
     */
    private int encodeRequestCode = 1;
    private int resolutionRequestCode = 2;
    private int rateControlRequestCode = 3;

    private VideoEncoderResponse.VideoEncoderConfig encoderConfig;           // 当前主/子码流配置
    private VideoEncoderOptions streamCapability;                             // 码流允许设置的范围

    /**
     * Sentinel returned by parseValue for an empty or non-numeric field, so a typed -9999 is
     * treated the same as an empty field.
     */
    private final static int INVALID_VALUE = -9999;

    /**
     * A row is shown only when the capability defines the matching option, and a null capability
     * hides every row. Before the views are bound this returns at once, and bindViews calls it
     * again later.
     */
    private void updateItemVisibility() {
        if(videoEncodeView == null)
            return;

        if(streamCapability == null){
            videoEncodeView.setVisibility(View.GONE);
            resolutionView.setVisibility(View.GONE);
            rateControlView.setVisibility(View.GONE);
            fpsView.setVisibility(View.GONE);
            maxBitrateView.setVisibility(View.GONE);
            gopView.setVisibility(View.GONE);
            return;
        }

        if(streamCapability.getEncode() != null){
            videoEncodeView.setVisibility(View.VISIBLE);
        }else{
            videoEncodeView.setVisibility(View.GONE);
        }

        if(streamCapability.getResolution() != null){
            resolutionView.setVisibility(View.VISIBLE);
        }else{
            resolutionView.setVisibility(View.GONE);
        }

        if(streamCapability.getRateControl() != null){
            rateControlView.setVisibility(View.VISIBLE);
        }else{
            rateControlView.setVisibility(View.GONE);
        }

        if(streamCapability.getFps() != null){
            fpsView.setVisibility(View.VISIBLE);
            // The hint under the input shows the allowed range, filled into the min_max_range
            // string template from the capability's min and max.
            fpsView.setRangeText(String.format(getString(R.string.min_max_range), streamCapability.getFps().getMin(), streamCapability.getFps().getMax()));
        }else{
            fpsView.setVisibility(View.GONE);
        }

        if(streamCapability.getBitrate() != null){
            maxBitrateView.setVisibility(View.VISIBLE);
            maxBitrateView.setRangeText(String.format(getString(R.string.min_max_range), streamCapability.getBitrate().getMin(), streamCapability.getBitrate().getMax()));
        }else{
            maxBitrateView.setVisibility(View.GONE);
        }

        if(streamCapability.getGop() != null){
            gopView.setVisibility(View.VISIBLE);
            gopView.setRangeText(String.format(getString(R.string.min_max_range), streamCapability.getGop().getMin(), streamCapability.getGop().getMax()));
        }else{
            gopView.setVisibility(View.GONE);
        }
    }

    /**
     * Selection rows show the current value as their option text. Input rows show it only as a
     * hint, so their text stays empty until the user types. That lets collectEncoderConfig tell
     * untouched fields from edited ones.
     */
    private void refreshItemValues() {
        if(videoEncodeView == null)
            return;

        if(encoderConfig != null){
            videoEncodeView.setOptionText(encoderConfig.getEncode());
            resolutionView.setOptionText(String.valueOf(encoderConfig.getResolution()));
            fpsView.setInputHint(String.valueOf(encoderConfig.getFps()));
            // The config holds a rate-control code, and BitrateModeMapper turns it into the label
            // shown to the user.
            rateControlView.setOptionText(BitrateModeMapper.getLabel(getContext(), encoderConfig.getRateControl()));
            maxBitrateView.setInputHint(String.valueOf(encoderConfig.getBitrate()));
            gopView.setInputHint(String.valueOf(encoderConfig.getGop()));
        }else{
            videoEncodeView.setOptionText ("");
            resolutionView.setOptionText ("");
            fpsView.setInputHint ("");
            rateControlView.setOptionText ("");
            maxBitrateView.setInputHint ("");
            gopView.setInputHint ("");
        }
    }

    /**
     * Returns INVALID_VALUE for null, empty or unparsable text instead of throwing, despite the
     * declared exception. For example, "25" gives 25, while "" and "abc" both give -9999; the
     * "abc" case is also logged.
     */
    private int parseValue(String s) throws NumberFormatException {
        if(TextUtils.isEmpty(s))
            return INVALID_VALUE;

        int result = INVALID_VALUE;
        try{
            result = Integer.parseInt(s);
        }catch (NumberFormatException e) {
            e.printStackTrace();
            AppLog.error(logTag, "param is not a number:" + s);
        }

        return result;
    }

    private void bindViews(View root) {
        videoEncodeView = (CommonSettingItemView2) root.findViewById(R.id.view_video_encode);
        resolutionView = (CommonSettingItemView2) root.findViewById(R.id.view_resolution);
        fpsView = (InputItemView) root.findViewById(R.id.view_fps);
        rateControlView = (CommonSettingItemView2) root.findViewById(R.id.view_rate_control);
        maxBitrateView = (InputItemView) root.findViewById(R.id.view_max_bitrate);
        gopView = (InputItemView) root.findViewById(R.id.view_gop);

        // Only these four rows get click listeners. A click on fpsView falls to the default branch
        // in onClick and does nothing.
        videoEncodeView.setOnClickListener(this);
        resolutionView.setOnClickListener(this);
        fpsView.setOnClickListener(this);
        rateControlView.setOnClickListener(this);

        // Applies any capability or config that was set before the layout was inflated.
        updateItemVisibility();
        refreshItemValues ();
    }

    /**
     * The rows are updated immediately only if the views already exist; otherwise bindViews
     * applies this later.
     */
    public void setStreamCapability(VideoEncoderOptions capability) {
        streamCapability = capability;
        updateItemVisibility();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.debug(logTag, "onActivityResult:"+requestCode+", "+resultCode);
        // A cancelled picker or a missing intent leaves both the config and the rows unchanged.
        // The reply is read from the "extra_result" string extra.
        if(resultCode == Activity.RESULT_OK && data !=null){
            String result = data.getStringExtra("extra_result");
            AppLog.debug(logTag, "onActivityResult:"+result);
            if(requestCode == encodeRequestCode){
                // Assumes setEncoderConfig has already supplied a non-null config.
                encoderConfig.setEncode(result);
                videoEncodeView.setOptionText(result);
                //通知Activity视频编码类型已更新
                FragmentActivity parentActivity = getActivity();
                // Passes the new encode type up when the host is SkyNvrVideoSettingActivity, so
                // the activity sees the same value as this fragment.
                if(parentActivity != null && parentActivity instanceof  SkyNvrVideoSettingActivity){
                    ((SkyNvrVideoSettingActivity) parentActivity).setEncodeType(result);
                }

            }else if(requestCode == resolutionRequestCode){
                encoderConfig.setResolution(result);
                resolutionView.setOptionText(result);
            }else if(requestCode == rateControlRequestCode){
                // The picker returns a display label, so it is mapped back to its code before
                // storing. This keeps the config in the same form it was loaded in.
                encoderConfig.setRateControl (BitrateModeMapper.getCodeFromLabel(getContext(), result));
                rateControlView.setOptionText(result);
            }
        }
    }

    @Override
    public void onClick(View v) {
        String title;
        String currentValue;
        List<String> options;
        int requestCode;

        // Hidden rows cannot be clicked, so each branch is reached only when the matching
        // capability option is non-null.
        switch (v.getId()){
            case R.id.view_video_encode:
                title = videoEncodeView.getMainTitle();
                currentValue = videoEncodeView.getOptionText();
                options = streamCapability.getEncode().getValues();
                requestCode = encodeRequestCode;
                break;
            case R.id.view_resolution:
                title = resolutionView.getMainTitle();
                currentValue = resolutionView.getOptionText();
                options = streamCapability.getResolution().getValues();
                requestCode = resolutionRequestCode;
                break;
            case  R.id.view_rate_control:
                title = rateControlView.getMainTitle();
                currentValue = rateControlView.getOptionText();
                List<String> streamCtrlValues = streamCapability.getRateControl().getValues();
                // The raw codes are converted to labels for the picker. That is why the
                // rate-control result is mapped back to a code in onActivityResult.
                options = new ArrayList<>();
                for(String item : streamCtrlValues){
                    options.add(BitrateModeMapper.getLabel(getContext(), item));
                }
                requestCode = rateControlRequestCode;
                break;
            default:
                return;
        }

        // The fragment itself is passed in so the picker's result is delivered to this fragment's
        // onActivityResult with the given request code.
        CommonListActivity.startFromFragment(this, title, currentValue, options, requestCode);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View root = inflater.inflate(R.layout.fragment_stream_setting, container, false);
        bindViews(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        videoEncodeView.requestFocus();
    }

    /**
     * Lets the host sync the encode type from outside. It needs both the config and the views to
     * exist, since it uses them without null checks.
     */
    public void setEncodeType(String encodeVal) {
        encoderConfig.setEncode(encodeVal);
        videoEncodeView.setOptionText(encodeVal);
    }

    public VideoEncoderOptions getStreamCapability() {
        return streamCapability;
    }

    /**
     * 收集当前设置项的值, 用户设置项由空变不为空，保存新配置
     * @return 当前编码配置, 未设置时为null
     */
    public VideoEncoderResponse.VideoEncoderConfig collectEncoderConfig() {
        // The returned object is the same instance this fragment holds, mutated in place.
        if(encoderConfig == null)
            return null;

        // An input overwrites its config field only when it holds a valid number. For example,
        // empty gop with fps "30" sets fps to 30 and leaves gop unchanged. The null checks cover a
        // call made before the views are bound.
        if(gopView != null){
            int value = parseValue(gopView.getInputText());
            if (value != INVALID_VALUE)
                encoderConfig.setGop(value);
        }
        if(fpsView != null){
            int value = parseValue(fpsView.getInputText());
            if(value != INVALID_VALUE)
                encoderConfig.setFps(value);
        }

        if(maxBitrateView != null){
            int value = parseValue(maxBitrateView.getInputText());
            if(value != INVALID_VALUE)
                encoderConfig.setBitrate(value);
        }

        return encoderConfig;
    }

    /**
     * Requires onCreateView to have run, since all six views are used without null checks.
     */
    public void setItemsEnabled(boolean enabled) {
        videoEncodeView.setEnabled(enabled);
        resolutionView.setEnabled(enabled);
        fpsView.setEnabled(enabled);
        rateControlView.setEnabled(enabled);
        maxBitrateView.setEnabled(enabled);
        gopView.setEnabled(enabled);
    }

    /**
     * The reference is stored, not copied, so later edits change the caller's object. The argument
     * must be non-null because the log line reads its fields.
     */
    public void setEncoderConfig(VideoEncoderResponse.VideoEncoderConfig encoderConfig) {
        this.encoderConfig = encoderConfig;
        refreshItemValues();
        AppLog.debug(logTag, "videoEncoder:gop:"+encoderConfig.getGop()+", fps:"+encoderConfig.getFps()+", bitrate:"+ encoderConfig.getBitrate());
    }
}
