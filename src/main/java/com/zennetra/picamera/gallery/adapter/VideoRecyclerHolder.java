/*
 * Grid cell for one video: bindContent loads a thumbnail and fills two labels from the file name,
 * falling back to a duration estimated from the file's size and bitrate when the name gives none.
 * formatDuration turns milliseconds into hh:mm:ss text for both paths.
 */
package com.zennetra.picamera.gallery.adapter;

import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.zennetra.picamera.R;
import com.zennetra.picamera.gallery.view.RatioImageView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoRecyclerHolder extends ContentRecyclerHolder {
    public final static int ITEM_LAYOUT = R.layout.item_gallery_time_group_video_content;
    /**
     * Group 1 is the shortest text before the last three underscore-separated fields, and group 2
     * is an optional minus and up to ten digits; for front_1_2_65000.mp4 these are front and
     * 65000.
     */
    private static Pattern VIDEO_NAME_PATTERN = Pattern.compile("(.+?)_[\\d-]+_[\\d-]+_(-?\\d{0,10})\\.mp4");

    private RatioImageView image;
    private ImageView selectIcon;
    private TextView positionView;
    private TextView durationView;

    public VideoRecyclerHolder(@NonNull View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.view_time_group_content_image);
        positionView = itemView.findViewById(R.id.view_time_group_content_position);
        durationView = itemView.findViewById(R.id.view_time_group_content_duration);
        selectIcon = itemView.findViewById(R.id.view_select_icon);
    }

    private String formatDuration(long duration) {
        // Integer division drops leftover milliseconds: 3725000 gives 01:02:05, and hours are not
        // capped at two digits.
        long hours = duration / 3600000;
        long minutes = (duration % 3600000) / 60000;
        long seconds = ((duration % 3600000) % 60000) / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
    }

    private String probeDuration(File file) {
        long duration = -1;
        // Returned unchanged when reading the metadata or the estimate fails.
        String format = "00:00:00";
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            String bitrate;
            try {
                mmr.setDataSource(file.getPath());
                bitrate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            } finally {
                // Releases the retriever even when setDataSource or extractMetadata throws.
                mmr.release();
            }
            long fileLength = file.length();
            // estimate the duration in ms from the file size and the bitrate
            duration = fileLength * 8 * 1000 / Long.valueOf(bitrate);
            format = formatDuration(duration);
        } catch (RuntimeException | IOException e) { // release() throws IOException on Android 10+
            e.printStackTrace();
        }
        return format;
    }

    @Override
    public void bindContent(File file) {
        if (null != file) {
            Glide.with(image).asDrawable().placeholder(R.drawable.video_default_image).load(file.getAbsoluteFile()).override(200, 200).into(image);
            Matcher matcher = VIDEO_NAME_PATTERN.matcher(file.getName());
            String duration = null;
            if (matcher.matches()) {
                positionView.setText(matcher.group(1));
                String lengthText = matcher.group(2);
                // Group 2 may be empty or a lone minus; those fail this check and are treated like
                // -1.
                Long length = lengthText.matches("-?\\d+") ? Long.valueOf(lengthText) : null;
                if (length == null || -1 == length) {
                    duration = probeDuration(file);
                    durationView.setText(duration);
                    return;
                }
                durationView.setText(formatDuration(length));
            } else {
                durationView.setText(probeDuration(file));
                // Names that do not match the pattern get an estimated duration and the Unknown
                // label.
                positionView.setText("Unknown");
            }
        }
    }

    public void setSelectIconVisible(boolean visibility) {
        if (visibility) {
            selectIcon.setVisibility(View.VISIBLE);
        } else {
            selectIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void setSelectIconShown(boolean shown) {
        if (shown) {
            selectIcon.setVisibility(View.VISIBLE);
        } else {
            selectIcon.setVisibility(View.GONE);
        }
    }

}
