package com.zennetra.picamera.gallery.fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.gallery.PhotoItem;
import com.zennetra.picamera.gallery.adapter.VideoTimeGroupRecyclerAdapter;
import com.zennetra.picamera.utils.PhoneRecordManager;

import java.util.List;
import java.util.Map;

/**
 * The recordings tab of the gallery: the clips recorded from live view by day; a tap opens the
 * video player. Its edit mode is the selection of MediaGroupFragment.
 */
public class VideoRecordFragment extends MediaGroupFragment {
    private VideoTimeGroupRecyclerAdapter adapter;

    @Override
    protected RecyclerView.Adapter<?> createAdapter(String[] titles, Map<String, List<PhotoItem>> groups) {
        adapter = new VideoTimeGroupRecyclerAdapter(getContext(), titles, groups, this);
        adapter.setOnItemClickListener((v, file) -> ((GalleryActivity) requireActivity()).showVideoPlayer(file));
        return adapter;
    }

    @Override
    protected Map<String, List<PhotoItem>> readGroups() {
        PhoneRecordManager manager = new PhoneRecordManager(requireContext());
        manager.groupVideosByDate();
        return manager.getGroupedVideos();
    }

    @Override
    protected void setGroups(String[] titles, Map<String, List<PhotoItem>> groups) {
        adapter.setGroups(titles, groups);
    }

    public boolean isEditMode() {
        return isSelecting();
    }

    public void exitEditMode() {
        exitSelection();
    }

    public void checkAll() {
        selectAll();
    }

    public void cancelCheckAll() {
        deselectAll();
    }

    /** Re-reads the recordings, e.g. after the player deleted one. */
    public void deleteAndReload() {
        reload();
    }
}
