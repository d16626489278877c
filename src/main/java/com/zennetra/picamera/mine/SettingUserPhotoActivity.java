/*
 * Lets the user set the account avatar in one of three ways: tapping a bundled asset image in a
 * four-column grid, taking a camera photo, or choosing a gallery image. Camera and gallery images
 * go through the system crop activity to get a square 240-pixel result. Each outside step is
 * launched with a request code kept in a field, so onRequestPermissionsResult and
 * onActivityResult2 can tell which flow a callback belongs to. Every chosen image ends in
 * uploadAvatar, which sends it as multipart on an IO thread, puts the returned URL into the result
 * intent and has updateUserAvatar store it on the current user's database row. The continued flag
 * passed along decides whether the local file is deleted and the page closed afterwards.
 */
package com.zennetra.picamera.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.App;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.SelectableItem;
import com.zennetra.picamera.bean.response.UploadResponse;
import com.zennetra.picamera.data.DeviceRecord2;
import com.zennetra.picamera.devicesetting.sky.OptionalAdapter;
import com.zennetra.picamera.devicesetting.sky.PictureSelectorRecyclerView;
import com.zennetra.picamera.greendao.database.DaoSession;
import com.zennetra.picamera.greendao.database.TbUserDao;
import com.zennetra.picamera.skyhttp.RetrofitClients;
import com.zennetra.picamera.skyhttp.auth.LoginBusiness2;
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
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.greendao.query.QueryBuilder;

import retrofit2.Response;

public class SettingUserPhotoActivity extends BaseActivity implements
        View.OnClickListener {

    private static final String TAG = SettingUserPhotoActivity.class.getSimpleName();

    /**
     * Permission request codes as returned by PermissionUtils. A value of 0 means the permissions
     * were already held and the action ran at once; any other value is kept to match the later
     * permission callback.
     */
    private int cameraPermissionRequestCode = 0;
    private int galleryPermissionRequestCode = 0;
    /**
     * Activity request codes. Each is overwritten with a fresh nextRequestCode() value when its
     * flow starts, and onActivityResult2 routes a result by comparing against them.
     */
    private int cameraRequestCode = 0;
    private int pickRequestCode = 0;
    private int cropRequestCode = 0;
    /**
     * Crop output location. On Android Q and later only the MediaStore URI is used. Below Q the
     * URI points at croppedImagePath, and that path is what gets uploaded.
     */
    private Uri croppedImageUri;
    private String croppedImagePath;
    /**
     * Fixed camera output path in the app's external cache, so each photo overwrites the previous
     * one.
     */
    private String cameraImagePath;

    /**
     * 裁剪后图片的宽高（像素）
     */
    private final int outputSize = 240;
    private PictureSelectorRecyclerView optionalAvatarView;
    private OptionalAdapter optionalAdapter;
    /**
     * Result handed back to the caller. Its "avatar" extra holds the uploaded URL after a success,
     * or the local path after a failed upload.
     */
    private Intent resultIntent;
    /**
     * Filled lazily on the worker thread in updateUserAvatar.
     */
    private DaoSession daoSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_user_photo);
    }

    @Override
    protected void initViews2() {
        optionalAvatarView = findViewById(R.id.view_optional_avatar);
        findViewById(R.id.view_photo_now).setOnClickListener(this);
        findViewById(R.id.view_choose_from_the_gallery).setOnClickListener(this);

        optionalAvatarView.setLayoutManager(new GridLayoutManager(this, 4));
        ArrayList<SelectableItem> selectableItems = new ArrayList<>();
        AssetManager assetManager = getAssets();
        try {
            String[] fileNames = assetManager.list("avatar");
            if (fileNames != null) {
                for (String fileName : fileNames) {
                    AppLog.debug(TAG, "initUI: " + fileName);
                    // An android_asset URL is stored so that the Glide download in uploadAvatar
                    // can read the bundled file like any other path.
                    selectableItems.add(new SelectableItem(fileName, "file:///android_asset/avatar/" + fileName, -1));
                }
            }
        } catch (IOException e) {
            // A failed asset listing leaves the grid empty instead of stopping the screen.
            e.printStackTrace();
        }
        optionalAdapter = new OptionalAdapter(R.layout.item_optional_avatar, selectableItems);
        optionalAvatarView.setAdapter(optionalAdapter);
        optionalAvatarView.addItemDecoration(new GridItemDecoration());
        SimpleItemAnimator animator = (SimpleItemAnimator) optionalAvatarView.getItemAnimator();
        if (animator != null) {
            // With change animations off, a tapped cell does not cross-fade when its selection
            // state is rebound.
            animator.setSupportsChangeAnimations(false);
        }
        optionalAvatarView.setItemSelectedListener(new PictureSelectorRecyclerView.ItemSelectedListener() {
            @Override
            public void onItemSelected(int position, boolean selected) {
                SelectableItem item = optionalAdapter.getItemAt(position);
                String imgLocalPath = item.getDetail();
                // Bundled avatars upload with continued true, so no file is deleted and the page
                // stays open after the database update.
                uploadAvatar(imgLocalPath, true);
            }
        });

        resultIntent = new Intent();
        // Until an upload succeeds the caller gets RESULT_OK with no data; uploadAvatar later
        // replaces this with resultIntent.
        setResult(RESULT_OK, null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.view_choose_from_the_gallery) {
            // A return of 0 means storage access is already granted, so the picker opens now;
            // otherwise the flow resumes in onRequestPermissionsResult.
            galleryPermissionRequestCode = PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (0 == galleryPermissionRequestCode) {
                startPickFromGallery(nextRequestCode());
            }
        } else if (id == R.id.view_photo_now) {
            // Both storage and camera access are needed; the camera opens here only when the
            // helper reports 0.
            cameraPermissionRequestCode = PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
            if (0 == cameraPermissionRequestCode) {
                takePhoto(nextRequestCode());
            }
        } else {
            AppLog.warn(TAG, "onClick: id:" + id);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        AppLog.info(TAG, String.format("onRequestPermissionsResult: requestCode :%s", requestCode));
        // Only the first grant result is checked. A denial, or an empty result from a dismissed
        // dialog, ends here without starting anything.
        if (grantResults.length < 1 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (requestCode == cameraPermissionRequestCode) {
            // The camera flow asks for both permissions again, because one grant may still leave
            // the other missing. It proceeds only when the helper reports 0.
            cameraPermissionRequestCode = PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
            if (0 == cameraPermissionRequestCode) {
                takePhoto(nextRequestCode());
            }
        } else if (requestCode == galleryPermissionRequestCode) {
            // The gallery needs just the one storage permission, so the picker opens directly.
            startPickFromGallery(nextRequestCode());
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult2(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        AppLog.info(TAG, String.format("onActivityResult: requestCode: %s, resultCode: %s", requestCode, resultCode));
        // Cancelled or failed results, including a crop the user backed out of, end the flow here.
        if (resultCode != RESULT_OK) {
            super.onActivityResult2(activity, requestCode, resultCode, data);
            return;
        }
        String imgPath;
        if (requestCode == cameraRequestCode) {
            imgPath = cameraImagePath;
            // The camera wrote to cameraImagePath through EXTRA_OUTPUT, so that fixed file is what
            // gets cropped.
            cropImage(imgPath);
        } else if (requestCode == pickRequestCode) {
            // The picked content URI is resolved to a file path through the MediaStore DATA
            // column, or through MediaFileUtils when that column gives no path, because
            // cropImage works on a File path.
            Uri imgUri = data.getData();
            String[] pro = {MediaStore.Images.Media.DATA};
            Cursor cr = getContentResolver().query(imgUri, pro, null, null, null);
            imgPath = null;
            if (cr != null) {
                try {
                    int columnIndex = cr.getColumnIndex(pro[0]);
                    if (columnIndex >= 0 && cr.moveToFirst()) {
                        imgPath = cr.getString(columnIndex);
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "query image path error:" + e.toString());
                } finally {
                    cr.close();
                }
            }
            if (TextUtils.isEmpty(imgPath)) {
                File pickedFile = MediaFileUtils.getFileFromUri(this, imgUri);
                imgPath = pickedFile == null ? null : pickedFile.getAbsolutePath();
            }
            if (TextUtils.isEmpty(imgPath)) {
                AppLog.error(TAG, "picked image path is null");
                ToastHelper2.showToast(getString(R.string.upload_failed) + "," + getString(R.string.no_image_path_was_obtained));
            } else {
                cropImage(imgPath);
            }
        } else if (requestCode == cropRequestCode) {
            // On Q and later the crop output is a MediaStore URI, so it is turned into a File
            // before uploading. Below Q, croppedImagePath is already a file path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                File file = MediaFileUtils.getFileFromUri(this, croppedImageUri);
                AppLog.info(TAG, "file:" + file);
                if (file == null) {
                    AppLog.error(TAG, "file is null");
                    ToastHelper2.showToast(getString(R.string.upload_failed) + "," + getString(R.string.no_image_path_was_obtained));
                } else {
                    imgPath = file.getAbsolutePath();
                    // Cropped images upload with continued false. The cropped file is deleted
                    // after sending, and the page closes once the user row is updated.
                    uploadAvatar(imgPath, false);
                }
            } else {
                imgPath = croppedImagePath;
                uploadAvatar(imgPath, false);
            }
        }

        super.onActivityResult2(activity, requestCode, resultCode, data);
    }

    private void startPickFromGallery(int requestCode) {
        // Stored before launching so that the matching result goes to the pick branch.
        this.pickRequestCode = requestCode;
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickIntent, requestCode);
    }

    private void deleteLocalFile(String filePath) {
        File file = new File(filePath);
        // A missing file is a no-op.
        if (file.exists())
            file.delete();
    }

    private void cropImage(String filePath) {
        File file = new File(filePath);
        // A missing source, such as a capture that wrote no file, returns with no crop and no
        // upload.
        if (!file.exists()) {
            AppLog.error(TAG, "cropImage, file not exists：" + filePath);
            return;
        }

        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            Uri selectedImage;
            int SDK_INT = Build.VERSION.SDK_INT;
            if (SDK_INT >= Build.VERSION_CODES.N) {
                File tmpImageFile = new File(filePath);
                selectedImage = FileProvider.getUriForFile(this,
                        getPackageName(),
                        tmpImageFile);
                intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                selectedImage = Uri.fromFile(new File(filePath));
            }

            if (SDK_INT >= Build.VERSION_CODES.Q) {
                // The millisecond timestamp in the name gives each crop its own output entry.
                croppedImageUri = MediaFileUtils.createImageUri(this, "croppedAvatar" + System.currentTimeMillis() + ".jpeg", "");
            } else {
                // Below Q the output file goes into the public Downloads folder, which is why the
                // storage permission is requested first.
                croppedImagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                        + "/" + "croppedAvatar" + System.currentTimeMillis() + ".jpeg";
                croppedImageUri = Uri.fromFile(new File(croppedImagePath));
            }
            intent.setDataAndType(selectedImage, "image/*");
            intent.putExtra("crop", true);
            // aspectX aspectY 是宽高的比例
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // outputX,outputY 是剪切图片的宽高
            intent.putExtra("outputX", outputSize);
            intent.putExtra("outputY", outputSize);
            // return-data asks the cropper for a bitmap as well, but the result handler only reads
            // the output location set below.
            intent.putExtra("return-data", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
            intent.putExtra("scale", true);
            // 用来处理裁剪后的图片
            intent.putExtra("output", croppedImageUri);
            // Each crop gets a fresh code, and its result is matched in onActivityResult2.
            cropRequestCode = nextRequestCode();
            startActivityForResult(intent, cropRequestCode);
        } catch (Exception e) {
            // Failures are logged and the flow ends without an upload; startActivityForResult
            // throwing because no app handles the crop action is one such failure.
            AppLog.error(TAG, "cropImage error:" + e.toString());
            e.printStackTrace();
        }
    }

    private String getFileName(String pathandname) {
        // Null or empty input gives an empty name.
        if (TextUtils.isEmpty(pathandname)) {
            return "";
        }
        // Example: /a/b/pic.jpeg gives pic.jpeg. With no slash, lastIndexOf is -1 and the whole
        // string is returned.
        int start = pathandname.lastIndexOf("/");
        return pathandname.substring(start + 1);
    }

    private void takePhoto(int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The same file name is used every time, so each capture replaces the last one.
        cameraImagePath = this.getExternalCacheDir().getAbsolutePath() + "/cameraAvatarPicture.jpeg";
        File file = new File(cameraImagePath);
        // The cache directory is created if needed, so the camera app has somewhere to write.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        cameraRequestCode = requestCode;
        // The camera app needs a content URI to write into the app's cache. FileProvider issues
        // one under the package-name authority, and the grant flags let the camera write to it.
        Uri imageUri = FileProvider.getUriForFile(SettingUserPhotoActivity.this,
                getPackageName(),
                file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        this.startActivityForResult(intent, requestCode);
    }

    /**
     * 更新用户数据库数据
     *
     * @param avatarUrl 头像地址
     * @param continued 是否继续停留在本页面，即不退出本页面。 为true：不退出页面。为false：退出页面。
     */
    private void updateUserAvatar(final String avatarUrl, final boolean continued) {
        // The greenDAO query and update block, so they run on a separate thread, and finish() is
        // called from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (daoSession == null) {
                    daoSession = App.getInstance().getDaoSession();
                }
                // The user row is found by matching its OpenId column against the current access
                // token. The first match, ordered by OpenId, is the one updated.
                String openID = LoginBusiness2.getInstance().getAccessToken();
                QueryBuilder<DeviceRecord2> qb = App.getInstance().getDaoSession().getTbUserDao().queryBuilder();
                List<DeviceRecord2> userList = qb.where(TbUserDao.Properties.OpenId.eq(openID)).orderAsc(TbUserDao.Properties.OpenId).list();

                // With no matching row nothing is stored, and the page stays open even when
                // continued is false.
                if (null == userList || userList.size() <= 0) {
                    return;
                }

                DeviceRecord2 tbUser = userList.get(0);

                if (tbUser != null) {
                    // The avatar URL is written through setVersion on the record.
                    tbUser.setVersion(avatarUrl);
                    AppLog.info(TAG, "run: avatar " + avatarUrl);
                    daoSession.getTbUserDao().update(tbUser);
                    // continued false closes the page only after the row has been saved.
                    if (!continued) {
                        SettingUserPhotoActivity.this.finish();
                    }
                }
            }
        }).start();
    }

    /**
     * Uploads the image at filePath and, on success, records the returned URL. filePath may be a
     * local path or an android_asset URL, because Glide first resolves it to a File. An empty path
     * returns without a request or any message.
     */
    private void uploadAvatar(final String filePath, final boolean continued) {
        AppLog.debug(TAG, "uploadSelectedAvatar: filePath:" + filePath);
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        Observable.create(new ObservableOnSubscribe<Response<UploadResponse>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Response<UploadResponse>> emitter) throws Exception {
                // Glide's download blocks this IO thread and yields a cached File for the path;
                // that is how asset URLs become uploadable files.
                File file = Glide.with(getApplicationContext()).download(filePath).submit().get();
                AppLog.debug(TAG, "subscribe: file is null?" + (null == file));
                RequestBody requestFile =
                        RequestBody.create(MediaType.parse("multipart/form-data"), file);

                MultipartBody.Part body =
                        MultipartBody.Part.createFormData("file", getFileName(filePath), requestFile);

                // The call runs synchronously because this code already runs on Schedulers.io.
                Response<UploadResponse> response = RetrofitClients.getMainApi().uploadImage(body).execute();
                if (!continued) {
                    // Only crop-flow files are deleted. The delete runs after the request returns,
                    // whatever its status; if the request throws, the file is kept and onError
                    // runs.
                    deleteLocalFile(filePath);
                }
                emitter.onNext(response);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<UploadResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Response<UploadResponse> response) {
                        String errorTips;
                        // Two layers are checked: first the HTTP status, then the code inside the
                        // body. For example, HTTP 500 shows the upload_failed text followed by
                        // 500, and HTTP 200 with a body code of 401 shows it followed by 401.
                        if (200 != response.code()) {
                            Log.w(TAG, "uploadSelectedAvatar failed. response: " + response);
                            errorTips = getString(R.string.upload_failed) + response.code();
                            ToastHelper2.showToast(errorTips);
                        } else {
                            UploadResponse pictureUploadResponse = response.body();
                            if (200 == pictureUploadResponse.getCode()) {
                                // A success code with no URL counts as a failure, so the result
                                // intent and the database stay unchanged.
                                if (pictureUploadResponse.getData() == null || TextUtils.isEmpty(pictureUploadResponse.getData().getUrl())) {
                                    Log.w(TAG, "uploadSelectedAvatar failed. response: " + response);
                                    errorTips = getString(R.string.no_image_path_was_obtained);
                                    ToastHelper2.showToast(errorTips);
                                    return;
                                }

                                ToastHelper2.showToast(getString(R.string.upload_success));
                                // The caller receives the remote URL under "avatar" with
                                // RESULT_OK.
                                resultIntent.putExtra("avatar", pictureUploadResponse.getData().getUrl());
                                SettingUserPhotoActivity.this.setResult(RESULT_OK, resultIntent);
                                // The same URL goes to the user row, and continued decides whether
                                // the page then closes.
                                updateUserAvatar(pictureUploadResponse.getData().getUrl(), continued);
                            } else {
                                Log.w(TAG, "uploadSelectedAvatar failed. response: " + response);
                                errorTips = getString(R.string.upload_failed) + pictureUploadResponse.getCode();
                                ToastHelper2.showToast(errorTips);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // On failure the caller still gets the local path under "avatar", but with
                        // RESULT_CANCELED.
                        resultIntent.putExtra("avatar", filePath);
                        ToastHelper2.showToast(getString(R.string.upload_failed));
                        SettingUserPhotoActivity.this.setResult(RESULT_CANCELED, resultIntent);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Spaces the avatar grid cells, using pixel values.
     */
    private static class GridItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            if (layoutManager != null) {
                final int maxSpanCount = layoutManager.getSpanCount();
                final int position = parent.getChildAdapterPosition(view);
                // spanGroupIndex is the row number. Only row 0 gets a 25-pixel bottom gap, while
                // every row gets a 25-pixel top gap.
                int spanGroupIndex = layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, maxSpanCount);

                final int top = 25, bottom = 25;
                if (spanGroupIndex == 0) {
                    outRect.bottom = bottom;
                }
                outRect.top = top;

                // 按所在列平分左右间距
                final int horizontalSpacing = 50;
                // position % span is the column only while every item spans a single cell.
                final int columnIndex = position % maxSpanCount;
                // The 50-pixel gap is split so that edge cells sit flush. With 4 columns and
                // integer division, the left/right pairs are 0/37, 12/25, 25/12 and 37/0, which
                // gives inner gaps of 49, 50 and 49 pixels.
                final int left = horizontalSpacing * columnIndex / maxSpanCount;
                final int right = horizontalSpacing * (maxSpanCount - columnIndex - 1) / maxSpanCount;
                outRect.left = left;
                outRect.right = right;
            }
        }
    }
}
