/*
 * Shows a list of UploadLogRequest items as rounded-corner images in a RecyclerView. The
 * constructor builds one Glide RequestOptions with a corner radius taken from a dimension
 * resource, and onBindViewHolder reuses it to load each item's file URI into the row's ImageView.
 * Taps go to an optional ItemActionListener and are split by item type. The list is shared with
 * the caller by reference, and setItem and setItems change it and notify the RecyclerView so the
 * rows redraw.
 */
package com.zennetra.picamera.uploadlog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zennetra.picamera.R;
import com.zennetra.picamera.uploadlog.models.UploadLogRequest;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    private static final String TAG = "ImageAdapter";
    private List<UploadLogRequest> items;
    private ItemActionListener itemClickListener;
    /**
     * Built once in the constructor and shared by every bind, so each image load gets the same
     * corner transform.
     */
    private RequestOptions requestOptions = null;
    private RoundedCorners roundedCorners = null;

    public ImageAdapter(Context context, List<UploadLogRequest> items) {
        this.items = items;
        roundedCorners = new RoundedCorners(context.getResources().getDimensionPixelOffset(R.dimen.lazydimen_10));
        requestOptions = RequestOptions.bitmapTransform(roundedCorners);
    }


    public List<UploadLogRequest> getItems() {
        return items;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The click listener captures this item and position, so it reports the position as of the
        // row's last bind.
        final UploadLogRequest item = items.get(position);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no listener is set, taps are ignored.
                if (itemClickListener != null) {
                    // items of type 1 go to the primary callback, all others to the secondary one
                    if (item.getType() == 1) {
                        itemClickListener.onPrimaryClick(v, position);
                    } else {
                        itemClickListener.onSecondaryClick(v, position);

                    }
                }
            }
        });

        Glide.with(holder.imageView)
                .asDrawable()
                .load(item.getFileUri())
                .apply(requestOptions)
                .into(holder.imageView);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_image, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Replaces one entry in place and redraws only that row. It does nothing when the list is
     * null, and a pos outside the list makes List.set throw.
     */
    public void setItem(int pos, UploadLogRequest value) {
        if (items != null) {
            items.set(pos, value);
            notifyItemChanged(pos);
        }
    }

    /**
     * Swaps in a new list, which may be null, then redraws everything because no per-row change is
     * known.
     */
    public void setItems(List<UploadLogRequest> value) {
        items = value;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so setItems(null) shows no rows.
        return items == null ? 0 : items.size();
    }

    public void setItemClickListener(ItemActionListener listener) {
        this.itemClickListener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.view_image);
        }
    }

    interface ItemActionListener {
        void onPrimaryClick(View view, int pos);

        void onSecondaryClick(View view, int pos);
    }

}
