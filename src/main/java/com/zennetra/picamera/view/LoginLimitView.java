/*
 * Banner for a login lockout that shows a message and a live countdown until a retry is allowed.
 * startCountDown makes the banner visible, writes the first countdown text, then starts an
 * IntervalTimer with a one-second interval. The timer's callbacks rewrite the text through
 * formatDuration and hide the banner on finish. Durations enter in milliseconds and are shown as
 * whole seconds.
 */
package com.zennetra.picamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.IntervalTimer;

import java.util.concurrent.TimeUnit;

public class LoginLimitView extends ConstraintLayout {
    private TextView hintView;
    private TextView countDownView;
    private IntervalTimer countDownTimer;

    public LoginLimitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_login_limit, this);

        initViews();
    }

    private void initViews() {
        hintView = findViewById(R.id.view_hint);
        countDownView = findViewById(R.id.view_count_down);
    }

    /**
     * Splits seconds into days, hours, minutes and seconds and joins each with its localized
     * suffix. Zero days, hours or minutes are left out, but seconds always appear: 90061 gives 1
     * day, 1 hour, 1 minute, 1 second, and 3600 gives 1 hour, 0 seconds.
     */
    private String formatDuration(long seconds) {
        long days = seconds / 86400;
        long tmp = seconds % 86400;
        long hours = tmp / 3600;
        tmp = tmp % 3600;
        long minutes = tmp / 60;
        long secs = tmp % 60;

        StringBuilder str = new StringBuilder();
        String daySuffix = getResources().getString(R.string.day);
        if (days > 0) {
            str.append(days).append(daySuffix);
        }
        String hourSuffix = getResources().getString(R.string.hour);
        if (hours > 0) {
            str.append(hours).append(hourSuffix);
        }
        String minuteSuffix = getResources().getString(R.string.minute);
        if (minutes > 0) {
            str.append(minutes).append(minuteSuffix);
        }
        String secondSuffix = getResources().getString(R.string.second);
        str.append(secs).append(secondSuffix);
        return str.toString();
    }

    public void setContent(String content) {
        hintView.setText(content);
    }

    public void startCountDown(long duration) {
        setVisibility(VISIBLE);
        countDownView.setVisibility(VISIBLE);

        String format = getResources().getString(R.string.wait_for_time_retry);
        // Integer division truncates, so a duration of 1999 ms first shows as 1 second.
        String text = String.format(format, formatDuration(duration / 1000));
        countDownView.setText(text);

        // Each call builds a new timer and stores it in countDownTimer, replacing the previous
        // reference.
        countDownTimer =
                new IntervalTimer(1000, TimeUnit.MILLISECONDS, new IntervalTimer.TimerCallback() {
                    @Override
                    public void onTick(IntervalTimer timer, long millisUntilFinished) {
                        // Uses the millisecond value the timer passes in, truncated to whole
                        // seconds.
                        String format = getResources().getString(R.string.wait_for_time_retry);
                        String text =
                                String.format(format, formatDuration(millisUntilFinished / 1000));
                        countDownView.setText(text);
                    }

                    @Override
                    public void onFinish(IntervalTimer timer) {
                        // Hides both the countdown and the whole banner.
                        countDownView.setVisibility(GONE);
                        setVisibility(GONE);
                    }
                });
        countDownTimer.start(duration);
    }
}
