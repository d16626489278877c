/*
 * Collects a problem report from a screen with a question-type spinner, a camera spinner, a
 * description, a contact field and a grid of picked photos, then sends it. On submit, valid input
 * is copied into the pending fields on the main thread. An RxJava chain on the io scheduler then
 * captures logs, uploads the log file with signed parameters and, given a positive upload id,
 * posts the description and Base64 photos as a second multipart request; the outcome is shown on
 * the main thread. Alongside that, the selected camera is asked to upload its own log through a
 * callback that retries on failure.
 */
package com.zennetra.picamera.uploadlog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.camera.GridItemDecoration;
import com.zennetra.picamera.net.BaseIotDevice;
import com.zennetra.picamera.net.JsonPanelCallback;
import com.zennetra.picamera.net.PanelResponse;
import com.zennetra.picamera.net.device.DeviceFactory;
import com.zennetra.picamera.skyhttp.RequestBodyUtils;
import com.zennetra.picamera.skyhttp.RetrofitClients;

import com.zennetra.picamera.uploadlog.archive.LogFiles;
import com.zennetra.picamera.uploadlog.capture.LogCollector;
import com.zennetra.picamera.uploadlog.models.ApiResponse;
import com.zennetra.picamera.uploadlog.models.UploadLogRequest;
import com.zennetra.picamera.uploadlog.models.UploadLogResponse;
import com.zennetra.picamera.utils.MediaFileUtils;
import com.zennetra.picamera.utils.PermissionUtils;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

public class UploadLogActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = UploadLogActivity.class.getSimpleName();
    /**
     * Caps the grid. addImage gives the adapter at most this many entries, and the add tile counts
     * toward the cap while it still fits.
     */
    private static final int MAX_PICTURES = 6;
    private Spinner questionSpinner;
    private Spinner deviceSpinner;
    private RecyclerView pictureList;
    private TextView deviceNameView;
    private EditText descriptionInput;
    private EditText contactInput;
    private Button submitButton;
    private RelativeLayout resultLayout;
    private TextView stateView;
    private View dividerView;
    private TextView confirmButton;

    private ImageAdapter imageAdapter = null;
    /**
     * Backing list for the grid. New photos are inserted at index 0, so the add tile created in
     * initImageList stays last.
     */
    private List<UploadLogRequest> imageItems = new ArrayList<>();
    /**
     * Grid position set by onSecondaryClick. onActivityResult2 passes it to replaceImage when the
     * replace pick returns; it stays -1 until a secondary click.
     */
    private int replaceIndex = -1;
    /**
     * onActivityResult2 compares the result's request code with these two to tell a new photo from
     * a replacement.
     */
    private int addImageRequestCode = nextRequestCode();
    private int replaceImageRequestCode = nextRequestCode();
    // Screen values read on the main thread when an upload starts; the background upload uses them.
    private String pendingContact;
    private String pendingDescription;
    private List<UploadLogRequest> pendingItems;

    /**
     * Returns the installed versionName, or an empty string when the package lookup fails, which
     * makes softVersion just "android-v".
     */
    private String getAppVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        String version = "";
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Builds the form fields for the log file upload. snNo is the selected camera's name, or
     * "none" when the spinner has no selection, and md5 is LogFiles.fileMd5 of the captured log
     * file. uploadLogFile signs this map before adding phoneNumber.
     */
    public Map<String, String> buildParams(String filePath) {
        Map<String, String> params = new HashMap<>();
        String appKey = "YOUR_APP_KEY";
        // Read from preferences, or generated and stored on first use, so every report from one
        // install carries the same number.
        String deviceNo = getDeviceNo();
        CameraInfo device=(CameraInfo) deviceSpinner.getSelectedItem();
        String snNo = device == null ? "none" : device.getDeviceName();
        String deviceTypeId = "1111";
        String deviceTypeName = getResources().getString(R.string.app_name);
        String softVersion = "android-v" + getAppVersion(this);
        String hardVersion = "none";
        String errorModule = "102";
        String errorCode = "001";
        String description = "default";
        // Milliseconds since the epoch, as a decimal string.
        String timeStamp = System.currentTimeMillis() + "";
        String md5File = LogFiles.fileMd5(filePath);
        params.put("appKey", appKey);
        params.put("deviceNo", deviceNo);
        params.put("deviceTypeId", deviceTypeId);
        params.put("deviceTypeName", deviceTypeName);
        params.put("softVersion", softVersion);
        params.put("hardVersion", hardVersion);
        params.put("snNo", snNo);
        params.put("errorModule", errorModule);
        params.put("errorCode", errorCode);
        params.put("description", description);
        params.put("timestamp", timeStamp);
        params.put("md5", md5File);
        return params;
    }

    /**
     * Binds the views. onCreate runs initImageList and initDeviceSpinner after setContentView, and
     * both set adapters on pictureList and deviceSpinner, so these fields must already be bound by
     * then.
     */
    @Override
    protected void initViews2() {
        questionSpinner = findViewById(R.id.view_question_spinner);
        deviceSpinner = findViewById(R.id.view_device_spinner);
        deviceNameView = findViewById(R.id.view_device_name);
        descriptionInput = findViewById(R.id.view_input_description);
        pictureList = findViewById(R.id.recyclerview_picture);
        contactInput = findViewById(R.id.view_input_contact);
        submitButton = findViewById(R.id.view_submit);
        resultLayout = findViewById(R.id.layout_upload_result);
        stateView = findViewById(R.id.view_upload_state);
        dividerView = findViewById(R.id.view_divider);
        confirmButton = findViewById(R.id.view_confirm);

        submitButton.setOnClickListener(this);
        // Photos are laid out three to a row, so a grid of six entries fills two rows.
        pictureList.setLayoutManager(new GridLayoutManager(this, 3));

        deviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The name shown here is what uploadLogs later puts after "sn:" in the
                // description.
                CameraInfo device=(CameraInfo) parent.getAdapter().getItem(position);
                deviceNameView.setText(device.getDeviceName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        String[] types = getResources().getStringArray(R.array.feedback_question_type);
        // The question types come from a string array. validateInput and uploadLogs read the text
        // of the selected entry.
        ArrayAdapter questionTypeAdapter = new ArrayAdapter<String>(this, R.layout.item_feedback_spinner_text, types);
        questionSpinner.setAdapter(questionTypeAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == submitButton.getId()) {
            submitLog();
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, UploadLogActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_log);
        initImageList();
        initDeviceSpinner();
    }

    @Override
    public void onActivityResult2(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        // Cancelled results and results without data are ignored. Otherwise the request code
        // chooses between inserting a new photo and replacing the one at replaceIndex, and a pick
        // whose path can't be resolved changes nothing.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == addImageRequestCode) {
                String picturePath = getImagePathFromIntent(data);
                if (picturePath != null) {
                    addImage(picturePath);
                }
            } else if (requestCode == replaceImageRequestCode) {
                String picturePath = getImagePathFromIntent(data);
                if (picturePath != null) {
                    replaceImage(picturePath, replaceIndex);
                }
            }
        }
    }

    /**
     * Builds the feedback form tied to the upload id that the first request returned. It reads
     * only the pending snapshot and not the views, because it runs on the io thread. The same
     * contact string is sent as both phoneNumber and qqNumber.
     */
    private RequestBody buildUploadBody(int uploadLogId) {
        String contact = pendingContact;
        String description = pendingDescription;
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("uploadLogId", uploadLogId + "")
                .addFormDataPart("description", description)
                .addFormDataPart("phoneNumber", contact)
                .addFormDataPart("qqNumber", contact);
        // Each non-null entry is the Base64 text of a compressed photo, sent as an imageFile[]
        // part with no file name.
        String[] urls = getImagePaths();
        if (urls != null && urls.length > 0) {
            for (String url : urls) {
                if (url != null) {
                    RequestBody body = RequestBody.create(MediaType.parse("image/jpeg; charset=utf-8"), url);
                    builder.addFormDataPart("imageFile[]", null, body);
                }
            }
        }
        return builder.build();
    }

    /**
     * Returns one slot for each snapshot item, in grid order, or null when the snapshot is null or
     * empty. A slot stays null when its item's remark is null, and buildUploadBody skips such
     * slots.
     */
    private String[] getImagePaths() {
        String[] urls = null;
        // This reads the adapter's items copied when the upload started, so only the entries shown
        // in the grid are sent.
        List<UploadLogRequest> items = pendingItems;
        if (items != null && !items.isEmpty()) {
            urls = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                String path=items.get(i).getRemark();
                AppLog.debug(TAG, "path:" +path);
                if(path==null){
                    continue;
                }
                // The remark holds the file path that createImageItem stored. The file is
                // compressed to bytes, Base64-encoded with Base64.DEFAULT (which inserts line
                // breaks) and kept as a String.
                byte[] bytes = LogFiles.compressImageToBytes(items.get(i).getRemark());
                bytes = Base64.encode(bytes, Base64.DEFAULT);
                urls[i] = new String(bytes);
            }
        }
        return urls;
    }

    private String getImagePathFromIntent(Intent data) {
        Uri selectedImage = data.getData();
        AppLog.debug(TAG, "selectedImage:" + selectedImage);
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // The picked URI is resolved to a file path through the MediaStore DATA column, or through
        // MediaFileUtils when that column gives no path; later steps read and compress that path.
        Cursor cursor = getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);
        String picturePath = null;
        if (cursor != null) {
            // getColumnIndex gives -1 when the column is absent, and moveToFirst is false for an
            // empty result. Either case leaves picturePath null so the fallback below runs.
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            if (columnIndex >= 0 && cursor.moveToFirst()) {
                picturePath = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        if (TextUtils.isEmpty(picturePath)) {
            File pickedFile = MediaFileUtils.getFileFromUri(this, selectedImage);
            picturePath = pickedFile == null ? null : pickedFile.getAbsolutePath();
        }
        return picturePath;
    }

    private String getContactInfo() {
        return contactInput.getText().toString();
    }

    /**
     * Wraps a file path as a grid item: the file URI for display, the path as the remark that
     * getImagePaths reads later, and type 0, where the add tile uses type 1.
     */
    private UploadLogRequest createImageItem(String picturePath) {
        AppLog.debug(TAG, "picturePath:" + picturePath);
        Uri uri = Uri.fromFile(new File(picturePath));
        AppLog.debug(TAG, "uri:" + uri.toString());
        UploadLogRequest item = new UploadLogRequest();
        item.setFileUri(uri);
        item.setRemark(picturePath);
        item.setType(0);
        return item;
    }

    private void initDeviceSpinner() {
        List<CameraInfo> deviceList = App.getInstance().getAppState().getDevices();
        List<CameraInfo> whiteCameraList = new ArrayList<>();
        if (deviceList != null && !deviceList.isEmpty()) {
            for (CameraInfo device : deviceList) {
                // Devices for which isSubDevice() is true are left out. An empty result leaves the
                // spinner with no selection, and the device upload is then skipped.
                if (device.isSubDevice()) {
                    continue;
                }
                whiteCameraList.add(device);
            }
        }
        // The spinner's selection drives deviceNameView, buildParams' snNo and which camera
        // uploadWithRetry contacts.
        deviceSpinner.setAdapter(new DeviceAdapter2(this, whiteCameraList));
    }

    private void initImageList() {
        // The add tile has type 1 and a drawable resource URI. It goes in first, so it is the only
        // entry until a photo is added.
        UploadLogRequest addItem = new UploadLogRequest();
        addItem.setType(1);
        addItem.setFileUri(Uri.parse("android.resource://" + getPackageName() + "/" + R.drawable.feedback_add_picture));
        imageItems.add(addItem);
        imageAdapter = new ImageAdapter(this, imageItems);
        pictureList.setAdapter(imageAdapter);
        imageAdapter.setItemClickListener(new ImageAdapter.ItemActionListener() {
            @Override
            public void onPrimaryClick(View view, int position) {
                // Any primary click opens the picker to add a photo, whichever position was
                // tapped.
                pickImage(addImageRequestCode);
            }

            @Override
            public void onSecondaryClick(View view, int position) {
                // Stores the tapped position so that the returned photo replaces that entry.
                replaceIndex = position;
                pickImage(replaceImageRequestCode);
            }
        });
        pictureList.addItemDecoration(new GridItemDecoration(getResources().getDimensionPixelOffset(R.dimen.lazydimen_30),
                getResources().getDimensionPixelOffset(R.dimen.lazydimen_17)));
    }

    /**
     * One tap starts two independent uploads. uploadLogs reports its result on screen, while the
     * camera upload gets a fresh budget of three attempts and shows nothing.
     */
    private void submitLog() {
        if (!validateInput()) {
            return;
        }
        uploadLogs();
        RetryCallback retryCallback=new RetryCallback(3);
        uploadWithRetry(retryCallback);
    }

    private void replaceImage(String picturePath, int replaceIndex) {
        UploadLogRequest item = createImageItem(picturePath);
        imageAdapter.setItem(replaceIndex, item);
    }

    private void saveDeviceNo(String deviceNo) {
        SharedPreferences sharedPreferences = getSharedPreferences("uploadLog", MODE_PRIVATE);
        // commit writes synchronously, so the stored number is saved before getDeviceNo returns
        // it.
        sharedPreferences.edit().putString("deviceNo", deviceNo).commit();
    }

    private String getDeviceNo() {
        SharedPreferences sharedPreferences = getSharedPreferences("uploadLog", MODE_PRIVATE);
        String deviceNo = sharedPreferences.getString("deviceNo", "");
        // A missing value and an empty value both mean no number yet, because the default is "".
        if (TextUtils.isEmpty(deviceNo)) {
            deviceNo = generateDeviceNo();
            saveDeviceNo(deviceNo);
        }
        return deviceNo;
    }

    private void pickImage(int requestCode) {
        // The picker opens only when PermissionUtils returns PERMISSION_GRANTED. Otherwise nothing
        // opens and only a debug line is logged.
        int result = PermissionUtils.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            Intent pickImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickImageIntent, requestCode);
        } else {
            AppLog.debug(TAG, "PERMISSION_DENIED:" + Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * The retry button reruns uploadLogs only. That takes a fresh snapshot of the screen and
     * repeats both server requests; the camera upload is not repeated.
     */
    private void showUploadFailed() {
        showResultMessage(getString(R.string.log_upload_error));
        confirmButton.setText(R.string.re_uploading);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadLogs();
            }
        });
    }

    /**
     * Hides the divider and the button while the upload runs, so neither retry nor confirm can be
     * tapped. showResultMessage shows them again.
     */
    private void showUploading(boolean show) {
        if (show) {
            resultLayout.setVisibility(View.VISIBLE);
            stateView.setText(R.string.uploading);
            dividerView.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        } else {
            resultLayout.setVisibility(View.GONE);
        }
    }

    private void showResultMessage(String message) {
        resultLayout.setVisibility(View.VISIBLE);
        stateView.setText(message);
        dividerView.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
    }

    /**
     * Confirm closes the screen once the report has been accepted.
     */
    private void showUploadSuccess() {
        showResultMessage(getString(R.string.log_upload_success));
        confirmButton.setText(R.string.confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void addImage(String picturePath) {
        UploadLogRequest item = createImageItem(picturePath);
        imageItems.add(0, item);
        // Trace: the list starts as [add]. After five adds it holds five photos and the add tile,
        // six entries, all shown. A sixth add makes seven entries, and the first six are all
        // photos, so the add tile leaves the grid.
        if (imageItems.size() >= MAX_PICTURES) {
            List<UploadLogRequest> items = imageItems.subList(0, MAX_PICTURES);
            imageAdapter.setItems(items);
        } else {
            imageAdapter.setItems(imageItems);
        }
    }

    /**
     * Handles the camera's log-upload response and counts down the attempts left, starting from
     * the budget that submitLog passes in.
     */
    private class RetryCallback extends JsonPanelCallback{
        private int retryCount =0;
        public RetryCallback(int retryCount) {
            this.retryCount = retryCount;
        }

        @Override
        public boolean runOnUiThread() {
            return false;
        }

        @Override
        public void dispatchResponse(@NonNull PanelResponse rsp) {
            AppLog.debug(TAG,"retryCount:"+retryCount+",invokeUploadLog, response:"+rsp);
            // A response code of 5094 ends handling with no retry and no change to the count.
            if(rsp.getCode()==5094){
                return;
            }
            if(rsp.getCode()!=PanelResponse.SUCCESS_CODE){
                // failed
                retryCount--;
                // Trace with a budget of 3: the first failure leaves 2 and retries, the second
                // leaves 1 and retries, and the third leaves 0 and stops. The camera is asked at
                // most three times, and a success code ends the chain at once.
                if(retryCount>0){
                    uploadWithRetry(this);
                }
            }
        }
    }
    /**
     * Takes a snapshot of the screen on the main thread, then runs the two server requests in
     * order on the io scheduler and shows the outcome on the main thread.
     */
    private void uploadLogs(){
        showUploading(true);
        pendingContact = getContactInfo();
        // Example: camera name "cam1", type "Crash" and text "froze" give
        // "sn:cam1;\ntype:Crash;\nfroze".
        pendingDescription = "sn:" + deviceNameView.getText().toString() + ";\ntype:" +
                questionSpinner.getSelectedItem().toString() + ";\n" +
                descriptionInput.getText().toString();
        List<UploadLogRequest> shownItems = imageAdapter.getItems();
        // The copy keeps later grid changes from altering what the io thread sends.
        pendingItems = shownItems == null ? null : new ArrayList<>(shownItems);
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                LogCollector logCollector=new LogCollector();
                // captureLogs returns the path of the collected log file, which uploadLogFile
                // hashes and sends.
                String logFilePath=logCollector.captureLogs();
                UploadLogResponse response = uploadLogFile(logFilePath);
                boolean success=false;
                // Only code "S0000" counts as accepted. The feedback request needs the positive
                // upload id returned with it, so an id of 0 or less also fails and no feedback is
                // sent.
                if (response == null || !TextUtils.equals("S0000", response.getCode())) {
                    emitter.onError(new Throwable(response.toString()));
                } else {
                    int id = response.getUploadLogId();
                    if (id <= 0) {
                        emitter.onError(new Throwable(response.toString()));
                        return;
                    } else {
                        ApiResponse feedbackResponse = uploadFeedback(id);
                        // If the feedback request fails or returns another code, false is emitted
                        // rather than an error, and onNext shows the same failure state.
                        if (feedbackResponse != null && TextUtils.equals("S0000", feedbackResponse.getCode())) {
                            success=true;
                        }
                    }
                }
                emitter.onNext(success);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean success) {
                        AppLog.error(TAG, "uploadLog:"+success);
                        showUploading(false);
                        if(success) {
                            showUploadSuccess();
                        }else {
                            showUploadFailed();
                        }
                    }

                    // Errors from the chain end here and show the same failure state and retry
                    // button as a false result.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        showUploading(false);
                        showUploadFailed();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
    private void uploadWithRetry(RetryCallback callback){
        // With no selected camera, or when DeviceFactory returns null for it, the camera upload is
        // skipped and the callback never runs, which also ends any retry chain.
        CameraInfo device = (CameraInfo) deviceSpinner.getSelectedItem();
        BaseIotDevice iotDevice = device == null ? null : DeviceFactory.createDevice(device);
        if(iotDevice!=null){
            iotDevice.uploadLog(getContactInfo(), callback);
        }
    }
    /**
     * Runs synchronously on the calling thread, so it must be called off the main thread, as
     * uploadLogs does. It returns null when the call throws IOException. The time spent is logged
     * in whole seconds by integer division, so 2500 ms shows as 2s.
     */
    private UploadLogResponse uploadLogFile(String logFilePath) {
        long t1 = System.currentTimeMillis();
        Map<String, String> map = buildParams(logFilePath);
        String appSecret = "YOUR_APP_SECRET";
        // The signature covers the map exactly as buildParams built it. phoneNumber is added
        // afterwards, so it is sent but is not part of the signed fields.
        String sign = LogFiles.buildSignature(appSecret, map);
        map.put("phoneNumber", pendingContact);
        RequestBody requestBody = RequestBodyUtils.multipartFileBody(map, logFilePath, "logFile");
        Call<UploadLogResponse> call = RetrofitClients.getMonitorApi().uploadLogManually(sign,requestBody);
        UploadLogResponse result = null;
        try {
            result = call.execute().body();
            AppLog.debug(TAG, "upload result:" + result.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        AppLog.error(TAG, "upload log spent:" + ((System.currentTimeMillis() - t1) / 1000) + "s");
        return result;
    }

    private boolean validateInput() {
        int errorMsgId = 0;
        // The description is checked first, then the question type, and the toast names whichever
        // fails first. Both failing branches set errorMsgId before it is used.
        if (TextUtils.isEmpty(descriptionInput.getText().toString())) {
            errorMsgId = R.string.input_question_describe;
        } else {
            String type = questionSpinner.getSelectedItem().toString();
            AppLog.debug(TAG, "question:" + type);
            if (TextUtils.isEmpty(type)) {
                errorMsgId = R.string.select_question_type;
            } else {
                return true;
            }
        }
        ToastHelper2.showToast(getString(errorMsgId));
        return false;
    }

    private String generateDeviceNo() {
        long time = System.currentTimeMillis();
        // Math.random() lies in [0, 1), so this yields 10000000 to 99999999, always eight digits.
        // Appended to a 13-digit millisecond time, it gives a 21-character number.
        long random = (long) (Math.random() * 90000000 + 10000000);
        AppLog.debug(TAG, "time:" + time + ", random:" + random);
        return time + String.valueOf(random);
    }

    /**
     * Sends the feedback form for the given upload id synchronously. It returns null on
     * IOException, and uploadLogs treats null as failure.
     */
    private ApiResponse uploadFeedback(int uploadLogId) {
        long t1 = System.currentTimeMillis();
        RequestBody body = buildUploadBody(uploadLogId);
        Call<ApiResponse> call = RetrofitClients.getMonitorApi().uploadFeedback(body);
        ApiResponse result = null;
        try {
            result = call.execute().body();
            AppLog.debug(TAG, "feedback result:" + result.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        AppLog.error(TAG, "feedback spent:" + ((System.currentTimeMillis() - t1) / 1000) + "s");
        return result;
    }

}
