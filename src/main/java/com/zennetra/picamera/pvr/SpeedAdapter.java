/*
 * Supplies seven playback-speed labels, from one eighth to four times, to the central flex view.
 * Each item view is inflated from the speed item layout and shows the label for its position as
 * text.
 */
package com.zennetra.picamera.pvr;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennetra.picamera.R;
import com.zennetra.picamera.view.CentralFlexView;

import java.util.ArrayList;
import java.util.List;

public class SpeedAdapter extends CentralFlexView.Adapter {
    private List<String> speedLabels = new ArrayList<>();

    public SpeedAdapter() {
        speedLabels.add("X1/8");
        speedLabels.add("X1/4");
        speedLabels.add("X1/2");
        speedLabels.add("X1");
        speedLabels.add("X2");
        speedLabels.add("X3");
        speedLabels.add("X4");
    }

    @Override
    public int getItemCount() {
        return speedLabels.size();
    }

    @Override
    public View createView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_speed_view, parent, false);
    }

    @Override
    public void bindView(View itemView, int position) {
        // The cast requires the layout's root to be a TextView; any other root throws
        // ClassCastException.
        TextView tvText = (TextView) itemView;
        tvText.setText(speedLabels.get(position));
    }
}
