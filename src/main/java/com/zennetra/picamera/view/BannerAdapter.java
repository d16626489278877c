/*
 * RecyclerView adapter for the banner that keeps its own copy of the image list and reports three
 * times its size, so every adapter position maps back to a real image by modulo. Each item is a
 * full-size RoundCornerImageView stretched with FIT_XY. An entry accepted by UrlUtils.isHttpUrl is
 * handed to Glide as the text itself, and any other entry is looked up as a drawable resource name
 * in the app package.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sky.clientcommon.UrlUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {

	private static final String TAG = "BannerAdapter";
	private List<String> data;

	/**
	 * Copies into a new ArrayList, so later edits to the caller's list do not reach the adapter; a
	 * null list starts it empty.
	 */
	public  BannerAdapter(List<String> list) {
		if ( list == null ) data = new ArrayList<>();
		else data = new ArrayList<>(list);

	}

	private View createItemView(Context context) {
		RoundCornerImageView roundCornerImageView = new RoundCornerImageView(context);
		roundCornerImageView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
		roundCornerImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return roundCornerImageView;
	}

	public int getRealItemCount() {
		return data.size();
	}

	/**
	 * Replaces the contents in place and refreshes every item. The list must be non-null, unlike
	 * the constructor, which accepts null.
	 */
	public void setData(List<String> list) {
		data.clear();
		data.addAll(list);
		notifyDataSetChanged();
	}

	class BannerViewHolder extends RecyclerView.ViewHolder {

		ImageView imageView;
		public BannerViewHolder(@NonNull View itemView) {
			super(itemView);
			imageView = (ImageView) itemView;
		}
	}

	@Override
	public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {
		// Folds the position back to a real index: with 4 images, position 9 gives 9 % 4 = 1.
		int index = position % data.size();

		// either a directly loadable source or the name of a drawable resource
		Object imageRid;
		Context context = holder.itemView.getContext();
		if(UrlUtils.isHttpUrl(data.get(index))) {
			imageRid = data.get(index);
		}
		else {
			// getIdentifier returns 0 when no drawable has that name.
			imageRid = context.getResources().getIdentifier(data.get(index), "drawable", context.getPackageName());
		}

		Glide.with(holder.imageView).asBitmap().load(imageRid).into(holder.imageView);
		// The listener captures the folded index, so clicks report the real image index rather
		// than the adapter position.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onItemClickListener != null) {
					onItemClickListener.onClick(holder.itemView, index);
				}
			}
		});
	}

	@NonNull
	@Override
	public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new BannerViewHolder(createItemView(parent.getContext()));
	}

	@Override
	public int getItemCount() {
		if (data == null ) {
			return 0;
		}

		// Banner's auto-scroll wraps over this tripled count, and its indicator divides back by
		// getRealItemCount.
		return data.size()*3;
	}

	public interface OnItemClickListener {
		void onClick(View view, int index);
	}

	private OnItemClickListener onItemClickListener;

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}
}
