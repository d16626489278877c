/*
 * Pages through video files with one VideoView per page, and keeps the live views in a SparseArray
 * keyed by position so that setCurrentPlaying can switch the screen mode of the current page and
 * its neighbours. instantiateItem adds and records a view, and destroyItem removes both.
 */
package com.zennetra.picamera.gallery.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.gallery.fragment.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoPagerAdapter extends PagerAdapter {
    /**
     * Never null, because a null list passed in is replaced by an empty one.
     */
    private List<File> files;

    private SparseArray<VideoView> views;

    private VideoView.OnViewClickListener viewClickListener;

    /**
     * Handed to each VideoView created later; setCurrentPlaying updates it.
     */
    private boolean autoPlay = true;

    public VideoPagerAdapter(List<File> files, VideoView.OnViewClickListener clickListener) {
        if (null != files) {
            this.files = files;
            views = new SparseArray<>(files.size());
        } else {
            this.files = new ArrayList<>();
            views = new SparseArray<>();
        }
        this.viewClickListener = clickListener;
    }

    private void setPlaying(VideoView videoView, boolean playing) {
        if (null == videoView) {
            return;
        }
        videoView.applyScreenMode(playing);
    }

    /**
     * Reaches only the page at pos and its two neighbours, and only those currently instantiated;
     * for pos 0 the -1 neighbour is null, since getItemView returns null out of range.
     */
    public void setCurrentPlaying(int pos, boolean playing) {
        this.autoPlay = playing;
        setPlaying(getItemView(pos), playing);
        setPlaying(getItemView(pos - 1), playing);
        setPlaying(getItemView(pos + 1), playing);
    }

    public String getPath(int pos) {
        return files.get(pos).getAbsolutePath();
    }

    public VideoView getItemView(int pos) {
        AppLog.debug("VideoPagerAdapter", "getItemView: " + getCount() + " pos: " + pos);
        // Also null for an in-range position whose view has been destroyed or not yet created.
        if (pos < 0 || pos > getCount() - 1) {
            return null;
        } else {
            return views.get(pos);
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        views.remove(position);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view itself as the page key, so identity is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        VideoView vv = new VideoView(container.getContext(), getPath(position), autoPlay);
        vv.setOnViewClickListener(viewClickListener);
        container.addView(vv);
        views.put(position, vv);
        return vv;
    }

}
