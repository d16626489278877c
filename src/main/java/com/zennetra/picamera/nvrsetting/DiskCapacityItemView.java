/*
 * Shows one disk's usage as a status row with the disk's order and a progress bar of used against
 * total space. bindDiskInfo fills both from a DiskInfo and keeps it so getJCPDiskInfo can hand it
 * back later.
 */
package com.zennetra.picamera.nvrsetting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zennetra.picamera.R;
import com.zennetra.picamera.settings.device.DiskInfo;
import com.zennetra.picamera.view.CommonSettingItemView3;
import com.zennetra.picamera.view.NVRProgressSettingItemView;

import java.util.Locale;

public class DiskCapacityItemView extends LinearLayout {

    private CommonSettingItemView3 statusView;
    private NVRProgressSettingItemView progressView;
    private DiskInfo diskInfo;
    public DiskCapacityItemView(Context context) {
        this(context, null);
    }

    public DiskCapacityItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DiskCapacityItemView);
        // The layout is inflated into this view itself, so the child ids are found directly on it
        // afterwards.
        inflate(context, R.layout.item_setting_disk_progress_view, this);
        statusView = findViewById(R.id.view_status);
        progressView = findViewById(R.id.view_setting_item_progress);
        typedArray.recycle();
        setOrientation(VERTICAL);
    }

    public void bindDiskInfo(DiskInfo diskInfo) {
        this.diskInfo = diskInfo;
        // Null clears the view: placeholder title, zero range and progress, and empty side texts.
        if(diskInfo == null){
            statusView.setMainTitle(getContext().getString(R.string.disk_item_main_title_placeholder));
            progressView.setMaxValue(0);
            progressView.setProgress(0);
            progressView.setProgressLeftText("");
            progressView.setProgressRightText("");
        } else {
            statusView.setMainTitle(String.format(Locale.getDefault(), getContext().getString(R.string.disk_index_status), diskInfo.getOrder()));
            progressView.setMaxValue(diskInfo.getTotalSize());
            // Used space is total minus free, e.g. total 1000 and free 250 give used 750, drawn as
            // 750 on a bar of 1000.
            int used = diskInfo.getTotalSize() - diskInfo.getFreeSize();
            progressView.setProgressLeftText(getContext().getString(R.string.used_capacity_format, used));
            // The right text is formatted with the free size first, then the total.
            progressView.setProgressRightText(String.format(Locale.getDefault(), getContext().getString(R.string.disk_capacity_format), diskInfo.getFreeSize(), diskInfo.getTotalSize()));
            progressView.setProgress(used);
            progressView.setLabelText(getContext().getString(R.string.disk1_storage_room));
        }
    }

    /**
     * Returns the last bound info, which is null before any bind or after binding null.
     */
    public DiskInfo getJCPDiskInfo(){
        return diskInfo;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
    }
}
