/*
 * Binds a list of FriendInfo to friend rows that show a name, a secondary line, share controls and
 * an avatar, and reports row actions to one listener. onBindViewHolder picks the text from the
 * alias, phone or user name and sets the share label from isShared. It attaches click and
 * long-click handlers that pass the row's FriendInfo to OnItemActionListener. removeItem deletes a
 * single matching entry from the same list the adapter displays and animates its removal.
 */
package com.zennetra.picamera.friend;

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

public class ItemFriendAdapter extends RecyclerView.Adapter<ItemFriendAdapter.LocalViewHolder> {
    private static final String TAG = "ItemFriendAdapter";

    /**
     * May be null; getItemCount then reports 0 and removeItem does nothing.
     */
    private List<FriendInfo> friendInfoList = null;
    /**
     * Optional; every handler checks it for null, so taps are ignored until it is set.
     */
    private OnItemActionListener listener;


    public ItemFriendAdapter(List<FriendInfo> infoList) {
        friendInfoList = infoList;
    }

    public List<FriendInfo> getFriendInfoList() {
        return friendInfoList;
    }

    @Override
    public void onBindViewHolder(@NonNull LocalViewHolder holder, int i) {
        // With an alias, the alias is the title and the phone (or the user name if the phone is
        // empty) goes on the second line. Without one, that phone or user name becomes the title
        // and the second line is cleared and hidden.
        FriendInfo friendInfo = friendInfoList.get(i);
        if (!TextUtils.isEmpty(friendInfo.getAlias())) {
            holder.friendName.setText(friendInfo.getAlias());
            holder.friendPhone.setText(TextUtils.isEmpty(friendInfo.getFriendPhone())
                    ? friendInfo.getFriendUserName() : friendInfo.getFriendPhone());
            holder.friendPhone.setVisibility(View.VISIBLE);
        } else {
            holder.friendName.setText(TextUtils.isEmpty(friendInfo.getFriendPhone())
                    ? friendInfo.getFriendUserName() : friendInfo.getFriendPhone());
            holder.friendPhone.setText("");
            holder.friendPhone.setVisibility(View.GONE);
        }
        // isShared is captured at bind time and passed to onShareClick, so the listener learns
        // whether this tap should share or cancel sharing.
        boolean isShared = friendInfo.isShared();
        if (isShared) {
            holder.shareButton.setText(R.string.cancel_share);
            holder.sharePrivileges.setVisibility(View.VISIBLE);
        } else {
            holder.shareButton.setText(R.string.share_to_friend);
            // INVISIBLE rather than GONE keeps the row layout the same whether or not the
            // privileges view is shown.
            holder.sharePrivileges.setVisibility(View.INVISIBLE);
        }
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClick(v, friendInfo, isShared);
                }
            }
        });
        // The privileges view, shown only for shared friends, reports onDeleteClick rather than a
        // share action.
        holder.sharePrivileges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(v, friendInfo);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(v, friendInfo);
                }
                // The long press is always consumed, even without a listener, so it does not also
                // count as a click.
                return true;
            }
        });
        if (TextUtils.isEmpty(friendInfo.getAvatar())) {
            // Clearing the recycled view first cancels an earlier Glide load, so another friend's
            // avatar cannot land on this row.
            Glide.with(holder.icon).clear(holder.icon);
            holder.icon.setImageResource(R.drawable.icon_friend_default);
        } else {
            Glide.with(holder.icon).asDrawable().placeholder(R.drawable.icon_friend_default)
                    .load(friendInfo.getAvatar())
                    .circleCrop()
                    .into(holder.icon);
        }
    }


    @NonNull
    @Override
    public LocalViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_friend_view, viewGroup, false);
        return new LocalViewHolder(itemView);
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView friendName;
        private TextView friendPhone;
        private TextView sharePrivileges;
        private TextView shareButton;

        public LocalViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.view_icon);
            friendName = itemView.findViewById(R.id.view_friend_name);
            friendPhone = itemView.findViewById(R.id.view_friend_phone);
            sharePrivileges = itemView.findViewById(R.id.view_share_privileges);
            shareButton = itemView.findViewById(R.id.view_share);
        }
    }

    /**
     * Matches by phone when the given info has one, and by user name otherwise; only the first
     * match is removed. For example, an info with an empty phone and user name "bob" removes the
     * first entry whose user name is "bob", even if that entry has a phone.
     */
    public void removeItem(FriendInfo info) {
        if (friendInfoList == null || friendInfoList.isEmpty()) {
            AppLog.info(TAG, "removeItem, friendInfoList is null");
            return;
        }
        // A value of -1 means no match; in that case the list and the view stay unchanged.
        int removeIndex = -1;
        for (int i = 0; i < getItemCount(); i++) {
            if (TextUtils.isEmpty(info.getFriendPhone())) {
                if (TextUtils.equals(friendInfoList.get(i).getFriendUserName(), info.getFriendUserName())) {
                    removeIndex = i;
                    break;
                }
            } else {
                if (TextUtils.equals(friendInfoList.get(i).getFriendPhone(), info.getFriendPhone())) {
                    removeIndex = i;
                    break;
                }
            }
        }
        if (removeIndex >= 0) {
            friendInfoList.remove(removeIndex);
            // Signals only the single removal, so the RecyclerView animates it instead of
            // redrawing the whole list.
            notifyItemRemoved(removeIndex);
        }
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return friendInfoList == null ? 0 : friendInfoList.size();
    }

    /**
     * Row callbacks, each given the tapped view and the row's FriendInfo.
     */
    public interface OnItemActionListener {

        void onItemLongClick(View v, FriendInfo info);

        void onDeleteClick(View v, FriendInfo info);

        void onShareClick(View v, FriendInfo info, boolean isShared);
    }
}
