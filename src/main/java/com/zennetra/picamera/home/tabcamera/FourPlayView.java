/*
 * Combines four SimplePlayView children from one layout into a four-slot grid and forwards each
 * show, hide and refresh call to all four in index order. Cameras are assigned slot by slot
 * through setCameraInfos.
 */
package com.zennetra.picamera.home.tabcamera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.bean.CameraInfo;

public class FourPlayView extends ConstraintLayout implements CameraItemView3 {

    /**
     * Fixed at four slots, which initViews fills in layout order. The loops below call into every
     * slot, so each ID must exist in the inflated layout.
     */
    private SimplePlayView[] players = new SimplePlayView[4];

    public FourPlayView(Context context) {
        this(context, null);
    }

    public FourPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FourPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        ViewGroup.inflate(getContext(), R.layout.view_four_player_view, this);
        players[0] = findViewById(R.id.view_player_1);
        players[1] = findViewById(R.id.view_player_2);
        players[2] = findViewById(R.id.view_player_3);
        players[3] = findViewById(R.id.view_player_4);
    }

    @Override
    public void setCameraInfo(CameraInfo cameraInfo) {

    }

    /**
     * The arguments map to slots 1 to 4 in order, and each value is handed to its SimplePlayView
     * as it is.
     */
    public void setCameraInfos(CameraInfo cameraInfo1, CameraInfo cameraInfo2, CameraInfo cameraInfo3, CameraInfo cameraInfo4) {
        players[0].setCameraInfo(cameraInfo1);
        players[1].setCameraInfo(cameraInfo2);
        players[2].setCameraInfo(cameraInfo3);
        players[3].setCameraInfo(cameraInfo4);
    }

    @Override
    public void onShow() {
        for (SimplePlayView player : players) {
            player.onShow();
        }
    }

    @Override
    public void onHide() {
        for (SimplePlayView player : players) {
            player.onHide();
        }
    }

    @Override
    public void onRefresh() {
        for (SimplePlayView player : players) {
            player.onRefresh();
        }
    }
}
