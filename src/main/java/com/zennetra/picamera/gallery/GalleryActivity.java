/*
 * Shows captured pictures and recorded videos in two pager tabs and lays a photo or video player
 * fragment over them on the play layer. A player opens either from the fragments or, when the
 * launching intent carries a cache id, straight from a File that onPrepare pops from
 * TimedObjectCache. In that second case, closing the player finishes the activity instead of
 * returning to the tabs. dispatchTouchEvent turns a downward drag on the photo player into a
 * shrink that dismisses it once past a threshold. Back presses, taps, tab switches and title
 * actions first leave the picture selection or video edit mode.
 */
package com.zennetra.picamera.gallery;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.BaseActivity;
import com.zennetra.picamera.R;
import com.zennetra.picamera.gallery.adapter.ViewPagerAdapter;
import com.zennetra.picamera.gallery.fragment.PhotoPlayerFragment;
import com.zennetra.picamera.gallery.fragment.SnapshotFragment;
import com.zennetra.picamera.gallery.fragment.VideoPlayerFragment;
import com.zennetra.picamera.gallery.fragment.VideoRecordFragment;
import com.zennetra.picamera.utils.TimedObjectCache;
import com.zennetra.picamera.view.GalleryTitleView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseActivity implements GalleryTitleView.TitleActionListener, TabLayout.OnTabSelectedListener {
    private static final String TAG = "GalleryActivity";
    /**
     * VIDEO_PATH_KEY and PHOTO_PATH_KEY name the absolute file path in the player fragments'
     * arguments. The two DIRECT keys name an intent extra that holds a TimedObjectCache id, not a
     * path.
     */
    public static final String VIDEO_PATH_KEY = "video.path";
    public static final String PHOTO_PATH_KEY = "photo.path";
    public static final String VIDEO_DETAIL_DIRECT_KEY = "video.detail.directly";
    public static final String PHOTO_DETAIL_DIRECT_KEY = "photo.detail.directly";

    private GalleryTitleView    titleView;
    private ViewPagerEx viewPager;
    private TabLayout tabLayout;

    private PagerAdapter pagerAdapter;
    private SnapshotFragment snapshotFragment;
    private VideoRecordFragment videoRecordFragment;

    private FrameLayout playContainer;
    private PhotoPlayerFragment photoPlayerFragment;

    private VideoPlayerFragment videoPlayerFragment;
    /**
     * initViews2 fills this with the display size in pixels; its height scales the drag distance
     * and sets the pivot y.
     */
    private Point screenSize = new Point();

    /**
     * Start point of the current photo-player gesture. touchDownY is also moved to the screen
     * height when a second finger lifts.
     */
    private float touchDownX, touchDownY;
    /**
     * True once a drag has started shrinking the photo player. While it is set, touch events are
     * consumed here and not passed to child views, until ACTION_UP or ACTION_CANCEL clears it.
     */
    private boolean dragging = false;
    private int touchSlop;
    private View playLayer;
    private View coverView;
    /**
     * onPrepare sets this when it finds a cached file; the hide methods then finish the activity
     * instead of returning to the tabs.
     */
    private boolean openedDirectly;

    private void exitFullScreen() {
        final Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(attrs);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    private void enterFullScreen() {
        final Window window = getWindow();
        final WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(attrs);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }


    /**
     * Also stores both fragments in fields that onBackPressed and onTouchEvent use without a null
     * check, so initViews2 must run before those.
     */
    private List<Fragment> createFragments() {
        List<Fragment> fragmentList = new ArrayList<>();
        snapshotFragment = new SnapshotFragment();
        videoRecordFragment = new VideoRecordFragment();
        fragmentList.add(snapshotFragment);
        fragmentList.add(videoRecordFragment);
        return fragmentList;
    }

    private List<String> createTabTitles() {
        List<String> titles = new ArrayList<>();  // 每个页面的title
        titles.add(getString(R.string.picture));   // 页面标题
        titles.add(getString(R.string.video));   // 页面标题
        return titles;
    }

    /**
     * Puts one extra under the given key. With a DIRECT key, the third argument must be a
     * TimedObjectCache id, because onPrepare pops the object stored under it.
     */
    public static void start(Context context, String key, String path) {
        Intent starter = new Intent(context, GalleryActivity.class);
        starter.putExtra(key, path);
        context.startActivity(starter);
    }

    @Override
    public void onCancel() {
        AppLog.error(TAG, "onCancelClick");
        // Clears the current checks in whichever list is in a selection mode, trying the video
        // list first; with neither active, nothing happens.
        if (videoRecordFragment != null && videoRecordFragment.isEditMode()) {
            AppLog.error(TAG, "onCheckAllClick: cancel check video");
            videoRecordFragment.cancelCheckAll();
        } else if (snapshotFragment != null && snapshotFragment.isSelecting()) {
            AppLog.error(TAG, "onCheckAllClick: cancel check picture");
            snapshotFragment.deselectAll();
        }
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

        final String videoCacheId = getIntent().getStringExtra(VIDEO_DETAIL_DIRECT_KEY);
        final String photoCacheId = getIntent().getStringExtra(PHOTO_DETAIL_DIRECT_KEY);

        // Both ids are looked up before either is chosen, so when both resolve the video player
        // opens and the popped photo is not used.
        final File videoFile = (File) TimedObjectCache.getInstance().pop(videoCacheId);
        final File photoFile = (File) TimedObjectCache.getInstance().pop(photoCacheId);

        // showVideoPlayer and showPhotoPlayer use coverView and playLayer, which initViews2
        // assigns, so those views must exist by the time onPrepare runs.
        if (videoFile != null) {
            openedDirectly = true;
            showVideoPlayer(videoFile);
        } else if (photoFile != null) {
            openedDirectly = true;
            showPhotoPlayer(photoFile);
        }
    }

    @Override
    protected void initViews2() {
        titleView = (GalleryTitleView) findViewById(R.id.view_title);
        titleView.setOnClickListener(this);
        viewPager = (ViewPagerEx) findViewById(R.id.view_fragment_container);
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),
                                            createTabTitles(),
                                            createFragments());
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.view_tab);
        // 将TabLayout和ViewPager进行关联，让两者联动起来
        tabLayout.setupWithViewPager(viewPager);
        // 设置Tablayout的Tab显示ViewPager的适配器中的getPageTitle函数获取到的标题

        // 播放页面控制
        playLayer = (View) findViewById(R.id.layout_play);

        tabLayout.addOnTabSelectedListener(this);
        // 缩放以屏幕底部中点为轴心
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        playLayer.setPivotX(screenSize.x / 2.0f);
        playLayer.setPivotY(screenSize.y);
        coverView = findViewById(R.id.view_cover);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (photoPlayerFragment != null && photoPlayerFragment.isVisible()) {
            float currentX = ev.getX();
            float currentY = ev.getY();
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    touchDownX = currentX;
                    touchDownY = currentY;
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // Moving the start to the bottom edge makes diffY at most zero for the
                    // remaining finger, so no further shrink happens until the next ACTION_DOWN.
                    touchDownY = screenSize.y;
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    // The release decides the outcome: below 0.85 the player closes, otherwise it
                    // snaps back to full size. On a 2000-pixel-high screen, a 400-pixel drag gives
                    // 0.8 and closes; a 200-pixel drag gives 0.9 and snaps back.
                    if (playLayer.getScaleX() < 0.85f) {
                        hidePhotoPlayer();
                    } else {
                        playLayer.setScaleX(1f);
                        playLayer.setScaleY(1f);
                    }

                    dragging = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    float diffX = currentX - touchDownX;
                    float diffY = currentY - touchDownY;
                    // Shrinks only when one finger moves down past the touch slop with more
                    // vertical than horizontal travel; comparing squares means the sign of diffX
                    // does not matter.
                    if (ev.getPointerCount() == 1 && diffY > touchSlop && diffY * diffY > diffX * diffX) {
                        // The scale falls linearly with drag distance and is floored at 0.3, which
                        // it reaches once the drag covers 70% of the screen height.
                        float scaleRatio = 1f - diffY / screenSize.y;
                        scaleRatio = scaleRatio < 0.3f ? 0.3f : scaleRatio;
                        playLayer.setScaleY(scaleRatio);
                        playLayer.setScaleX(scaleRatio);
                        dragging = true;
                    }
                    // While dragging, returning true keeps the move events from child views, so
                    // the drag does not also reach them.
                    return dragging || super.dispatchTouchEvent(ev);
                }
            }
        }

        return dragging || super.dispatchTouchEvent(ev);
    }

    public void enableScroll() {
        viewPager.setCanScroll(true);
    }
    public void disableScroll() {
        viewPager.setCanScroll(false);
    }

    /**
     * In direct-open mode the whole activity finishes. Otherwise the photo fragment stays added
     * but hidden, so the next showPhotoPlayer reuses it; the cover is hidden and the picture list
     * reloads.
     */
    public void hidePhotoPlayer() {
        if (isOpenedDirectly()) {
            finish();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ts = fm.beginTransaction();
            ts.setCustomAnimations(R.anim.slide_in_below, R.anim.slide_out_below);
            ts.hide(photoPlayerFragment);
            ts.commit();
            coverView.setVisibility(View.INVISIBLE);
            snapshotFragment.loadPictures();
        }
    }

    @Override
    public void onBack() {
        AppLog.error(TAG, "onBackClick");
        onBackPressed();
    }

    public void collapseTitle() {
        titleView.hideCheckMode();
    }

    /**
     * The caller chooses whether to finish, and onBackPressed passes isOpenedDirectly. Otherwise
     * the video fragment is hidden, the cover removed, and the video list runs deleteAndReload.
     */
    public void hideVideoPlayer(boolean finishActivity) {
        if (finishActivity) {
            finish();
        } else {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ts = fm.beginTransaction();
            ts.setCustomAnimations(R.anim.slide_in_below, R.anim.slide_out_below);
            ts.hide(videoPlayerFragment);
            ts.commit();
            coverView.setVisibility(View.INVISIBLE);
            videoRecordFragment.deleteAndReload();
        }
    }


    @Override
    public void onBackPressed() {
        // Priority order: leave picture selection, then video edit mode, then close a visible
        // video player, then a visible photo player. The default back handling runs only when none
        // of these applies, and each press handles one level.
        if (snapshotFragment.isSelecting()) {
            snapshotFragment.exitSelection();
        } else if (videoRecordFragment.isEditMode()) {
            videoRecordFragment.exitEditMode();
        } else if (videoPlayerFragment != null && videoPlayerFragment.isVisible()) {
            hideVideoPlayer(isOpenedDirectly());
        } else if (photoPlayerFragment != null && photoPlayerFragment.isVisible()) {
            hidePhotoPlayer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Without a visible video player the gallery only leaves full screen; an unhandled
        // orientation returns before syncFullscreen.
        if (videoPlayerFragment == null || !videoPlayerFragment.isVisible()) {
            exitFullScreen();
            return;
        }

        // Reached only with a visible video player. Portrait restores the bars, landscape hides
        // them, and syncFullscreen runs after the window has changed.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                exitFullScreen();
                break;
            }
            case Configuration.ORIENTATION_LANDSCAPE: {
                enterFullScreen();
                break;
            }
            default: {
                AppLog.warn(TAG, "onConfigurationChanged unhandle orientation: " + newConfig.orientation);
                return;
            }
        }

        videoPlayerFragment.syncFullscreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_gallery);
        // Scaled touch slop in pixels, the minimum downward travel before a photo drag starts
        // shrinking.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        onPrepare();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        AppLog.error(TAG, "onTabSelected");
        // Switching tabs clears any checks left in either list, through onCancel.
        onCancel();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An ACTION_UP that reaches the activity, meaning no view consumed it, ends picture
        // selection first, else video edit mode, and consumes the event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (snapshotFragment.isSelecting()) {
                snapshotFragment.exitSelection();
                return true;
            } else if (videoRecordFragment.isEditMode()) {
                videoRecordFragment.exitEditMode();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public boolean isOpenedDirectly() {
        return openedDirectly;
    }

    @Override
    public void onExitCheckMode() {
        AppLog.error(TAG, "onCheckAllClick");
        if (videoRecordFragment != null && videoRecordFragment.isEditMode()) {
            AppLog.error(TAG, "onCheckAllClick: check all videos");
            videoRecordFragment.checkAll();
        } else if (snapshotFragment != null && snapshotFragment.isSelecting()) {
            AppLog.error(TAG, "onCheckAllClick: check all pictures");
            snapshotFragment.selectAll();
        }
    }

    public void showPhotoPlayer(File file) {
        coverView.setVisibility(View.VISIBLE);
        playLayer.setScaleX(1f);
        playLayer.setScaleY(1f);

        // The photo fragment is created once and reused; each call gives it a fresh arguments
        // bundle with the new file's absolute path.
        if (photoPlayerFragment == null) {
            photoPlayerFragment = new PhotoPlayerFragment();
        }

        Bundle bundle = new Bundle();
        bundle.putString(PHOTO_PATH_KEY, file.getAbsolutePath());
        photoPlayerFragment.setArguments(bundle);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ts = fm.beginTransaction();
        ts.setCustomAnimations(R.anim.slide_in_below, R.anim.slide_out_below);
        // replace runs only while the fragment is not attached; after that, show alone brings back
        // a fragment that hidePhotoPlayer only hid.
        if (!photoPlayerFragment.isAdded()) {
            ts.replace(R.id.layout_play, photoPlayerFragment);
        }
        ts.show(photoPlayerFragment);
        ts.commit();
    }

    public void expandTitle() {
        titleView.showCheckMode();
    }

    public void showVideoPlayer(File file) {
        coverView.setVisibility(View.VISIBLE);
        playLayer.setScaleX(1f);
        playLayer.setScaleY(1f);

        // A new fragment is made on every call, so isAdded is false and replace always runs,
        // removing whatever fragment was in the play layer, the photo player included.
        videoPlayerFragment = new VideoPlayerFragment();
        Bundle bundle = new Bundle();

        bundle.putString(VIDEO_PATH_KEY, file.getAbsolutePath());
        videoPlayerFragment.setArguments(bundle);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ts = fm.beginTransaction();
        ts.setCustomAnimations(R.anim.slide_in_below, R.anim.slide_out_below);
        if (!videoPlayerFragment.isAdded()) {
            ts.replace(R.id.layout_play, videoPlayerFragment);
        }
        ts.show(videoPlayerFragment);
        ts.commit();
    }
}
