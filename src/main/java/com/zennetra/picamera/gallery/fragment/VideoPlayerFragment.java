/*
 * Shows the media files listed by PhoneRecordManager in a pager, one video page at a time, with a
 * title strip and an action bar for delete, share and save. When the arguments carry a path, the
 * list is read and sorted on the io scheduler, given to a VideoPagerAdapter on the main thread,
 * and the pager moves to the page with that path. A page-change listener keeps the videoView and
 * videoPath fields on the page in view, and the delete, share and save actions work on videoPath.
 * A WeakHandler message hides the action bar three seconds after it is shown, and orientation
 * requests switch between portrait and fullscreen landscape.
 */
package com.zennetra.picamera.gallery.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sky.clientcommon.AppLog;
import com.sky.clientcommon.WeakHandler;
import com.zennetra.picamera.R;
import com.zennetra.picamera.dialog.CenterDialog;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.gallery.adapter.VideoPagerAdapter;
import com.zennetra.picamera.utils.MediaFileUtils;
import com.zennetra.picamera.utils.PhoneRecordManager;
import com.zennetra.picamera.view.CommonTitleView;
import com.zennetra.picamera.view.ToastHelper2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * Gets clicks from its own views through View.OnClickListener, from the adapter's video pages
 * through VideoView.OnViewClickListener, and delayed messages through WeakHandler.MessageListener.
 */
public class VideoPlayerFragment extends Fragment implements WeakHandler.MessageListener, View.OnClickListener, VideoView.OnViewClickListener {
    private static final String TAG="VideoPlayerFragment";

    private static final int MSG_HIDE_CONTROLS = 1002;
    private static final long HIDE_DELAY_MS = 3000;
    /**
     * Needs six dash-separated number groups and a final run of up to ten digits before ".mp4".
     * Group 1 is ".+", so a full path can match, with the directory taken into that group.
     */
    private static final Pattern MEDIA_NAME_PATTERN = Pattern.compile("^(.+)_(\\d+)-(\\d+)-(\\d+)_(\\d+)-(\\d+)-(\\d+)_(\\d{0,10})\\.mp4$");
    private View rootView,layoutRoot;
    private ViewPager viewPager;
    private VideoView videoView;
    private CommonTitleView titleView;
    private View actionBar;

    private WeakHandler handler;
    /**
     * Starts as the "video.path" argument and is then replaced by the path of each page scrolled
     * to.
     */
    private String videoPath;

    /**
     * Sends the adapter the index of the page in view, so only that page changes mode.
     */
    private void setItemFullscreen(boolean fullscreen) {
        VideoPagerAdapter adapter=(VideoPagerAdapter)viewPager.getAdapter();
        adapter.setCurrentPlaying(viewPager.getCurrentItem(),fullscreen);
    }

    /**
     * The player is closed only when the file exists and File.delete returns true. In any other
     * case nothing changes and no message is shown.
     */
    private void deleteVideo(){
        File file=new File(videoPath);
        if(file.exists()){
            if(file.delete()){
                boolean directly=((GalleryActivity)requireActivity()).isOpenedDirectly();
                ((GalleryActivity)requireActivity()).hideVideoPlayer(directly);
            }
        }
    }

    private void downloadVideo(){
        final File file=new File(videoPath);
        // From API 29 on, saving goes through MediaFileUtils on the io scheduler, and the result
        // toast is shown on the main thread. The context is taken now, as the player may be
        // left before the save ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final Context context=requireContext();
            Single.create(new SingleOnSubscribe<Boolean>() {
                @Override
                public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                    emitter.onSuccess(MediaFileUtils.saveVideoToAlbum(context,file.getAbsolutePath()));
                }
            }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if(aBoolean){
                            ToastHelper2.showToastWithDuration(context.getString(R.string.hint_gallery_save_success), 3000);
                        }else{
                            ToastHelper2.showToastWithDuration(context.getString(R.string.hint_gallery_download_failure), 3000);
                        }
                    }
                });
        }else{
            // Below API 29 the copy keeps the file name in a fixed folder under external storage
            // and runs on the calling thread, which is the main thread when it comes from onClick.
            final String newPath=Environment.getExternalStorageDirectory()+ "/SkyPiCamera/video/"+file.getName();
            final File newVideo=new File(newPath);
            AppLog.debug(TAG,"downloadVideo: "+newVideo.getAbsolutePath());
            try{
                FileUtils.copyFile(file,newVideo);
                // Asks the media scanner to index the new copy so other apps can see it.
                requireContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + newPath)));
                ToastHelper2.showToastWithDuration(getString(R.string.hint_gallery_save_success), 3000);
            }catch (IOException e){
                e.printStackTrace();
                ToastHelper2.showToastWithDuration(getString(R.string.hint_gallery_download_failure), 3000);
            }
        }
    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds, dropping the rest. For example,
     * 3,725,000 gives 1 h, then 125,000 left gives 2 min, then 5,000 gives 5 s, so the result is
     * "01:02:05". Hours have no upper bound and may take more than two digits.
     */
    private String formatDuration(long duration) {
        long hours = duration / (60 * 60 * 1000);
        long minutes = (duration % (60 * 60 * 1000)) / (60 * 1000);
        long seconds = ((duration % (60 * 60 * 1000)) % (60 * 1000)) / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
    }

    private void hideActionBar(){
        // INVISIBLE keeps the bar's space in the layout, so the pages do not shift when it hides.
        actionBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Called at view creation and each time the fragment is shown again, so each reveal reads
     * "video.path" again and rebuilds the list. Without arguments nothing loads.
     */
    private void loadArguments(){
        Bundle args=getArguments();
        if(args!=null){
            videoPath = args.getString("video.path");
            loadVideoList();
        }
    }

    /**
     * The views must be found before loadArguments, which uses viewPager. The handler must exist
     * before showActionBar can post to it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        layoutRoot=rootView.findViewById(R.id.layout_root);
        viewPager = rootView.findViewById(R.id.view_pager);
        titleView = rootView.findViewById(R.id.view_title);
        actionBar = rootView.findViewById(R.id.action_bar);
        titleView.setOnClickListener(this);

        rootView.findViewById(R.id.view_delete_button).setOnClickListener(this);
        rootView.findViewById(R.id.view_share_button).setOnClickListener(this);
        rootView.findViewById(R.id.view_download_button).setOnClickListener(this);

        handler=new WeakHandler(this);
        loadArguments();
    }

    private void loadVideoList(){
        if (videoPath==null)return;
        Observable.create(new ObservableOnSubscribe<List<File>>(){
            @Override
            public void subscribe(ObservableEmitter<List<File>> emitter) throws Exception {
                // Runs on the io thread, so the file listing and the exists and lastModified
                // checks in the sort stay off the main thread.
                final PhoneRecordManager rm=new PhoneRecordManager(getContext());
                File[] files=rm.getMediaFiles();
                // For a null or empty listing nothing is emitted, so the pager keeps whatever
                // adapter it already had.
                if(files!=null && files.length>=1){
                    // Arrays.asList wraps the array, so the sort reorders it in place. That works
                    // because sorting does not change the list's size.
                    List<File> list= Arrays.asList(files);
                    // missing files first, then newest first
                    Collections.sort(list, new Comparator<File>() {
                        public int compare(File o1, File o2) {
                            boolean n1 = o1 == null || !o1.exists();
                            boolean n2 = o2 == null || !o2.exists();
                            if (n1 && n2) return 0;
                            else if (n1) return -1;
                            else if (n2) return 1;
                            // A file modified at 100 against one modified at 200 compares 200 to
                            // 100, which is positive, so the newer file comes first.
                            Long d1 = o1.lastModified();
                            return Long.valueOf(o2.lastModified()).compareTo(d1);
                        }
                    });
                    emitter.onNext(list);
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<List<File>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<File> fileList) {
                // A fresh adapter is built on each load, with this fragment passed in as well.
                viewPager.setAdapter(new VideoPagerAdapter(fileList, VideoPlayerFragment.this));
                // If no entry matches videoPath, the pager stays on the page that setAdapter left
                // it on.
                for (int i = 0; i <fileList.size() ; i++) {
                    if(videoPath.equals(fileList.get(i).getAbsolutePath())){
                        viewPager.setCurrentItem(i);
                        break;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });

        // Playback switches in onPageScrolled, not onPageSelected. Its position is the leftmost
        // page visible, so dragging back changes it as soon as the drag starts. Dragging forward
        // changes it only once the next page becomes the leftmost.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starting at -1 makes the first callback for any position count as a change.
            private int currentPosition=-1;
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                AppLog.debug(TAG,"onPageScrolled: position:"+position+" offset:"+positionOffset);
                if(currentPosition!=position){
                    AppLog.debug(TAG,"onPageScrolled: position:"+position+" currentPosition:"+currentPosition);
                    currentPosition=position;
                    VideoPagerAdapter adapter=(VideoPagerAdapter)viewPager.getAdapter();
                    // The old page is stopped before the field moves on, or it would keep playing
                    // off screen. getItemView may give null when that page has no view yet.
                    if(videoView!=null)
                        videoView.stopPlayback();
                    videoView=adapter.getItemView(position);
                    if(videoView!=null)
                        videoView.prepareSurface();
                    // delete, share and download act on the page shown
                    videoPath = adapter.getPath(position);
                    updateTitle(adapter.getPath(position));
                }
            }

            @Override
            public void onPageSelected(int position) {
                AppLog.debug(TAG,"onPageSelected: position:"+position);
            }
        });
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise. It does nothing when no page
     * has been set up yet.
     */
    private void updatePlayIcon(){
        if(videoView==null)
            return;
        if(videoView.isPlaying()){
            videoView.showPauseIcon();
        }else
            videoView.showPlayIcon();
    }

    /**
     * Only asks for a change when the screen is in the other orientation. The sensor variants let
     * the device turn within that orientation.
     */
    private void switchToLandscape(){
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    private void switchToPortrait(){
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * The FileProvider authority used here is the package name, so a provider with that authority
     * covering the video's folder must be declared, or getUriForFile throws. The read grant flag
     * lets the chosen app open the content URI.
     */
    private void shareVideo(){
        Context context=requireContext();
        Uri videoUri= FileProvider.getUriForFile(context, context.getPackageName(),new File(videoPath));
        AppLog.debug(TAG,"shareVideo: "+videoUri);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, videoUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("video/*");
        startActivity(Intent.createChooser(intent,getString(R.string.share_with)));
    }

    /**
     * Removing the pending hide message before posting a new one restarts the timer. Repeated taps
     * therefore keep the bar up until 3000 ms after the last one.
     */
    private void showActionBar(){
        actionBar.setVisibility(View.VISIBLE);
        getView().requestLayout();
        handler.removeMessages(MSG_HIDE_CONTROLS);
        handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS,HIDE_DELAY_MS);
    }

    /**
     * The file is deleted only from the right button. The left button just closes the dialog.
     */
    private void confirmDelete(){
        final CenterDialog dialog=new CenterDialog().setHintText(getString(R.string.hint_gallery_delete_file)).setLeftText(getString(R.string.cancel),true).setRightText(getString(R.string.confirm),true);
        dialog.setListener(new CenterDialog.ButtonListener() {
            @Override
            public void onLeftClick(CenterDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onRightClick(CenterDialog dialog) {
                dialog.dismiss();
                deleteVideo();
            }
        });
        dialog.show(getFragmentManager(),"");
    }

    private void toggleActionBar(){
        if(actionBar.getVisibility()==View.VISIBLE)
            hideActionBar();
        else
            showActionBar();
    }

    private void updateTitle(String info) {
        // With no path, the title keeps its previous text.
        if (info == null) {
            AppLog.warn(TAG, "updatePlayerInfo: media info is empty");
            return;
        }
        Matcher m = MEDIA_NAME_PATTERN.matcher(info);
        if (m.matches()) {
            // For example, "/d/cam_1-2-3_4-5-6_7.mp4" becomes "VDO-123456". The number groups are
            // joined exactly as written, with no padding, and group 8 is dropped.
            titleView.setTitle(String.format("VDO-%s%s%s%s%s%s", m.group(2), m.group(3), m.group(4), m.group(5), m.group(6), m.group(7)));
        }else{
            // Names that do not fit the pattern show the file name, but only when the file exists.
            // Otherwise the title is left as it was.
            File file=new File(info);
            if(!file.exists())
                return;
            titleView.setTitle(file.getName());
        }
    }

    public void syncFullscreen(){
        // Fullscreen here means the activity last requested sensor landscape.
        boolean fullscreen=requireActivity().getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        setItemFullscreen(fullscreen);
    }

    @Override
    public void onScreenModeClick() {
        // The title strip is hidden in landscape and shown again when returning to portrait.
        if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
            switchToLandscape();
            titleView.setVisibility(View.GONE);
        }else{
            switchToPortrait();
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            // Only the hide message is handled. Other message codes are ignored.
            case MSG_HIDE_CONTROLS:
                hideActionBar();
                break;
        }
    }

    @Override
    public void onPreviousClick() {
        // Checking the bounds keeps the pager from being asked for the page before the first.
        if(viewPager.getCurrentItem()>0)
            viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
    }

    @Override
    public void onLayoutClick() {

    }

    @Override
    public void onNextClick() {
        // Compares against the adapter's count, so the last page does not move forward.
        if(viewPager.getCurrentItem()<viewPager.getAdapter().getCount()-1)
            viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // In landscape the title strip first returns to portrait. Only a click in portrait
            // closes the player.
            case R.id.view_title:
                if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
                    requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                else {
                    boolean directly = ((GalleryActivity) requireActivity()).isOpenedDirectly();
                    ((GalleryActivity) requireActivity()).hideVideoPlayer(directly);
                }
                break;
            case R.id.view_delete_button:
                confirmDelete();
                break;
            case R.id.view_share_button:
                shareVideo();
                break;
            case R.id.view_download_button:
                downloadVideo();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView= inflater.inflate(R.layout.fragment_camera_gallery_video_player,container,false);
        // A tap on the root view toggles the action bar, in the same way as onContainerClick.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleActionBar();
            }
        });
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        AppLog.error(TAG,"onDestroy");
        // Playback is stopped and the progress set back to zero before the fragment goes away.
        if(videoView!=null) {
            videoView.stopPlayback();
            videoView.setProgress(0);
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        AppLog.error(TAG,"onHiddenChanged: hidden:"+hidden);
        super.onHiddenChanged(hidden);
        // Hiding stops and rewinds the current page and asks for portrait. Showing reloads the
        // list from the arguments and then syncs the play icon.
        if(hidden){
            if(videoView!=null){
                videoView.stopPlayback();
                videoView.setProgress(0);
            }
            switchToPortrait();
        }else{
            loadArguments();
            updatePlayIcon();
        }
    }

    @Override
    public void onPause() {
        AppLog.error(TAG,"onPause");
        // Pauses rather than stops, unlike hiding, and leaves the progress unchanged.
        if(videoView!=null)
            videoView.pausePlayback();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        AppLog.error(TAG,"onStop");
        super.onStop();
    }

    @Override
    public void onContainerClick() {
        // Clicks on a page's container toggle the action bar, the same as a tap on the root view.
        toggleActionBar();
    }
}
