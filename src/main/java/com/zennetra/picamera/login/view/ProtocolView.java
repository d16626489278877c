/*
 * Agreement row with a checkbox and a text that holds two bracketed link titles. The text is built
 * once at construction: the first bracketed title becomes a link reported through onProtocolClick
 * and the last through onPolicyClick, both drawn in the protocol color without underline. A tap
 * elsewhere on the text flips the checkbox, and callers read the state with isProtocolChecked or
 * observe it through setOnCheckedChangeListener.
 */
package com.zennetra.picamera.login.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zennetra.picamera.R;

public class ProtocolView extends LinearLayout {
    private static final String TAG = "ProtocolView";
    private ProtocolTextListener protocolTextListener;
    private CheckBox protocolCheckBox;
    private TextView protocolText;

    public ProtocolView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_protocol, this);
        protocolCheckBox = findViewById(R.id.view_checkbox);
        protocolText = findViewById(R.id.view_protocol_text);
        initViews();
    }

    private void initViews() {
        // Tapping the text outside the links toggles the checkbox, so the user does not have to
        // hit the small box itself.
        protocolText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both selection ends are -1 only when the text holds no selection;
                // LinkMovementMethod selects a link's range when it is touched, so a tap on a link
                // does not also toggle the box.
                if (protocolText.getSelectionStart() == -1 && protocolText.getSelectionEnd() == -1) {
                    protocolCheckBox.setChecked(!protocolCheckBox.isChecked());
                }
            }
        });
        String protocolDesc = getResources().getString(R.string.desc_protocol_login);
        highlightLinks(protocolText, protocolDesc);
    }

    private void highlightLinks(TextView tv, String message) {
        try {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(message);
            // The first span runs from the first '《' to just past the first '》', covering both
            // brackets. Example: in "Read 《A》 and 《B》" the indexes 5 and 7 give the range 5 to 8,
            // which covers "《A》".
            int firstIndexOfProtocol = message.indexOf('《');
            int lastIndexOfProtocol = message.indexOf('》') + 1;
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    // The listener stays null until setOnProtocolTextClickListener is called, so
                    // clicks before then do nothing.
                    if (protocolTextListener != null) {
                        protocolTextListener.onProtocolClick();
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint textPaint) {
                    super.updateDrawState(textPaint);
                    // Replaces the default link look: fixed color, no underline and no shadow.
                    textPaint.setColor(getResources().getColor(R.color.protocol_text_color));
                    textPaint.setUnderlineText(false);
                    textPaint.clearShadowLayer();
                }
            }, firstIndexOfProtocol, lastIndexOfProtocol, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            // lastIndexOf picks the final bracketed title; in the example above, indexes 13 and 15
            // give the range 13 to 16, covering "《B》".
            int firstIndexOfPolicy = message.lastIndexOf('《');
            int lastIndexOfPolicy = message.lastIndexOf('》') + 1;
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    if (protocolTextListener != null) {
                        protocolTextListener.onPolicyClick();
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint textPaint) {
                    super.updateDrawState(textPaint);
                    textPaint.setColor(getResources().getColor(R.color.protocol_text_color));
                    textPaint.setUnderlineText(false);
                    textPaint.clearShadowLayer();
                }
            }, firstIndexOfPolicy, lastIndexOfPolicy, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the links
            // would draw but not respond.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(spannableStringBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isProtocolChecked() {
        return protocolCheckBox.isChecked();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        protocolCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public void setOnProtocolTextClickListener(ProtocolTextListener listener) {
        // Only one listener is kept; a later call replaces it.
        protocolTextListener = listener;
    }

    public interface ProtocolTextListener {
        void onProtocolClick();
        void onPolicyClick();
    }
}
