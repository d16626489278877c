/*
 * Compound view that pairs a verification-code field with a send button and a countdown label.
 * startCountDown disables the button, relabels it to resend and shows the remaining seconds,
 * ticking once per second through an IntervalTimer until onFinish restores the send state.
 * stopCountDown and resetSendCodeView restore that state early. The counting flag tracks whether
 * the button is locked, and the host supplies click, text-watch and editor-action listeners.
 */
package com.zennetra.picamera.login.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zennetra.picamera.R;
import com.zennetra.picamera.utils.IntervalTimer;

import java.util.concurrent.TimeUnit;

public class LoginMessageCodeInputView extends ConstraintLayout {
    private static final String TAG = LoginMessageCodeInputView.class.getSimpleName();

    private EditText inputText = null;
    private TextView countDownView = null;
    private TextView sendCodeView = null;

    private TextView.OnEditorActionListener editorActionListener;

    private IntervalTimer countDown = null;
    /**
     * Changed only on the paths that lock or unlock the send button, so isCounting can be read
     * instead of querying the button's enabled state.
     */
    private boolean counting = false;

    public LoginMessageCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.view_login_phone_message_code_input, this);

        inputText = findViewById(R.id.view_input_text);
        countDownView = findViewById(R.id.view_down_second);
        sendCodeView = findViewById(R.id.view_send_message_code);
    }

    public String getMessageCode() {
        Editable pwd = inputText.getText();
        // Returns an empty string rather than null, so callers can check length or compare
        // directly.
        return (pwd != null) ? pwd.toString() : "";
    }

    public void setMessageCode(String code) {
        inputText.setText(code);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener editorActionListener) {
        this.editorActionListener = editorActionListener;
        if (inputText != null) {
            inputText.setOnEditorActionListener(editorActionListener);
        }
    }

    public void setSendCaptchaViewEnable(boolean enabled) {
        sendCodeView.setEnabled(enabled);
    }

    public void setSendMessageCodeClickListener(OnClickListener listener) {
        sendCodeView.setOnClickListener(listener);
    }

    public void addInputTextWatcher(TextWatcher watcher) {
        this.inputText.addTextChangedListener(watcher);
    }

    public boolean isCounting() {
        return counting;
    }

    /**
     * Unlike stopCountDown, it also clears the typed code and does not stop countDown; a timer
     * that is still running keeps calling onTick and onFinish.
     */
    public void resetSendCodeView() {
        inputText.setText("");
        countDownView.setVisibility(View.INVISIBLE);
        countDownView.setText("");
        sendCodeView.setText(R.string.send_message_code);
        sendCodeView.setEnabled(true);

        counting = false;
    }

    /**
     * millisInFuture is shown divided by 1000, so 60000 displays "60". The same division is applied to
     * each tick's value.
     */
    public void startCountDown(long millisInFuture) {
        // A one-second tick period is what makes dividing by 1000 show whole seconds at every
        // tick.
        final long resendTimeInterval = 1 * 1000;
        // Stops any earlier timer so two timers never update the same label; the new timer
        // replaces it below.
        if (countDown != null) {
            countDown.stop();
        }

        countDownView.setVisibility(View.VISIBLE);
        sendCodeView.setEnabled(false);
        sendCodeView.setText(R.string.resend);
        countDownView.setText(String.valueOf(millisInFuture / 1000));

        counting = true;

        // Each tick rewrites the label from millisUntilFinished, e.g. 59000 ms left shows "59" and
        // 500 ms shows "0" through integer division.
        countDown = new IntervalTimer(resendTimeInterval, TimeUnit.MILLISECONDS, new IntervalTimer.TimerCallback() {
            @Override
            public void onTick(IntervalTimer intervalTimer, long millisUntilFinished) {
                countDownView.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish(IntervalTimer intervalTimer) {
                // Repeats stopCountDown's view reset, but without stopping the timer.
                countDownView.setVisibility(View.INVISIBLE);
                countDownView.setText("");
                sendCodeView.setText(R.string.send_message_code);
                sendCodeView.setEnabled(true);

                counting = false;
            }
        });

        countDown.start(millisInFuture);
    }

    public void stopCountDown() {
        countDownView.setVisibility(View.INVISIBLE);
        countDownView.setText("");
        sendCodeView.setText(R.string.send_message_code);
        sendCodeView.setEnabled(true);

        counting = false;

        // The views are reset first, so the view returns to the send state even when no timer was
        // ever started.
        if (countDown != null) {
            countDown.stop();
        }
    }
}
