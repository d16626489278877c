/*
 * Compares two CameraInfo lists for RecyclerView's DiffUtil. Items are matched by their device id;
 * contents are compared through parent relation, display name, online flag, device status and
 * poster, in that order. getChangePayload turns the name, online, status and poster differences
 * into boolean flags in a Bundle so a bound row can redraw only what changed. Null lists are
 * replaced by empty ones, so a null list reports size 0. isPosterSame is shared by the content
 * check and the payload, so both judge poster changes the same way.
 */
package com.zennetra.picamera.home.tabcamera;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.bean.CameraInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CameraItemDiffCallback extends DiffUtil.Callback
{
    private static final String TAG = "CameraItemDiffCallback";

    private List<CameraInfo> oldList;
    private List<CameraInfo> newList;

    public CameraItemDiffCallback(List<CameraInfo> oldList, List<CameraInfo> newList)
    {
        this.oldList = oldList == null ? new ArrayList<>() : oldList;
        this.newList = newList == null ? new ArrayList<>() : newList;
    }

    /**
     * Returns false at the first difference it finds and logs which check caught it; the poster is
     * compared only when every other field matches. The first check applies only when both items
     * have location info, and fires when exactly one of them has a parent.
     */
    private boolean isContentSame(CameraInfo oldItem, CameraInfo newItem)
    {
        String msg;
        if (oldItem.hasLocationInfo() && newItem.hasLocationInfo() && (oldItem.getParent() != null && newItem.getParent() == null || oldItem.getParent() == null && newItem.getParent() != null))
        {
            msg = "OTT monitor relation change";
        }
        else if (!Objects.equals(oldItem.getDisplayName(), newItem.getDisplayName()))
        {
            msg = "getNickName";
        }
        else if (!Objects.equals(oldItem.isOnline(), newItem.isOnline()))
        {
            msg = "isOnline";
        }
        else if (!Objects.equals(oldItem.getIpcDeviceStatus(), newItem.getIpcDeviceStatus()))
        {
            msg = "getIPCDeviceStatus";
        }
        else
        {
            return isPosterSame(oldItem, newItem);
        }

        AppLog.error(TAG, msg);
        return false;
    }

    /**
     * True when neither side has a bitmap or URI. False when the new bitmap is set and is not
     * equal to the old one. Otherwise the result rests only on the URIs. Example: equal bitmaps
     * with both URIs null give false.
     */
    private boolean isPosterSame(CameraInfo oldItem, CameraInfo newItem)
    {
        if (oldItem.getBitmap() == null && newItem.getBitmap() == null && oldItem.getUri() == null && newItem.getUri() == null)
        {
            return true;
        }
        if (newItem.getBitmap() != null && !newItem.getBitmap().equals(oldItem.getBitmap()))
        {
            return false;
        }

        AppLog.error(TAG, "oldItem.getPosterUri():" + oldItem.getUri() + ", newItem.getPosterUri():" + newItem.getUri());
        return oldItem.getUri() != null && oldItem.getUri().equals(newItem.getUri());
    }

    @Override
    public int getOldListSize()
    {
        return oldList.size();
    }

    @Override
    public int getNewListSize()
    {
        return newList.size();
    }

    /**
     * Identity is the device id alone, so a renamed or re-statused camera keeps its row and only
     * gets a content change.
     */
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition)
    {
        boolean result = oldList.get(oldItemPosition).getAliDeviceId().equals(newList.get(newItemPosition).getAliDeviceId());
        AppLog.error(TAG, "areItemsTheSame result:" + result + ", oldItemPosition:" + oldItemPosition + ", newItemPosition:" + newItemPosition);

        return result;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
    {
        boolean result = isContentSame(oldList.get(oldItemPosition), newList.get(newItemPosition));
        AppLog.error(TAG, "areContentsTheSame result:" + result + ", oldItemPosition:" + oldItemPosition + ", newItemPosition:" + newItemPosition);

        return result;
    }

    /**
     * The Bundle is returned even when empty, for example when only the parent relation differs.
     * The position guards send back an empty Bundle instead of indexing past either list.
     */
    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition)
    {
        Bundle payload = new Bundle();

        if (oldItemPosition >= oldList.size())
        {
            String msg = "getChangePayload oldItemPosition IndexOutOfBounds:";
            AppLog.error(TAG, msg);

            return payload;
        }
        if (newItemPosition >= newList.size())
        {
            String msg = "getChangePayload newItemPosition IndexOutOfBounds:";
            AppLog.error(TAG, msg);

            return payload;
        }

        CameraInfo oldItem = oldList.get(oldItemPosition);
        CameraInfo newItem = newList.get(newItemPosition);

        if (!Objects.equals(oldItem.getDisplayName(), newItem.getDisplayName()))
        {
            AppLog.error(TAG, "getNickName");
            payload.putBoolean("nickName", true);
        }
        if (!Objects.equals(oldItem.isOnline(), newItem.isOnline()))
        {
            AppLog.error(TAG, "isOnline");
            payload.putBoolean("online", true);
        }
        if (!Objects.equals(oldItem.getIpcDeviceStatus(), newItem.getIpcDeviceStatus()))
        {
            AppLog.error(TAG, "getIPCDeviceStatus");
            payload.putBoolean("ipcStatus", true);
        }

        // Uses the same poster rule as areContentsTheSame, so the "image" flag agrees with the
        // content result.
        if (!isPosterSame(oldItem, newItem))
        {
            payload.putBoolean("image", true);
        }

        return payload;
    }
}
