/*
 * Full-window viewer that decodes an image file named by the "filePath" extra and shows it in an
 * ImageView built in code. start() puts the path in the Intent; onCreate and onNewIntent both run
 * onPrepare, which re-reads the extra, recycles the old bitmap when the path changed, and decodes
 * the file again. The bitmap field is owned by this activity and is recycled in onDestroy.
 */
package com.zennetra.picamera.test;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;

/*
显示指定路径的图片
 */
public class ShowPictureActivity extends BaseActivity {
    private static final String TAG = ShowPictureActivity.class.getSimpleName();
    private ImageView imageView;
    private String filePath;

    private Bitmap bitmap;

    public static void start(Context context, String filePath) {
        Intent intent = new Intent(context, ShowPictureActivity.class);
        intent.putExtra("filePath", filePath);
        context.startActivity(intent);
    }

    @Override
    protected void initViews2() {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // MATCH_PARENT makes the image fill the window; FIT_CENTER scales it to fit while keeping
        // its aspect ratio.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view is created in code rather than inflated, and it must exist before onPrepare
        // runs, because onPrepare sets its bitmap.
        imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.WHITE);
        setContentView(imageView);

        AppLog.debug(TAG, "onCreate");
        onPrepare();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            // The view is cleared before recycling so that it doesn't keep a reference to a
            // recycled bitmap.
            imageView.setImageBitmap(null);
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.debug(TAG, "onNewIntent");
        // Without setIntent, getIntent() in onPrepare would still return the first Intent and
        // reload the old path.
        setIntent(intent);
        onPrepare();
    }

    @Override
    protected void onPrepare() {
        String newFilePath = getIntent().getStringExtra("filePath");
        // TextUtils.equals treats two nulls as equal, so a repeated null path does not count as a
        // change.
        if (!TextUtils.equals(filePath, newFilePath)) {
            if (bitmap != null) {
                imageView.setImageBitmap(null);
                bitmap.recycle();
                bitmap = null;
            }
        }
        filePath = newFilePath;

        AppLog.debug(TAG, "filePath: " + filePath);

        // decodeFile returns null when the file can't be read or decoded, and then the only trace
        // is the log line below.
        bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            AppLog.info(TAG, "bitmap null");
        }
    }
}
