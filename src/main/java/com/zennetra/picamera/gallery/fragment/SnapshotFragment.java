/*
 * Fills the day-grouped base tab with snapshots. readGroups asks the shared BitmapFileSaver to
 * rescan and returns its grouping. createAdapter builds a picture adapter whose taps open the
 * photo player, and setGroups passes redraws on to that adapter.
 */
package com.zennetra.picamera.gallery.fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.gallery.PhotoItem;
import com.zennetra.picamera.gallery.adapter.PictureTimeGroupRecyclerAdapter;
import com.zennetra.picamera.utils.BitmapFileSaver;

import java.util.List;
import java.util.Map;

/**
 * The snapshot tab of the gallery: the saved live-view snapshots by day; a tap opens the photo
 * player.
 */
public class SnapshotFragment extends MediaGroupFragment {
    private PictureTimeGroupRecyclerAdapter adapter;

    @Override
    protected RecyclerView.Adapter<?> createAdapter(String[] titles, Map<String, List<PhotoItem>> groups) {
        // The adapter is kept in a field because setGroups needs it later. Passing this gives the
        // adapter the fragment's selection controls.
        adapter = new PictureTimeGroupRecyclerAdapter(getContext(), titles, groups, this);
        adapter.setOnItemClickListener((v, file) -> ((GalleryActivity) requireActivity()).showPhotoPlayer(file));
        return adapter;
    }

    @Override
    protected Map<String, List<PhotoItem>> readGroups() {
        BitmapFileSaver saver = BitmapFileSaver.getInstance(requireContext());
        // Refreshing before reading makes the groups match the files on disk at this moment.
        saver.refreshGroupedFiles();
        return saver.getGroupedFiles();
    }

    @Override
    protected void setGroups(String[] titles, Map<String, List<PhotoItem>> groups) {
        adapter.setGroups(titles, groups);
    }

    public void loadPictures() {
        reload();
    }
}
