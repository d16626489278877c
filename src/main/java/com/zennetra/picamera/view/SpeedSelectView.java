/*
 * Shows speed labels from a list of PvrDisplayItem in a horizontal RecyclerView, with left and
 * right arrows. The arrows are enabled only when the fully visible items do not reach the list's
 * first or last entry. setSpeedInfoList hands the items to the inner adapter, setSelectText marks
 * the item whose text matches and scrolls it into view, and taps go to an ItemClickListener. Arrow
 * states are recomputed after a selection, when scrolling comes to rest, and on zero-offset scroll
 * reports. The adapter reads the outer layoutManager and speedList, so initViews must run before
 * it scrolls.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.pvr.PvrDisplayItem;

import java.util.List;

public class SpeedSelectView extends ConstraintLayout {
    private static final String TAG = SpeedSelectView.class.getSimpleName();

    private RecyclerView speedList;

    private ImageView leftArrow;
    private ImageView rightArrow;
    private SpeedSelectAdapter adapter = new SpeedSelectAdapter();
    private LinearLayoutManager layoutManager;

    public SpeedSelectView(Context context) {
        super(context);
        initViews();
    }

    public SpeedSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_speed_select, this);
        leftArrow = findViewById(R.id.view_left_arrow);
        rightArrow = findViewById(R.id.view_right_arrow);
        speedList = findViewById(R.id.view_speed_list);
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        speedList.setLayoutManager(layoutManager);
        speedList.setAdapter(adapter);
        speedList.addItemDecoration(new SpacesItemDecoration(getResources().getDimensionPixelSize(R.dimen.lazydimen_70)));
        speedList.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Returning false leaves the fling to RecyclerView's default handling.
                return false;
            }
        });
        speedList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A jump such as scrollToPosition reports (0, 0) once its layout is done and
                // settles in no idle state, so the arrows are rechecked here.
                if (dx == 0 && dy == 0) {
                    updateArrowStates();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Arrows are rechecked once scrolling settles, not on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateArrowStates();
                }
            }
        });
    }

    private void updateArrowStates() {
        // Only fully visible items count, so a half-shown first or last item keeps its arrow on.
        // With 8 items and positions 2..5 fully shown, both arrows are on; with 0..7, both are
        // off. If no item is fully shown, both calls give -1, which disables the left arrow; an
        // empty list disables both.
        int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
        if (firstPosition > 0) {
            leftArrow.setEnabled(true);
        } else {
            leftArrow.setEnabled(false);
        }
        if (lastPosition < adapter.getItemCount() - 1) {
            rightArrow.setEnabled(true);
        } else {
            rightArrow.setEnabled(false);
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        adapter.setItemClickListener(listener);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Only touches over the inner list reach this listener; the container itself never gets
        // it.
        speedList.setOnTouchListener(l);
    }

    /**
     * Order matters: the label is scrolled into view, all items are rebound to move the selected
     * state, then the arrows are refreshed, and again once a jump to the label is laid out.
     */
    public void setSelectText(String text) {
        adapter.setSelectedText(text);
        adapter.notifyDataSetChanged();
        updateArrowStates();
    }

    private class SpeedSelectAdapter extends RecyclerView.Adapter<SpeedSelectAdapter.ViewHolder> {
        private List<PvrDisplayItem> speeds = null;
        private ItemClickListener itemClickListener;
        private String selectedText = null;

        private int indexOfText(String text) {
            // Linear scan that returns the first match or -1. TextUtils.equals treats two nulls as
            // equal, and a null list counts as zero items, so it is never read.
            for (int i = 0; i < getItemCount(); i++) {
                if (TextUtils.equals(text, speeds.get(i).getText())) {
                    return i;
                }
            }
            return -1;
        }

        private void scrollToText(String text) {
            int position = indexOfText(text);
            AppLog.debug(TAG, "refreshFocus\uff1a" + position);
            if (position >= 0) {
                // Partly visible items count here, so a label already on screen, even partly,
                // causes no scroll.
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (position < firstVisibleItem || position > lastVisibleItem) {
                    AppLog.debug(TAG, "scrollToPosition\uff1a" + position);
                    speedList.scrollToPosition(position);
                } else {
                    AppLog.debug(TAG, "item is visible, do nothing");
                }
            }
        }


        @Override
        public void onBindViewHolder(@NonNull SpeedSelectAdapter.ViewHolder holder, int position) {
            final PvrDisplayItem item = speeds.get(position);
            holder.label.setText(item.getText());
            // Selection is decided by text, so every item whose text equals selectedText is shown
            // as selected.
            holder.label.setSelected(TextUtils.equals(item.getText(), selectedText));
            // A new click listener on each bind captures this position's item, so a recycled view
            // never reports the item it showed before.
            holder.label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, item);
                    }
                }
            });

        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_speed, parent, false);
            return new ViewHolder(view);
        }

        public void setItemClickListener(ItemClickListener listener) {
            itemClickListener = listener;
        }

        @Override
        public int getItemCount() {
            // A null list, before setSpeeds is first called, reads as zero items.
            return speeds != null ? speeds.size() : 0;
        }

        public void setSelectedText(String text) {
            selectedText = text;
            scrollToText(text);
        }

        public void setSpeeds(List<PvrDisplayItem> items) {
            // The selected text survives a new list, because the full rebind reapplies it by text,
            // but no scroll to it is made.
            speeds = items;
            notifyDataSetChanged();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView label;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                // The item layout's root must be a TextView, or this cast fails when a holder is
                // created.
                label = (TextView) itemView;
            }
        }
    }

    public interface ItemClickListener {
        /**
         * Receives the tapped label view and the item it shows.
         */
        void onItemClick(View v, PvrDisplayItem item);
    }

    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacesItemDecoration(int space) {
            this.spacing = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item but the first gets a left gap, so spacing falls only between items and
            // not before the first.
            if (parent.getChildAdapterPosition(view) != 0)
                outRect.left = spacing;
        }
    }

    public void setSpeedInfoList(List<PvrDisplayItem> speeds) {
        adapter.setSpeeds(speeds);
    }
}
