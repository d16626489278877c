/*
 * Base for a gallery tab that shows media files grouped by day in one RecyclerView. onCreateView
 * reads the groups and builds the adapter through the subclass hooks. After that, every redraw
 * passes the same map back through setGroups, with the titles sorted again each time. Selection is
 * a flag here plus a selected mark on each item; entering or leaving it also expands or collapses
 * the GalleryActivity title and turns its scrolling off or on. Deleting removes the ticked files,
 * leaves selection and reads the groups again.
 */
package com.zennetra.picamera.gallery.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.gallery.PhotoItem;
import com.zennetra.picamera.gallery.PlaybackControl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A gallery tab: the media files grouped by day, newest day first. A long press starts selection
 * (the PlaybackControl selecting state), in which taps tick items and the delete button removes
 * the ticked files.
 */
abstract class MediaGroupFragment extends Fragment implements PlaybackControl {
    /**
     * Only enterSelection sets it and only exitSelection clears it; deselectAll leaves it true.
     */
    private boolean selecting;
    private View deleteButton;
    /**
     * Maps each day title to that day's items. The same map holds the selected marks that delete
     * later reads, and only readGroups replaces it.
     */
    protected Map<String, List<PhotoItem>> groups;

    /** The adapter over the day groups, told about taps outside selection. */
    protected abstract RecyclerView.Adapter<?> createAdapter(String[] titles, Map<String, List<PhotoItem>> groups);

    /** Re-reads the files from disk, grouped by day. */
    protected abstract Map<String, List<PhotoItem>> readGroups();

    /**
     * Hands new titles and groups to the existing adapter. It is called only after onCreateView,
     * once createAdapter has run.
     */
    protected abstract void setGroups(String[] titles, Map<String, List<PhotoItem>> groups);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_gallery_media_list, container, false);
        RecyclerView list = root.findViewById(R.id.view_media_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        groups = readGroups();
        list.setAdapter(createAdapter(titlesOf(groups), groups));
        deleteButton = root.findViewById(R.id.view_media_delete);
        deleteButton.setOnClickListener(v -> confirmDelete());
        return root;
    }

    private static String[] titlesOf(Map<String, List<PhotoItem>> groups) {
        String[] titles = groups.keySet().toArray(new String[0]);
        // yyyy-MM-dd sorts as text; newest day first
        Arrays.sort(titles, Collections.reverseOrder());
        return titles;
    }

    protected void reload() {
        // With no view there is no list to refill, so the groups are left as they were.
        if (getView() == null) {
            return;
        }
        groups = readGroups();
        setGroups(titlesOf(groups), groups);
    }

    /**
     * Marks every item in every group and redraws; the selecting flag is not touched.
     */
    private void setAllSelected(boolean selected) {
        for (List<PhotoItem> items : groups.values()) {
            for (PhotoItem item : items) {
                item.setSelected(selected);
            }
        }
        redraw();
    }

    private void redraw() {
        setGroups(titlesOf(groups), groups);
    }

    private void confirmDelete() {
        new AlertDialog.Builder(requireContext())
                .setMessage(R.string.hint_gallery_delete_file)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    // Deletes every ticked file. reload then rebuilds the lists from disk, so any
                    // file still on disk shows up again.
                    for (List<PhotoItem> items : groups.values()) {
                        for (PhotoItem item : items) {
                            if (item.isSelected()) {
                                item.getFile().delete();
                            }
                        }
                    }
                    // Leaving selection first restores the title, the scrolling and the hidden
                    // delete button. reload then replaces the map with a fresh read.
                    exitSelection();
                    reload();
                })
                .show();
    }

    /** Enters selection (long press on an item). */
    @Override
    public void enterSelection() {
        selecting = true;
        deleteButton.setVisibility(View.VISIBLE);
        // The cast requires the host activity to be GalleryActivity; any other host throws
        // ClassCastException.
        GalleryActivity activity = (GalleryActivity) requireActivity();
        activity.expandTitle();
        activity.disableScroll();
        redraw();
    }

    @Override
    public boolean isSelecting() {
        return selecting;
    }

    /** Leaves selection, unticking every item. */
    @Override
    public void exitSelection() {
        selecting = false;
        deleteButton.setVisibility(View.GONE);
        GalleryActivity activity = (GalleryActivity) requireActivity();
        activity.collapseTitle();
        activity.enableScroll();
        setAllSelected(false);
    }

    /** Ticks every item. */
    @Override
    public void selectAll() {
        setAllSelected(true);
    }

    /** Unticks every item, staying in selection. */
    @Override
    public void deselectAll() {
        setAllSelected(false);
    }
}
