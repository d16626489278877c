/*
 * Shows the user's friends in a RecyclerView, one row per FriendInfo, and passes row taps and long
 * presses to one listener set from outside. The adapter keeps the caller's list by reference, so
 * getFriendInfoList and removeItem read and change that same list. removeItem also tells the view
 * which row was removed. Each bind picks the text for two lines from the alias, phone and user
 * name, shows a tip when status is -1, and loads the avatar with Glide or falls back to a default
 * icon.
 */
package com.zennetra.picamera.mine;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.friend.model.FriendInfo;

import java.util.List;

public class FriendMangerListAdapter extends RecyclerView.Adapter<FriendMangerListAdapter.ViewHolder> {
    /**
     * Stored by reference, not copied; it may be null, and then getItemCount reports 0.
     */
    private List<FriendInfo> friendInfoList = null;

    private OnItemClickListener itemClickListener;
    private static final String TAG = FriendMangerListAdapter.class.getSimpleName();

    public FriendMangerListAdapter(List<FriendInfo> list) {
        friendInfoList = list;
    }

    public List<FriendInfo> getFriendInfoList(){
        return friendInfoList;
    }

    @NonNull
    @Override
    public FriendMangerListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_manager,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FriendMangerListAdapter.ViewHolder holder, int position) {
        // With an alias, the alias is the title and the second line shows the phone, or the user
        // name when the phone is empty. Without an alias, the phone or user name becomes the title
        // and the second line is emptied and hidden, so a recycled row never keeps an older value.
        final FriendInfo friendInfo = friendInfoList.get(position);

        if (!TextUtils.isEmpty(friendInfo.getAlias())) {
            holder.nameView.setText(friendInfo.getAlias());
            if (TextUtils.isEmpty(friendInfo.getFriendPhone())) {
                holder.phoneView.setText(friendInfo.getFriendUserName());
            } else {
                holder.phoneView.setText(friendInfo.getFriendPhone());
            }
            holder.phoneView.setVisibility(View.VISIBLE);
        } else {
            if (TextUtils.isEmpty(friendInfo.getFriendPhone())) {
                holder.nameView.setText(friendInfo.getFriendUserName());
            } else {
                holder.nameView.setText(friendInfo.getFriendPhone());
            }

            holder.phoneView.setText("");
            holder.phoneView.setVisibility(View.GONE);
        }

        // Only status -1 shows the tip; any other value hides it, which also resets recycled rows.
        if (friendInfo.getStatus() == -1) {
            holder.tipView.setVisibility(View.VISIBLE);
        } else {
            holder.tipView.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind so they capture this row's FriendInfo. The
        // listener field is read at tap time, so a listener set after binding still takes effect.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, friendInfo);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppLog.error(TAG, "onLongClick:" + friendInfo);
                if (itemClickListener != null) {
                    itemClickListener.onItemLongClick(v, friendInfo);
                }
                // Returning true consumes the long press, so a normal click is not delivered as
                // well.
                return true;
            }
        });

        // Clearing first cancels any Glide load still pending for this recycled view, which could
        // otherwise replace the default icon when it finishes.
        if (TextUtils.isEmpty(friendInfo.getAvatar())) {
            Glide.with(holder.iconView).clear(holder.iconView);
            holder.iconView.setImageResource(R.drawable.icon_friend_default);
        } else {
            Glide.with(holder.iconView)
                    .asDrawable()
                    .placeholder(R.drawable.icon_friend_default)
                    .load(friendInfo.getAvatar())
                    .circleCrop()
                    .into(holder.iconView);
        }
    }

    /**
     * Finds the first row whose phone equals the given friend's phone; when the given phone is
     * empty, it matches on user name instead. It then removes that row from the shared list and
     * animates only that row out, and no match leaves everything unchanged. Example: a friend with
     * an empty phone and user name bob removes the first entry named bob, even if that entry has a
     * phone.
     */
    public void removeItem(FriendInfo friendInfo) {
        if (friendInfoList == null || friendInfoList.isEmpty()) {
            AppLog.info(TAG, "removeItem, friendInfoList is null");
            return ;
        }
        int count = getItemCount();
        int pos = -1;
        for (int i = 0; i < count; i++) {
            if (TextUtils.isEmpty(friendInfo.getFriendPhone())) {
                if (TextUtils.equals(friendInfoList.get(i).getFriendUserName(), friendInfo.getFriendUserName())) {
                    pos = i;
                    break;
                }
            } else {
                if (TextUtils.equals(friendInfoList.get(i).getFriendPhone(), friendInfo.getFriendPhone())) {
                    pos = i;
                    break;
                }
            }
        }

        if (pos >= 0) {
            friendInfoList.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    @Override
    public int getItemCount() {
        return friendInfoList != null ? friendInfoList.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, FriendInfo friendInfo);

        void onItemLongClick(View view, FriendInfo friendInfo);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView phoneView;
        public TextView tipView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.view_icon);
            nameView = itemView.findViewById(R.id.view_friend_name);
            phoneView = itemView.findViewById(R.id.view_friend_phone);
            tipView = itemView.findViewById(R.id.view_tip);
        }
    }
}
