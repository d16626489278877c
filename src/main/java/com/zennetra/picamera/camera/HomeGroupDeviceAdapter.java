/*
 * Shows a list of CameraInfo entries, one per HorizontalCameraItemView cell. Cells are built in
 * code with the width and height given to the constructor, so all cells share that size. Binding
 * only passes the camera to the cell's setData.
 */
package com.zennetra.picamera.camera;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennetra.picamera.bean.CameraInfo;
import com.zennetra.picamera.home.tabcamera.HorizontalCameraItemView;

import java.util.ArrayList;
import java.util.List;

public class HomeGroupDeviceAdapter extends RecyclerView.Adapter<HomeGroupDeviceAdapter.ViewHolder>
{
    private List<CameraInfo> devices;
    private int itemWidth;
    private int itemHeight;

    public HomeGroupDeviceAdapter(int itemWidth, int itemHeight, List<CameraInfo> devices)
    {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        // A null list becomes an empty one, so getItemCount and binding need no null checks. A
        // non-null list is kept by reference, so the caller's later edits show after a notify
        // call.
        if(devices == null)
        {
            this.devices = new ArrayList<>(0);
        }
        else
        {
            this.devices = devices;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull HomeGroupDeviceAdapter.ViewHolder holder, int position)
    {
        CameraInfo camera = devices.get(position);
        holder.cameraItemView.setData(camera);
    }

    @NonNull
    @Override
    public HomeGroupDeviceAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = new HorizontalCameraItemView(parent.getContext(), itemWidth, itemHeight);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount()
    {
        return devices.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        HorizontalCameraItemView cameraItemView;

        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);
            // The cast holds because onCreateViewHolder creates only HorizontalCameraItemView
            // cells.
            cameraItemView = (HorizontalCameraItemView) itemView;
        }
    }
}
