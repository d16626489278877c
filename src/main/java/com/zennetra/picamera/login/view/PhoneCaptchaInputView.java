/*
 * Code entry field with a send button and a seconds countdown. startCountDown disables the send
 * button and drives an IntervalTimer that updates the seconds text once per second until it
 * finishes and enables the button again; resetCountDown stops it early. The counting flag tracks
 * whether a countdown is running and is read through isCounting.
 */
package com.zennetra.picamera.login.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.IntervalTimer;

import java.util.concurrent.TimeUnit;

public class PhoneCaptchaInputView extends ConstraintLayout {
    private static final String TAG = LoginMessageCodeInputView.class.getSimpleName();

    private EditText inputText = null;
    private TextView downSecondText = null;
    private TextView sendCodeText = null;

    private TextView.OnEditorActionListener editorActionListener;

    private IntervalTimer countDownTimer = null;
    private boolean counting = false;

    public PhoneCaptchaInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PhoneCaptchaInputView);
        // Index 0 of the styleable picks the layout; without that attribute the default captcha
        // layout is inflated.
        int layoutId = ta.getResourceId(0, R.layout.view_phone_captcha_input);
        inflate(context, layoutId, this);
        ta.recycle();
        initViews();
    }

    private void initViews() {
        inputText = this.findViewById(R.id.view_input_text);
        downSecondText = this.findViewById(R.id.view_down_second);
        sendCodeText = this.findViewById(R.id.view_send_message_code);

    }

    /**
     * Returns an empty string rather than null when the field has no Editable.
     */
    public String getMessageCode() {
        Editable editable = inputText.getText();
        return editable != null ? editable.toString() : "";
    }

    public void setMessageCode(String code) {
        inputText.setText(code);
    }

    /**
     * Stores the listener and also applies it to the input field when that field exists.
     */
    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        editorActionListener = l;
        if (inputText != null) {
            inputText.setOnEditorActionListener(l);
        }
    }

    public void setSendCaptchaViewEnable(boolean enable) {
        sendCodeText.setEnabled(enable);
    }

    public void setSendMessageCodeClickListener(OnClickListener clickListener) {
        sendCodeText.setOnClickListener(clickListener);
    }

    public void addMessageCodeWatcher(TextWatcher watcher) {
        inputText.addTextChangedListener(watcher);
    }

    public boolean isCounting() {
        return counting;
    }

    /**
     * Stops any earlier timer first, so only one countdown updates the views. The seconds use
     * integer division: 60000 ms shows 60, and 59500 ms shows 59.
     */
    public void startCountDown(long millisInFuture) {
        if (countDownTimer != null) {
            countDownTimer.stop();
        }

        downSecondText.setVisibility(VISIBLE);
        sendCodeText.setEnabled(false);
        sendCodeText.setText(R.string.resend);
        downSecondText.setText(String.valueOf(millisInFuture / 1000));
        counting = true;
        // On each tick the remaining milliseconds are shown as whole seconds; on finish the
        // seconds text is hidden, the button text becomes send, the button is enabled and counting
        // is cleared.
        countDownTimer = new IntervalTimer(1000, TimeUnit.MILLISECONDS, new IntervalTimer.TimerCallback() {
            @Override
            public void onFinish(IntervalTimer intervalTimer) {
                downSecondText.setVisibility(INVISIBLE);
                downSecondText.setText("");
                sendCodeText.setText(R.string.send);
                sendCodeText.setEnabled(true);
                counting = false;
            }

            @Override
            public void onTick(IntervalTimer intervalTimer, long millisInFuture) {
                downSecondText.setText(String.valueOf(millisInFuture / 1000));
            }
        });

        countDownTimer.start(millisInFuture);
    }

    /**
     * Restores the idle state at once, using the send_message_code text, then stops the timer if
     * one was started.
     */
    public void resetCountDown() {
        downSecondText.setVisibility(INVISIBLE);
        downSecondText.setText("");
        sendCodeText.setText(R.string.send_message_code);
        sendCodeText.setEnabled(true);
        counting = false;
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
    }
}
