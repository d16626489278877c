/*
 * Shows one image file from the path in its arguments and acts on it through three buttons.
 * showPhoto runs when the view is created and again each time the fragment is unhidden. It reads
 * the path fresh, resets the zoom and loads the image with Glide, so the photo field follows the
 * latest arguments. Share passes a FileProvider content URI to a chooser. Save copies the file to
 * a folder on external storage and asks the media scanner to index it. Delete removes the file and
 * asks the activity to close the player.
 */
package com.zennetra.picamera.gallery.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.gallery.GalleryActivity;
import com.zennetra.picamera.view.ToastHelper2;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * The gallery's photo player: one snapshot (argument "photo.path") with zoom, share, save to
 * the album folder and delete. Closing goes through GalleryActivity.hidePhotoPlayer.
 */
public class PhotoPlayerFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "PhotoPlayerFragment";

    private PhotoView photoView;
    private TextView titleView;
    /**
     * Only showPhoto sets it, so the click handlers act on whichever file was shown last.
     */
    private File photo;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_gallery_photo_player, container, false);
        photoView = root.findViewById(R.id.view_photo);
        titleView = root.findViewById(R.id.view_title);
        root.findViewById(R.id.view_share_button).setOnClickListener(this);
        root.findViewById(R.id.view_delete_button).setOnClickListener(this);
        root.findViewById(R.id.view_download_button).setOnClickListener(this);
        showPhoto();
        return root;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // the fragment is reused with new arguments each time it is shown
        if (!hidden) {
            showPhoto();
        }
    }

    private void showPhoto() {
        // A missing path argument gives a null string, and new File(null) throws
        // NullPointerException.
        photo = new File(requireArguments().getString(GalleryActivity.PHOTO_PATH_KEY));
        titleView.setText(photo.getName());
        // Resets the zoom so a new photo does not open at the previous photo's scale.
        photoView.setScale(1f);
        Glide.with(this).load(photo).into(photoView);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.view_share_button) {
            // The authority is the package name, so a FileProvider must be declared under that
            // authority. The read grant flag lets the receiving app open the URI.
            Uri uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName(), photo);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("image/*");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_with)));
        } else if (id == R.id.view_download_button) {
            // The copy keeps the original file name, so saving the same photo twice writes to the
            // same destination.
            File dest = new File(Environment.getExternalStorageDirectory() + "/SkyPiCamera/" + photo.getName());
            try {
                FileUtils.copyFile(photo, dest);
                // The scan broadcast asks the media store to index the saved copy so that other
                // apps can list it.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(Uri.fromFile(dest));
                requireContext().sendBroadcast(scanIntent);
                ToastHelper2.showToast(getString(R.string.hint_gallery_save_success));
            } catch (IOException e) {
                AppLog.warn(TAG, "save " + photo + ": " + e);
                ToastHelper2.showToast(getString(R.string.hint_gallery_download_failure));
            }
        } else if (id == R.id.view_delete_button) {
            // If the delete fails, no message is shown and the player stays open.
            if (photo.delete()) {
                ToastHelper2.showToast(getString(R.string.delete_success));
                ((GalleryActivity) requireActivity()).hidePhotoPlayer();
            }
        }
    }
}
