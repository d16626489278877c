/*
 * A dialog that loads an image from a URL with Glide, shows it with rounded corners in a window
 * without a background, and offers a close button. The size and URL are stored in the fragment
 * arguments, read back in onCreate, and applied to the image view in onResume. Tapping the image
 * closes the dialog and then calls an optional click listener. Touching outside never closes it.
 */
package com.zennetra.picamera.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zennetra.picamera.R;

public class ImageDialog extends DialogFragment {
    private ConstraintLayout rootLayout;
    private ImageView imageView;
    private ImageView closeView;
    private View.OnClickListener clickListener;
    private int width;
    private int height;
    private String imageUrl;

    private static final String TAG = "ImageDialog";

    /**
     * onCreate reads width, height and imageUrl from the arguments, so an instance made this way
     * needs arguments set before it is created.
     */
    public ImageDialog() {
    }

    /**
     * width and height size the image view in onResume. They travel in the arguments, so a dialog
     * the system makes anew keeps them.
     */
    public ImageDialog(int width, int height, String imageUrl) {
        Bundle args = new Bundle();
        args.putInt("height", height);
        args.putInt("width", width);
        args.putString("imageUrl", imageUrl);
        setArguments(args);
    }

    // Looks up the "lazydimen_<value>" resource; falls back to the raw value if none exists
    private int toDimenPixels(int dp) {
        // For example, a value of 300 looks up the dimen named lazydimen_300. If that exists, its
        // pixel offset is returned. If not, 300 is used directly as pixels.
        Resources res = getResources();
        int id = res.getIdentifier("lazydimen_" + dp, "dimen", getContext().getPackageName());
        return (id > 0) ? res.getDimensionPixelOffset(id) : dp;
    }

    private void bindViews(View view) {
        rootLayout = view.findViewById(R.id.layout_root);
        imageView = view.findViewById(R.id.view_image);
        closeView = view.findViewById(R.id.view_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the listener is called, and the listener receives
                // the image view.
                dismiss();
                if(clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
        // Corner radius comes from the lazydimen_20 resource. DATA caches only the downloaded
        // source on disk. The same drawable serves as the placeholder and as the error image.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(getResources().getDimensionPixelOffset(R.dimen.lazydimen_20)));
        Glide.with(imageView).load(this.imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .apply(options)
                .placeholder(R.drawable.push_image_default)
                .error(R.drawable.push_image_default)
                .into(imageView);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 for a missing key, so a missing size gives 0.
        this.height = getArguments().getInt("height");
        this.width = getArguments().getInt("width");
        this.imageUrl = getArguments().getString("imageUrl");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_image, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window wraps its content and has a transparent background, so only the image and its
        // rounded corners show.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Without existing params, the raw width and height are used as pixels. Otherwise both go
        // through toDimenPixels. For example, a width of 300 becomes the pixel value of
        // lazydimen_300 when that resource exists.
        if(params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.height = toDimenPixels(height);
            params.width = toDimenPixels(width);
        }
        imageView.setLayoutParams(params);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Always false here, so only the close button, the image or a back press can close the
            // dialog.
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    public void setImageClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }
}
