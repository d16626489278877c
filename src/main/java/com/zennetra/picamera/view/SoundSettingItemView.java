/*
 * A settings row with a title, a minimum-volume icon, a seek bar and a label showing the current
 * value. It registers itself as the seek bar's listener, forwards every callback to an optional
 * outside listener and keeps the label in step with progress. setProgress clamps values into the
 * bar's range.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;

public class SoundSettingItemView extends ConstraintLayout implements SeekBar.OnSeekBarChangeListener {

    private SeekBar seekBar;
    private TextView volumeView;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    private TextView titleView;
    private ImageView volumeMinIcon;

    public SoundSettingItemView(Context context) {
        this(context, null);
    }

    public SoundSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.item_setting_sound_view, this);
        // Views must be bound before the attributes are applied, because setTitle and the lines
        // below write into them.
        bindViews();

        // init attributes
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SoundSettingItemView);
        final String titleText = ta.getString(R.styleable.SoundSettingItemView_ssi_title);
        final Drawable volumeMinIconSrc = ta.getDrawable(R.styleable.SoundSettingItemView_ssi_volume_min_icon);
        // The maximum is 10 when the attribute is absent.
        final int maxVolume = ta.getInt(R.styleable.SoundSettingItemView_ssi_max_volume, 10);
        ta.recycle();

        setTitle(titleText);
        volumeMinIcon.setImageDrawable(volumeMinIconSrc);
        seekBar.setMax(maxVolume);
    }

    private void bindViews() {
        titleView = findViewById(R.id.view_title);
        volumeView = findViewById(R.id.view_volume);
        volumeMinIcon = findViewById(R.id.view_volume_min);
        seekBar = findViewById(R.id.view_volume_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBarListener != null) {
            // The outside listener is told before the value label is updated.
            seekBarListener.onProgressChanged(seekBar, progress, fromUser);
        }
        this.volumeView.setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBarListener != null) {
            seekBarListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBarListener != null) {
            seekBarListener.onStopTrackingTouch(seekBar);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only direct children are switched; views nested deeper keep their own enabled state.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener seekBarChangeListener) {
        // Only one outside listener is kept: a new one replaces the old, and null stops
        // forwarding.
        seekBarListener = seekBarChangeListener;
    }

    public void setProgress(int progress) {
        // Clamps into 0..max: with max 10, 15 becomes 10 and -3 becomes 0.
        if (progress > seekBar.getMax()) {
            progress = seekBar.getMax();
        } else if (progress < 0) {
            progress = 0;
        }
        seekBar.setProgress(progress);
        // Written here as well, since the seek bar makes no change callback when progress already
        // equals its current value.
        volumeView.setText(String.valueOf(progress));
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }
}
