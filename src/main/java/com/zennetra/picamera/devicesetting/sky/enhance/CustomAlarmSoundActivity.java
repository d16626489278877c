/*
 * Lets the user make a custom alarm sound for one camera, either by recording audio or by turning
 * typed text into speech, and then sends it to the server. Recording runs from AudioRecordButton
 * callbacks into AudioRecorder, which writes a PCM file in the external cache "record" directory.
 * Confirming that recording opens the name dialog and uploads the file with its MD5. The text path
 * asks the server to synthesize speech, then either downloads and plays the clip for preview or
 * registers it under a chosen name through saveVoice. ttsCache lets a later preview or save reuse
 * an earlier synthesis. Each network call runs on the io scheduler, returns to the main thread, is
 * registered with addDisposable, and sets RESULT_OK on a successful save or upload.
 */
package com.zennetra.picamera.devicesetting.sky.enhance;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.HashUtils;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.dialog.InputDialog;
import com.zennetra.picamera.skyhttp.BaseResponse;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.model.AgreementStringResponse;
import com.zennetra.picamera.skyhttp.model.AlarmVoiceResponse;
import com.zennetra.picamera.panorama.PanoramaConfigUtils;
import com.zennetra.picamera.utils.AudioPlayer;
import com.zennetra.picamera.utils.AudioRecorder;
import com.zennetra.picamera.utils.FragmentUtils;
import com.zennetra.picamera.view.AudioRecordButton;
import com.zennetra.picamera.view.LoadingView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

public class CustomAlarmSoundActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Pads the recorded seconds to two digits after "0:", so a 5-second recording shows as "0:05".
     */
    private static final DecimalFormat TWO_DIGIT_FORMAT= new DecimalFormat("00");
    /**
     * Sent as the "property" field when the female-voice radio button is checked; any other
     * selection uses the next constant.
     */
    private static final String HUAXIAOLU_VOICE="chinese_huaxiaolu_common";
    private static final String HUAXIAOGANG_VOICE="chinese_huaxiaogang_common";
    private TextView recordAudioTab;
    private TextView editWordTab;
    private View recordAudioLayout;
    private View audioControlLayout;
    private EditText editor;
    private View editWordLayout;
    private AudioRecordButton recordButton;
    private TextView leftButton;
    private TextView rightButton;
    private TextView audioLengthView;
    private ImageView playControlView;
    private TextView listenDeleteView;
    private TextView listenConfirmView;
    /**
     * Package-private so UpdateSeekBarTask can reach it through PlaybackProgressListener; it
     * tracks playback of the recorded file.
     */
    ProgressBar seekBar;
    private InputDialog inputDialog;
    /**
     * Path of the current recording. Each record start sets a new path, and a successful upload
     * replaces it with the renamed path; play, delete and upload all read it.
     */
    private String audioFilePath;
    private CameraInfo cameraInfo;
    private RadioGroup voiceRadioGroup;
    /**
     * Package-private so the preview tasks (ShowProgressTask, UpdateProgressTask,
     * HideProgressTask) can show, advance and hide it during text-to-speech playback.
     */
    ProgressBar progressBar;
    private LoadingView loadingView;
    /**
     * Keyed by buildCacheKey(text, voice type) and held in memory for this activity instance only;
     * entries are added only by cacheTtsFile after a successful download.
     */
    private Map<String,TtsFileInfo> ttsCache=new HashMap<>();

    /**
     * Only the device id travels in the intent; onPrepare looks the CameraInfo up again from app
     * state.
     */
    public static void launch(Context context, CameraInfo info) {
        Intent intent = new Intent(context, CustomAlarmSoundActivity.class);
        intent.putExtra("extra_iot_id", info.getAliDeviceId());
        context.startActivity(intent);
    }

    /**
     * The caller receives RESULT_OK once a text voice is saved or a recording is uploaded
     * successfully.
     */
    public static void launchForResult(Activity activity, CameraInfo info, int requestCode) {
        Intent intent = new Intent(activity, CustomAlarmSoundActivity.class);
        intent.putExtra("extra_iot_id", info.getAliDeviceId());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Creates the "record" folder under the app's external cache directory when it is missing.
     * getRecordPath concatenates the returned value directly.
     */
    private String getRecordDirectory() {
        File mediaStorageDir = new File(App.getInstance().getExternalCacheDir(), "record");
        if (! mediaStorageDir.exists()){
            mediaStorageDir.mkdirs();
        }
        // Checked again because mkdirs can fail; in that case null is returned instead of a path.
        if(!mediaStorageDir.exists()){
            return null;
        }
        return mediaStorageDir.getAbsolutePath();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * One synthesized clip: the server URL and MD5 from synthesis, plus the local path of the
     * downloaded copy. previewTextVoice downloads again when filePath is empty.
     */
    public class TtsFileInfo {
        private String url;
        private String filePath;
        private String md5;

        public TtsFileInfo(String url, String md5, String filePath) {
           this.url=url;
           this.filePath=filePath;
           this.md5=md5;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getMd5() {
            return md5;
        }

        public String getUrl() {
            return url;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String toString() {
            // md5 is left out of the logged text.
            return "TTSFileInfo{" +
                    "url='" + url + '\'' +
                    ", filePath='" + filePath + '\'' +
                    '}';
        }
    }

    /**
     * Does nothing when no recording path is set, and logs whether the delete worked.
     * audioFilePath itself is left unchanged.
     */
    private void deleteLocalFile(){
        if(TextUtils.isEmpty(audioFilePath)){
            return;
        }
        File file=new File(audioFilePath);
        if(file.exists()){
            boolean result= file.delete();
            AppLog.error(tag,"file:"+audioFilePath+" delete result:"+result);
        }
    }

    /**
     * Downloads a synthesized clip to a new file named from the current time, down to the second,
     * with a ".pcm" extension. On success it caches the clip under the text and voice and plays it
     * if play is true; on failure it hides the loading view and shows a toast.
     */
    private void downloadAndPlay(String content,String voiceType,String url,String md5,boolean play){
        String filePath=getRecordPath(DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".pcm");
        addDisposable(Single.<Boolean>create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                Boolean result;
                // The blocking execute() is fine here because this subscriber runs on
                // Schedulers.io().
                Response<ResponseBody> response=RetrofitClients.createBucketApi().downloadStream(url).execute();
                if(!response.isSuccessful()){
                    AppLog.warn(tag,"download failed:"+response);
                    emitter.onSuccess(false);
                    result=false;
                }else{
                    // Whether the body was written to disk becomes the emitted value.
                    result=PanoramaConfigUtils.writeResponseBodyToDisk(response.body(),filePath);
                }
                emitter.onSuccess(result);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        AppLog.error(tag,"download result:"+aBoolean);
                        // Skips UI work if the activity was destroyed while the download ran.
                        if(isDestroyed()){
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if(!aBoolean){
                            loadingView.setVisibility(View.GONE);
                            ToastHelper2.showToast(getString(R.string.download_apk_failure));
                        }else{
                            // Caching here lets a repeat preview of the same text and voice play
                            // the local file, and lets a later save skip synthesis.
                            cacheTtsFile(content, voiceType, url, md5, filePath);
                            if(play){
                                playAudio(filePath);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.info(tag,"download error:"+throwable);
                        loadingView.setVisibility(View.GONE);
                        ToastHelper2.showToast(getString(R.string.download_apk_failure));
                    }
                }));
    }

    /**
     * The key is the MD5 of the text followed directly by the voice type string, so the same text
     * in the other voice gets its own entry.
     */
    private String buildCacheKey(String content,String type){
        return HashUtils.md5String(content+type);
    }

    private void cacheTtsFile(String content, String voiceType, String url, String md5, String filePath) {
        String key= buildCacheKey(content, voiceType);
        TtsFileInfo info=new TtsFileInfo(url,md5,filePath);
        ttsCache.put(key,info);
    }

    private String getRecordPath(String fileName){
        return getRecordDirectory()+"/"+fileName;
    }

    /**
     * Built once in initViews2 and shared by the recording flow and the text flow; each flow sets
     * its own listener just before showing the dialog.
     */
    private void initVoiceNameDialog(){
        inputDialog = new InputDialog();
        inputDialog.setRightText(getString(R.string.save), true);
        inputDialog.setLeftText(getString(R.string.cancel), false);
        inputDialog.setTitle(getString(R.string.voice_name));
        inputDialog.setHint(getString(R.string.alarm_voice_name_length_limit));
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // cameraInfo stays null if there is no intent, and can also be null when no camera matches
        // the id.
        if (getIntent() != null) {
            String iotId = getIntent().getStringExtra("extra_iot_id");
            cameraInfo = App.getInstance().getAppState().getCameraById(iotId);
            AppLog.error(tag, "iotId:" + iotId + ", cameraInfo:" + cameraInfo);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_alarm_sound);
        onPrepare();
        // Each permission is requested on its own, so each gets its own request code from
        // nextRequestCode.
        String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        for (int i = 0; i < permissions.length; i++) {
            requestPermission(this, permissions[i]);
        }
    }
    @Override
    protected void initViews2() {
        recordAudioTab = (TextView) findViewById(R.id.view_record_audio);
        editWordTab = (TextView) findViewById(R.id.view_edit_word);
        // The recording tab starts selected, which matches showRecordAudioTab.
        recordAudioTab.setSelected(true);
        recordAudioTab.setOnClickListener(this);
        editWordTab.setOnClickListener(this);

        recordAudioLayout = findViewById(R.id.layout_record_audio);
        audioControlLayout = findViewById(R.id.layout_audio_control);
        seekBar = findViewById(R.id.view_seek_bar);
        audioLengthView = findViewById(R.id.view_audio_length);
        playControlView = findViewById(R.id.view_control);
        listenDeleteView = findViewById(R.id.view_listen_delete);
        listenConfirmView = findViewById(R.id.view_listen_confirm);
        listenDeleteView.setOnClickListener(this);
        listenConfirmView.setOnClickListener(this);
        playControlView.setOnClickListener(this);

        editWordLayout = findViewById(R.id.layout_edit_word);
        rightButton = (TextView) findViewById(R.id.view_right);
        leftButton = (TextView) findViewById(R.id.view_left);
        editor = (EditText) findViewById(R.id.view_editor);
        loadingView = findViewById(R.id.view_loading);
        voiceRadioGroup=findViewById(R.id.radio_group);
        progressBar = findViewById(R.id.view_progress_bar);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        recordButton = (AudioRecordButton) findViewById(R.id.view_record);
        // Pressing starts a new recording file; finishing stops it and shows the listen, delete
        // and confirm controls.
        recordButton.setRecordInterface(new AudioRecordButton.RecordCallback() {
            @Override
            public void onRecordStart() {
                startRecording();
            }

            @Override
            public void onRecordFinish() {
                stopRecording();
            }
        });
        initVoiceNameDialog();
    }

    private void showRecordAudioTab() {
        editWordTab.setSelected(false);
        recordAudioTab.setSelected(true);
        editWordLayout.setVisibility(View.GONE);
        recordAudioLayout.setVisibility(View.VISIBLE);
    }

    private void showEditWordTab() {
        recordAudioTab.setSelected(false);
        editWordTab.setSelected(true);
        editWordLayout.setVisibility(View.VISIBLE);
        recordAudioLayout.setVisibility(View.GONE);
    }


    /**
     * Returns PERMISSION_GRANTED when the permission is already held. Otherwise it returns the
     * value of nextRequestCode(), which is also used as the request code.
     */
    public int requestPermission(Activity activity, String permission) {

        int requestCode = PackageManager.PERMISSION_DENIED;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            requestCode = PackageManager.PERMISSION_GRANTED;
        } else {
            //请求权限
            requestCode = nextRequestCode();
            // When a rationale is due, the method only shows a toast and does not ask the system
            // again; otherwise it starts the system request with the new code.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                AppLog.info(tag, "PERMISSION_DENIED:" + permission);
                int msgResId;
                if(TextUtils.equals(permission,Manifest.permission.RECORD_AUDIO)){
                    msgResId=R.string.audio_permissions_denied;
                }else if(TextUtils.equals(permission,Manifest.permission.WRITE_EXTERNAL_STORAGE)||
                        TextUtils.equals(permission,Manifest.permission.READ_EXTERNAL_STORAGE)){
                    msgResId=R.string.storage_permissions_denied;
                }else{
                    // Any permission other than audio or storage returns here without a toast or a
                    // request.
                    return requestCode;
                }
                ToastHelper2.showToast(getString(msgResId));
            } else {
                AppLog.info(tag, "PERMISSION_DENIED1111:" + permission);
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            }
        }
        return requestCode;
    }

    /**
     * Each recording gets a new "temp_" path built from the time. The previous audioFilePath is
     * overwritten and its file is not deleted here; the listener callbacks only log.
     */
    public void startRecording() {
        audioFilePath=getRecordPath("temp_"+DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA)) + ".pcm");
        AudioRecorder.getInstance().startRecord(audioFilePath, new AudioRecorder.RecorderListener() {
            @Override
            public void onRecordStarted() {
            }

            @Override
            public void onRecordTime(double recordingTime) {
                AppLog.error(tag,"recordTime:"+recordingTime);
            }

            @Override
            public void onDecibel(double decibelResult) {
                AppLog.error(tag,"dbResult:"+decibelResult);
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onRecordStopped() {

            }
        });
    }

    /**
     * Reads the length from AudioRecorder after stopping, so a 7-second recording shows "0:07".
     */
    public void stopRecording() {
        AudioRecorder.getInstance().stopRecord();
        audioControlLayout.setVisibility(View.VISIBLE);
        audioLengthView.setText("0:"+TWO_DIGIT_FORMAT.format(AudioRecorder.getInstance().getRecordSeconds()));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Hides the controls and stops playback before the recording file is deleted.
            case R.id.view_listen_delete:
                audioControlLayout.setVisibility(View.GONE);
                AudioPlayer.getInstance().stop();
                deleteLocalFile();
                break;
            case R.id.view_listen_confirm:
                promptRenameRecording();
                break;
            case R.id.view_control:
                playRecording();
                break;
            case R.id.view_record_audio:
                showRecordAudioTab();
                break;
            case R.id.view_edit_word:
                showEditWordTab();
                break;
            case R.id.view_right://保存按钮
                promptAndSaveTts();
                break;
            case R.id.view_left://试听按钮
                previewTextVoice();
                break;
            default:break;
        }
    }

    /**
     * Resets the seek bar and plays the recording with PlaybackProgressListener, which drives
     * seekBar; the text preview uses PlayProgressListener and progressBar instead.
     */
    private void playRecording(){
        if(TextUtils.isEmpty(audioFilePath)){
            AppLog.info(tag,"file path is empty:"+audioFilePath);
            return;
        }
        AppLog.error(tag,"file path:"+audioFilePath);
        seekBar.setProgress(0);
        AudioPlayer.getInstance().play(audioFilePath,new PlaybackProgressListener(this));
    }

    private void playAudio(String filePath){
        AudioPlayer.getInstance().play(filePath,new PlayProgressListener(this));
    }

    /**
     * The name typed in the dialog goes straight to uploadRecording; no empty-name check is made
     * in this flow.
     */
    private void promptRenameRecording(){
        inputDialog.setListener(new InputDialog.InputListener() {
            @Override
            public void onConfirm(InputDialog dialog, String inputText) {
                dialog.dismiss();
                uploadRecording(inputText);
            }

            @Override
            public void onCancel(InputDialog dialog, String inputText) {
                dialog.dismiss();
            }

        });
        FragmentUtils.showFragment(getSupportFragmentManager(), inputDialog, "renameDialog");
    }

    /**
     * Renames only when the old path is an existing regular file. The result is only logged, and
     * the caller continues either way.
     */
    private void renameFile(String oldFile,String newFile){
        boolean result=false;
        File file=new File(oldFile);
        if(file.isFile()&&file.exists()){
            result=file.renameTo(new File(newFile));
        }
        AppLog.error(tag,"rename file result:"+result);
    }

    /**
     * Registers an already synthesized clip with the server under voiceName via saveVoice, sending
     * fileUrl, voiceName, md5 and devTenantId as JSON. Success needs both isSuccess() and code
     * 200; otherwise the server's message is shown.
     */
    private void modifyVoiceName(String url,String md5,String voiceName){
        JsonObject args=new JsonObject();
        args.addProperty("fileUrl",url);
        args.addProperty("voiceName",voiceName);
        args.addProperty("md5",md5);
        args.addProperty("devTenantId","YOUR_DEV_TENANT_ID");
        RequestBody body= RequestBodyUtils.jsonObjectBody(args);
        loadingView.setVisibility(View.VISIBLE);
        addDisposable(RetrofitClients
                .getMainApi().saveVoice(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse response) throws Exception {
                        if(isDestroyed()){
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        String message="";
                        if(!response.isSuccess()||response.getCode()!=200){
                            message=response.getMsg();
                        }else{
                            setResult(Activity.RESULT_OK);
                            message=getString(R.string.save_success);
                        }
                        ToastHelper2.showToast(message);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.info(tag, "modifyVoiceName error:" + throwable);
                        if(isDestroyed()){
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        ToastHelper2.showToast(getString(R.string.save_failed));
                    }
                }));
    }

    /**
     * The third parameter carries the name typed in the dialog and is passed to modifyVoiceName as
     * the voice name. On a cache hit synthesis is skipped and modifyVoiceName shows the loading
     * view itself.
     */
    private void submitTextToSpeak(String content,String voiceType,String filePath) {
        String key= buildCacheKey(content, voiceType);
        TtsFileInfo fileInfo=ttsCache.get(key);
        if(fileInfo!=null){
            modifyVoiceName(fileInfo.getUrl(),fileInfo.getMd5(),filePath);
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        JsonObject args=new JsonObject();
        args.addProperty("content",content);
        args.addProperty("audioFormat","pcm");
        // Requests PCM at an 8000 sample rate, the same settings previewTextVoice uses, so a
        // cached preview clip can be saved without a new synthesis.
        args.addProperty("sampleRate","8000");
        args.addProperty("property",voiceType);
        RequestBody body= RequestBodyUtils.jsonObjectBody(args);
        addDisposable(RetrofitClients
                .getMainApi().writtenWordsToVoice(body).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Consumer<AlarmVoiceResponse>() {
                    @Override
                    public void accept(AlarmVoiceResponse response) throws Exception {
                        AppLog.error(tag," submitTextToSpeak voiceInfo:"+response);
                        if(isDestroyed()){
                            return;
                        }
                        String message="";
                        if(!response.isSuccess()||response.getCode()!=200){
                            loadingView.setVisibility(View.GONE);
                            message=getString(R.string.request_fail);
                            ToastHelper2.showToast(message);
                        }else{
                            // The loading view stays visible here because modifyVoiceName keeps it
                            // shown and hides it when the save finishes. A clip synthesized on
                            // this path is not added to ttsCache.
                            modifyVoiceName(response.getVoiceInfo().getFileUrl(),response.getVoiceInfo().getMd5(),filePath);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.info(tag, "submitTextToSpeak error:" + throwable);
                        if(isDestroyed()){
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        ToastHelper2.showToast(getString(R.string.request_fail));
                    }
                }));

    }

    /**
     * The trimmed text and voice type are read before the dialog opens, so the onConfirm callback
     * saves those values even if the editor changes while the dialog is open. An empty name is
     * rejected after the dialog closes.
     */
    private void promptAndSaveTts(){
        String text = editor.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastHelper2.showToast(getString(R.string.tts_translate_limit));
            return;
        }
        String type=voiceRadioGroup.getCheckedRadioButtonId()==R.id.view_female_voice?HUAXIAOLU_VOICE:HUAXIAOGANG_VOICE;
        inputDialog.setListener(new InputDialog.InputListener() {
            @Override
            public void onConfirm(InputDialog dialog, String inputText) {
                dialog.dismiss();
                if(TextUtils.isEmpty(inputText)){
                    ToastHelper2.showToast(getString(R.string.input_voice_name));
                    return;
                }
                submitTextToSpeak(text,type,inputText);
            }

            @Override
            public void onCancel(InputDialog dialog, String inputText) {
                dialog.dismiss();
            }

        });
        FragmentUtils.showFragment(getSupportFragmentManager(), inputDialog, "renameDialog");
    }

    /**
     * Handles three cases: a cached clip with a local file plays at once; a cached entry with no
     * file path downloads and then plays; no entry means synthesize, then download, cache and
     * play. The loading view stays up across synthesis and download, and downloadAndPlay hides it.
     */
    private void previewTextVoice(){
        String text=editor.getText().toString().trim();
        if(TextUtils.isEmpty(text)){
            ToastHelper2.showToast(getString(R.string.tts_translate_limit));
            return;
        }
        String type=voiceRadioGroup.getCheckedRadioButtonId()==R.id.view_female_voice?HUAXIAOLU_VOICE:HUAXIAOGANG_VOICE;
        String key= buildCacheKey(text, type);
        TtsFileInfo ttsFileInfo=ttsCache.get(key);
        if(ttsFileInfo!=null){
            AppLog.error(tag,"play cache:"+ttsFileInfo);
            if(TextUtils.isEmpty(ttsFileInfo.getFilePath())){
                downloadAndPlay(text,type,ttsFileInfo.getUrl(),ttsFileInfo.getMd5(),true);
            }else{
                playAudio(ttsFileInfo.getFilePath());
            }
        }else{
            loadingView.setVisibility(View.VISIBLE);
            JsonObject args=new JsonObject();
            args.addProperty("content",text);
            args.addProperty("audioFormat","pcm");
            args.addProperty("sampleRate","8000");
            args.addProperty("property",type);
            RequestBody body= RequestBodyUtils.jsonObjectBody(args);
            addDisposable(RetrofitClients
                    .getMainApi().writtenWordsToVoice(body).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<AlarmVoiceResponse>() {
                        @Override
                        public void accept(AlarmVoiceResponse response) throws Exception {
                            AppLog.error(tag," submitTextToSpeak voiceInfo:"+response);
                            if(isDestroyed()){
                                return;
                            }
                            String message="";
                            if(!response.isSuccess()||response.getCode()!=200){
                                loadingView.setVisibility(View.GONE);
                                message=getString(R.string.request_fail);
                                ToastHelper2.showToast(message);
                            }else{
                                downloadAndPlay(text, type, response.getVoiceInfo().getFileUrl(), response.getVoiceInfo().getMd5(),true);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            AppLog.info(tag, "submitTextToSpeak error:" + throwable);
                            if(isDestroyed()){
                                return;
                            }
                            loadingView.setVisibility(View.GONE);
                            ToastHelper2.showToast(getString(R.string.request_fail));
                        }
                    }));
        }
    }

    /**
     * The parameter holds the name typed in the dialog and is sent as the first argument of
     * uploadVoice, together with the MD5 of the file at audioFilePath and a multipart body of that
     * file.
     */
    private void uploadRecording(String filePath){
        loadingView.setVisibility(View.VISIBLE);
        addDisposable(Single.<AgreementStringResponse>create(new SingleOnSubscribe<AgreementStringResponse>() {
            @Override
            public void subscribe(SingleEmitter<AgreementStringResponse> emitter) throws Exception {
                // Declared as BaseResponse so it can hold either this new empty object or the
                // server's body; it is cast back when emitted.
                BaseResponse response = new AgreementStringResponse();
                File file = new File(audioFilePath);
                // A missing file emits the empty response, and it then goes through the same
                // success check on the main thread.
                if (! file.exists()||!file.isFile()) {
                    emitter.onSuccess((AgreementStringResponse) response);
                    return;
                }
                String md5 = HashUtils.md5File(file);
                okhttp3.RequestBody body= RequestBodyUtils.multipartFileBody(null,audioFilePath,"file");
                Response<AgreementStringResponse> baseResponse;
                baseResponse = RetrofitClients.getMainApi().uploadVoice(filePath,md5,body).execute();
                // On an HTTP failure the status message and code are copied into the empty
                // response, so the main thread shows them through getMsg.
                if (!baseResponse.isSuccessful() || baseResponse.code() != 200) {
                    response.setMsg2(baseResponse.message());
                    response.setCode(baseResponse.code());
                }else {
                    response = baseResponse.body();
                }
                emitter.onSuccess((AgreementStringResponse) response);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Consumer<AgreementStringResponse>() {
            @Override
            public void accept(AgreementStringResponse response) throws Exception {
                if(isDestroyed()){
                    return;
                }
                AppLog.error(tag,"response:"+response);
                loadingView.setVisibility(View.GONE);
                String message="";
                if(!response.isSuccess()||response.getCode()!=200){
                    message=response.getMsg();
                }else{
                    // On success the recording is renamed to the returned text plus ".pcm" in the
                    // same directory, and audioFilePath follows it, so replay and delete act on
                    // the renamed file.
                    String newName=getRecordPath(response.getDataText()+".pcm");
                    renameFile(audioFilePath,newName);
                    audioFilePath=newName;
                    setResult(Activity.RESULT_OK);
                    message=getString(R.string.upload_success);
                }
                ToastHelper2.showToast(message);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                AppLog.info(tag, "upload error:" + throwable);
                if(isDestroyed()){
                    return;
                }
                loadingView.setVisibility(View.GONE);
                ToastHelper2.showToast(getString(R.string.upload_failed));
            }
        }));
    }

    @Override
    protected void onDestroy() {
        // Starts the clear-all work of DeleteTempFileService, then stops the shared AudioPlayer so
        // no more playback callbacks are posted to this activity.
        DeleteTempFileService.startClearAll(this);
        AudioPlayer.getInstance().stop();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
