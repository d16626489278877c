/*
 * A card row for one SIM entry that shows its position, ICCID and state, and marks whether it is
 * the card in use. setSimInfo fills the views and shows either a used marker or a switch button.
 * Tapping the switch button passes this view and the current SimInfo to the registered
 * SwitchListener; with no listener the tap does nothing.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sky.clientcommon.AppLog;
import com.zennetra.picamera.R;
import com.zennetra.picamera.skyhttp.model.SimInfo;

import java.text.DecimalFormat;

public class SimCardView extends ConstraintLayout {
    private static final String TAG = "SimCardView";
    private static final int KILOBYTE = 1024;
    private static final int DEFAULT_VALUE = 0;
    private static final DecimalFormat decimalFormat = new DecimalFormat("####0.00");
    private TextView nameView = null;
    private ClickToCopyTextView iccidView = null;
    private TextView stateView = null;
    private ImageView usedImage = null;
    private TextView switchView = null;

    /**
     * Holds the last value passed to setSimInfo, even null, and is what getSimInfo and the switch
     * callback report.
     */
    private SimInfo simInfo;
    private SwitchListener switchListener;

    public SimCardView(Context context) {
        this(context, null);
    }

    public SimCardView(Context context, AttributeSet attrs) {
        this(context, attrs, DEFAULT_VALUE);
    }

    public SimCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.item_sim_card_view, this);
        initViews();
    }

    private void initViews() {
        nameView = findViewById(R.id.view_card_name);
        iccidView = findViewById(R.id.view_iccid);
        stateView = findViewById(R.id.view_sim_state);
        usedImage = findViewById(R.id.view_image_used);
        switchView = findViewById(R.id.view_switch_sim);
        switchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchListener != null) {
                    // Reads simInfo at tap time, so it reflects the latest setSimInfo call, which
                    // may have been null.
                    switchListener.onSwitchSim(SimCardView.this, simInfo);
                }
            }
        });
    }

    public SimInfo getSimInfo() {
        return simInfo;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    public void setSimInfo(SimInfo simInfo) {
        this.simInfo = simInfo;
        // A null entry is stored, but the previous texts and visibility stay on screen.
        if (simInfo == null) {
            AppLog.info(TAG, "setSimInfo, simInfo is null");
            return;
        }
        Resources resources = getResources();
        // The card position is appended straight after the label string, with no separator.
        nameView.setText(resources.getString(R.string.traffic_card) + simInfo.getCardPosition());
        iccidView.setText(simInfo.getIccid());
        stateView.setText(simInfo.getCstate());
        // Only a use state of exactly 1 counts as in use; any other value shows the switch button.
        // Hidden views are INVISIBLE, not GONE, so they keep their space in the layout.
        if (simInfo.getCardUseState() == 1) {
            setSelected(true);
            usedImage.setVisibility(VISIBLE);
            switchView.setVisibility(INVISIBLE);
        } else {
            setSelected(false);
            usedImage.setVisibility(INVISIBLE);
            switchView.setVisibility(VISIBLE);
        }
    }

    public void setSwitchInterface(SwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    /**
     * onSwitchSim receives the card view along with its SimInfo, so one listener can serve several
     * cards.
     */
    public interface SwitchListener {
        void onSwitchSim(SimCardView cardView, SimInfo simInfo);
        void onSimSelected(SimInfo simInfo);
    }
}
