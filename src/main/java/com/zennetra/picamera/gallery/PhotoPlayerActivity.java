/*
 * Shows a full-screen pager over the app's saved photos, opened at the file named by the
 * photo.path extra. initViews2 scans the media folder, sorts the files newest first and shows the
 * pager at the chosen file. The photos list backs both the adapter and the share, delete and
 * download buttons, which all act on currentIndex. onPageSelected keeps currentIndex and the title
 * in step with the pager. Deleting shifts the adapter's cached views so the pager drops only the
 * deleted page.
 */
package com.zennetra.picamera.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.BitmapFileSaver;
import com.zennetra.picamera.view.CommonTitleView;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class PhotoPlayerActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private static final String TAG = "PhotoPlayerActivity";

    private ViewPager viewPager;
    private CommonTitleView titleView;
    private ImageButton shareButton;
    private ImageButton deleteButton;
    private ImageButton downloadButton;

    private int currentIndex;

    private ViewPagerAdapter adapter;
    private List<File> photos;

    @Override
    protected void initViews2() {

        viewPager = findViewById(R.id.view_pager);
        titleView = findViewById(R.id.view_title);
        shareButton = findViewById(R.id.view_share_button);
        deleteButton = findViewById(R.id.view_delete_button);
        downloadButton = findViewById(R.id.view_download_button);

        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        // The extra is required; a path that does not exist closes the screen before any list is
        // built.
        String path = getIntent().getStringExtra("photo.path");
        File startPoint = new File(path);
        if (!startPoint.exists()) {
            finish();
            return;
        }

        titleView.setTitle(startPoint.getName());

        BitmapFileSaver saver = BitmapFileSaver.getInstance(this);
        saver.getMediaFiles(); // scans the folder, so the cached list holds the files on disk
        // The returned list is sorted and later edited in place, so it must be mutable.
        photos = saver.getFiles();

        // newest first, ties broken by path
        Collections.sort(photos, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                int i = Long.compare(o2.lastModified(), o1.lastModified());
                if (i == 0) {
                    return o1.getAbsolutePath().compareTo(o2.getAbsolutePath());
                } else {
                    return i;
                }
            }
        });

        // indexOf matches with File.equals, which compares paths, so the extra must use the same
        // path form as the scanned files.
        int index = photos.indexOf(startPoint);

        adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(index);
        // Read back from the pager so currentIndex holds the page actually shown.
        currentIndex = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.view_share_button:
                sharePhoto();
                break;

            case R.id.view_delete_button:
                deletePhoto();
                break;

            case R.id.view_download_button:
                downloadPhoto();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_gallery_photo_player);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int i) {
        // Every button acts on this index, so it must track the visible page.
        currentIndex = i;
        titleView.setTitle(adapter.getPageTitle(i));
    }

    private void deletePhoto() {

        if (photos.isEmpty()) {
            return;
        }

        // A file already gone from disk is left in the list and nothing changes.
        File photo = photos.get(currentIndex);
        if (photo.exists()) {
            photos.remove(photo);

            boolean deleted = photo.delete();
            // Removing the last remaining photo from the list closes the screen. Any other
            // outcome refreshes the pager.
            if (photos.isEmpty()) {
                finish();
            } else {
                // With the cached view gone, getItemPosition returns POSITION_NONE for it, and
                // later views report positions one lower. notifyDataSetChanged then drops that page
                // and moves the later pages down to match the shifted files.
                adapter.removeCachedItem(currentIndex);
                adapter.notifyDataSetChanged();
                // The pager may move after the change: deleting index 2 of three photos leaves
                // two, and the current item becomes 1.
                currentIndex = viewPager.getCurrentItem();
                titleView.setTitle(adapter.getPageTitle(viewPager.getCurrentItem()));
            }
        }
    }

    private void downloadPhoto() {

        File photo = photos.get(currentIndex);
        // The copy keeps the file name, so a photo of the same name already in the folder is
        // overwritten.
        String downPath = Environment.getExternalStorageDirectory() + "/SkyPiCamera/" + photo.getName();
        File destFile = new File(downPath);
        AppLog.debug(TAG, "downloadPicture: " + destFile.getAbsolutePath());
        try {
            FileUtils.copyFile(photo, destFile);

            // The scan broadcast lets media apps index the copy. It is sent only after a
            // successful copy; an IOException just logs the stack trace.
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.parse("file://" + downPath);
            scanIntent.setData(contentUri);
            sendBroadcast(scanIntent);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sharePhoto() {

        String pkg = getPackageName();
        File photo = photos.get(currentIndex);
        // The package name is the FileProvider authority, so a provider with that authority must
        // cover the photo's folder or this call throws.
        Uri uri = FileProvider.getUriForFile(this, pkg, photo);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the chosen app read the content URI without storage permission.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_with)));
    }

    private class ViewPagerAdapter extends PagerAdapter {

        /**
         * Maps each page position to the view built for it; getItemPosition answers from this map.
         */
        private SparseArray<PhotoView> cachedViews = new SparseArray<>();

        public void removeCachedItem(int position) {
            // Example: keys 1, 2 and 3 with position 2 removed become 1 and 2, and the old page 3
            // is now at 2.
            cachedViews.remove(position);
            SparseArray<PhotoView> shifted = new SparseArray<>();
            for (int i = 0; i < cachedViews.size(); i++) {
                int key = cachedViews.keyAt(i);
                shifted.append(key > position ? key - 1 : key, cachedViews.valueAt(i));
            }
            cachedViews = shifted;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only detaches the view; its cachedViews entry stays.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            if (photos == null) {
                return 0;
            }

            return photos.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // A view whose position was removed from cachedViews reports POSITION_NONE and is
            // rebuilt. Every other view reports the position it is recorded at.
            PhotoView view = (PhotoView) object;

            // indexOfValue compares by identity, so only the exact view object matches.
            int index = cachedViews.indexOfValue(view);
            if (index == -1) return POSITION_NONE;

            return cachedViews.keyAt(index);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {

            // Also called by the activity for the title; the position must be within photos.
            File photo = photos.get(position);
            return photo.getName();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View root = View.inflate(container.getContext(), R.layout.item_gallery_photo, null);
            PhotoView photoView = (PhotoView) root;
            // append falls back to put when the key is not above the largest one, so a rebuilt
            // page replaces the older view at its position.
            cachedViews.append(position, photoView);

            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                }
            });

            // Glide decodes the file off the main thread and fills the view when ready, tied to
            // the view's lifecycle.
            Glide.with(photoView)
                    .asDrawable()
                    .load(photos.get(position))
                    .into(photoView);

            container.addView(root);
            return root;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the root view itself as the page key.
            return view == object;
        }
    }
}
